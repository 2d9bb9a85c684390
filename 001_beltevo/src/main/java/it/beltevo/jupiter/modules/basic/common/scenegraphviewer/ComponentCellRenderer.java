package it.beltevo.jupiter.modules.basic.common.scenegraphviewer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer whose cell value is itself a Component: the value is shown as it is.
 */
public class ComponentCellRenderer implements TableCellRenderer{

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
        // The cell value must be a Component, or this cast throws ClassCastException.
        return (Component)value;
    }
}
