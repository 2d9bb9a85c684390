/*
 * Renders each list entry as the entry itself, so every list value must be a JComponent; index,
 * selection and focus state are not applied.
 */
package it.beltevo.jupiter.uicomponents;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class JComponentListCellRenderer implements ListCellRenderer {

	public static JComponentListCellRenderer newInstance() {
		return new JComponentListCellRenderer();
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		return (JComponent)value;
	}
	
	
}
