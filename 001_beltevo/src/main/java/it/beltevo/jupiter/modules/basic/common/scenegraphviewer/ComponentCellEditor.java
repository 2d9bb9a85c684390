/*
 * Serves as the table cell editor for cells whose value is itself a Swing component.
 * getTableCellEditorComponent casts the value to a Component, stores it, and returns that same
 * object as both the editor and its result. Stopping or cancelling an edit notifies the registered
 * listeners once, then forgets both the component and the listeners.
 */
package it.beltevo.jupiter.modules.basic.common.scenegraphviewer;

import java.awt.Component;
import java.util.EventObject;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class ComponentCellEditor implements TableCellEditor{
    
    /**
     * Iteration runs over a snapshot, so a listener may remove itself during notification without
     * breaking the loop.
     */
    private final CopyOnWriteArrayList<CellEditorListener> LISTENERS = new CopyOnWriteArrayList<CellEditorListener>();
    private Component component;
    
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column){
        // The cell value must be a Component; any other value throws ClassCastException here.
        this.component = (Component)value;
        return this.component;
    }
    
    
    public Object getCellEditorValue(){
        return component;
    }
    
    public boolean isCellEditable(EventObject anEvent){
        return true;
    }
	
    public boolean shouldSelectCell(EventObject anEvent){
        return true;
    }
    
    //Notifies the listeners once, then drops them together with the edited component
    public boolean stopCellEditing(){
	// With no edit in progress, a repeated stop notifies nobody but still reports success.
	if (component!=null){
	    ChangeEvent e = new ChangeEvent(this);
	    for(CellEditorListener l : LISTENERS)
                l.editingStopped(e);
	    component=null;
	    LISTENERS.clear();
	}
	return true;
    }
    
    public void cancelCellEditing(){
	// As with stop, a cancel with no edit in progress does nothing.
	if (component!=null){
	    ChangeEvent e = new ChangeEvent(this);
	    for(CellEditorListener l : LISTENERS)
	        l.editingCanceled(e);
	    component=null;	
	    LISTENERS.clear();
	}
    }
    
    public void addCellEditorListener(CellEditorListener l) {
	LISTENERS.add(l);
    }
    
    public void removeCellEditorListener(CellEditorListener l) {
	LISTENERS.remove(l);
    }
    
    

}
