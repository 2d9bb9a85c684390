/*
 * Builds a property panel: a table of rows holding a type combo box, a name and a value, with Add
 * and Remove buttons above it. Rows are loaded from the "properties" user data of a Spatial while
 * the event source is disabled. Each user edit, add or remove rebuilds a SavableProperties from
 * all named rows and fires a DataEvent carrying PROPERTY_CHANGE and that snapshot. The
 * modelListenerEnabled flag stops the table listener from reacting to the model changes this class
 * makes itself.
 */
package it.beltevo.jupiter.modules.basic.common.scenegraphviewer;

import com.jme.scene.Spatial;

import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.event.BasicDataEventSource;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.script.SavableProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class PropertyEditor{

    public static PropertyEditor newInstance(){
	return new PropertyEditor();
    }

    /**
     * Key value placed in each fired DataEvent under the Event class.
     */
    public enum Event {PROPERTY_CHANGE;}
    private final BasicDataEventSource EVENT_SOURCE = BasicDataEventSource.newInstance();

    protected PropertyEditor(){
	model = new DefaultTableModel();
	model.addColumn("Type");
        model.addColumn("Name");
        model.addColumn("Value");
	JTable table = new JTable(model){
	    @Override
	    public Class<?> getColumnClass(int column){
		// Column 0 reports Component, so its cells, which hold the JComboBox itself, go to
		// ComponentCellRenderer and ComponentCellEditor.
		return column == 0 ? Component.class : super.getColumnClass(column);
	    }
	};
	table.getTableHeader().setReorderingAllowed(false);
	table.setDefaultRenderer(Component.class,new ComponentCellRenderer());
	table.setDefaultEditor(Component.class,new ComponentCellEditor());
	JScrollPane scroller = new JScrollPane(table);
	JButton add = new JButton("Add");
	JButton remove = new JButton("Remove");
	JPanel buttons  = new JPanel(new FlowLayout(FlowLayout.LEFT));
	buttons.add(add);
	buttons.add(remove);
	component = new JPanel(new BorderLayout());
	component.add(scroller);
	component.add(buttons,BorderLayout.NORTH);
	installAddPropertyListener(add,model);
	installRemovePropertyListener(remove,table,model);
	installValueController(table,model);
	Utils.reduceFont(add,80);
	Utils.reduceFont(remove,80);
    }


    /**
     * While false, tableChanged ignores model events, so internal setValueAt or removeRow calls do
     * not recurse or fire twice.
     */
    private boolean modelListenerEnabled = true;

    private void disableModelListener(){
	modelListenerEnabled = false;
    }

    private void enableModelListener(){
	modelListenerEnabled = true;
    }

    private void installValueController(JTable table, DefaultTableModel model){
	model.addTableModelListener(new TableModelListener(){
	    public void tableChanged(TableModelEvent e){
		if (modelListenerEnabled){
		    switch(e.getType()){
			// Only the first row of an update is checked. INSERT is not handled, so rows added by
			// addRow fire nothing here.
			case TableModelEvent.UPDATE : checkUpdatedValue(e.getFirstRow()); break;
			case TableModelEvent.DELETE : firePropertyChangeEvent(); break;
		    }
		}
	    }
	});
    }
    
    private void checkUpdatedValue(int row){
        // The setValueAt calls below raise UPDATE events; without disabling, each would re-enter
        // this method.
        disableModelListener();
        String type = getRowType(row);
	DebugPrinter.print(this,"Update to row of type " + type);
	String name = (String)model.getValueAt(row,1);
	// Rows with no name are skipped and fire no event.
	if ((name!=null) && (name.length()>0)){
	    Object value = model.getValueAt(row,2);
	    DebugPrinter.print(this,"Current value is " + value);
	    // String values are left in the cell as typed.
	    if ("String".equals(type)) checkString(value);
	    else if ("Float".equals(type)) model.setValueAt(checkFloat(value),row,2);
	    else if ("Integer".equals(type)) model.setValueAt(checkInteger(value),row,2);
	    else if ("Boolean".equals(type)) model.setValueAt(checkBoolean(value),row,2);
	    else if ("Vector3f".equals(type)) model.setValueAt(checkVector3f(value),row,2);
	    firePropertyChangeEvent();
	}
	enableModelListener();
    }
    
    private String checkString(Object value){
        return String.valueOf(value);
    }

    /**
     * Unparsable text such as "abc" becomes 0.0.
     */
    private Float checkFloat(Object value){
	try{
            return Float.parseFloat(String.valueOf(value));
	}catch(NumberFormatException ex){
	    return 0.0f;
	}
    } 
    
    private Integer checkInteger(Object value){
	try{
            return Integer.parseInt(String.valueOf(value));
	}catch(NumberFormatException ex){
	    return 0;
	}
    } 
    
    /**
     * Surrounding spaces are accepted, so "1, 2,3" becomes "1.0,2.0,3.0". Extra tokens are
     * ignored, and fewer than three tokens throws NoSuchElementException, which yields "0,0,0".
     */
    private String checkVector3f(Object value){
	try{
	    StringTokenizer tk = new StringTokenizer(String.valueOf(value),",");
            return Float.parseFloat(tk.nextToken())  + "," + Float.parseFloat(tk.nextToken())+ "," +Float.parseFloat(tk.nextToken());
	}catch(Exception ex){
	    return "0,0,0";
	}
    } 
    
    /**
     * Any text other than "true", ignoring case, gives false.
     */
    private Boolean checkBoolean(Object value){
	try{
            return Boolean.parseBoolean(String.valueOf(value));
	}catch(NumberFormatException ex){
	    return false;
	}
    }
    
    /**
     * Column 0 of every row holds a JComboBox of type names.
     */
    private String getRowType(int row){
        JComboBox box = (JComboBox)model.getValueAt(row,0);
        return (String)box.getSelectedItem();
    }

    /**
     * Clears the rows with the event source disabled.
     */
    public void removeAll(){
	EVENT_SOURCE.disable();
	while(model.getRowCount()>0) model.removeRow(0);
	EVENT_SOURCE.enable();
    }
    
    public void readPropertiesFromSpatial(Spatial s){
	EVENT_SOURCE.disable();
        DebugPrinter.print(this, "Event Source Disabled");
	while(model.getRowCount()>0) model.removeRow(0);
	DebugPrinter.print(this, "Reading properties from spatial " + (s!=null ? s.getName() : null));
	if (s!=null){
	    Object data = s.getUserData("properties");
	    if (data!=null){
                DebugPrinter.print(this, "Data found...");
		SavableProperties properties = (SavableProperties)data;
		for(String name : properties.keySet()){
		    Object value = properties.get(name);
		    DebugPrinter.print(this, name + " = " + value);
                    addRow(name, value);
		}
	    }
	}
	DebugPrinter.print(this, "Event source enabled");
	EVENT_SOURCE.enable();
    }
    
    private void addRow(Object name, Object value){
        JComboBox box = createTypeBox();
        // A value class not in the type list gives -1, which leaves the box with no selection.
        int index = getBoxIndexForType(value);
        box.setSelectedIndex(index);
        // A Vector3f is kept as float[]; the cell shows it as "x,y,z", the form getProperties parses.
        float[] v = value instanceof float[] ? (float[]) value : null;
        Object[] data = new Object[]{box,name,v != null ? v[0]+","+v[1]+","+v[2] : value};
        model.addRow(data);
    }
  
    private void installRemovePropertyListener(JButton button, final JTable table, final DefaultTableModel model){
	button.addActionListener(new ActionListener(){
	    public void actionPerformed(ActionEvent e){
		// With no row selected this is -1, and nothing happens.
		int row = table.getSelectedRow();
		if (row>=0){
		    // Disabled so the DELETE from removeRow does not also fire; a single event is then
		    // fired explicitly.
		    disableModelListener();
		    model.removeRow(row);
		    enableModelListener();
		    firePropertyChangeEvent();
		}
	    }
	});
    }
    
    private void installAddPropertyListener(JButton add, final DefaultTableModel model){
	add.addActionListener(new ActionListener(){
	    public void actionPerformed(ActionEvent e){
	    	int rowCount = model.getRowCount();
		// The new row has an empty name, so getProperties leaves it out until it is named,
		// although the event still fires.
		Object[] values = new Object[]{createTypeBox(),"",""};
	        model.insertRow(rowCount,values);
		firePropertyChangeEvent();
	    }
	});
    } 
    
    /**
     * Rows without a name are skipped; the type comes from each row's combo box.
     */
    private SavableProperties getProperties(){
	SavableProperties properties = new SavableProperties();
	for(int i=0; i<model.getRowCount();              i++){
	    String name = (String)model.getValueAt(i,1);
	    if ((name!=null) && (name.length()>0)){
		String type = (String)((JComboBox)model.getValueAt(i,0)).getSelectedItem();
		String stringValue = String.valueOf(model.getValueAt(i,2));
                Object value = convertStringToValue(stringValue,type);
	        properties.put(name,(Serializable)value);
	    }
	}
	return properties;
    }


    /**
     * Null or empty text gives null, and so does an unknown type. For example, ("2.5","Float")
     * gives 2.5f. Parse errors are not caught here and propagate to the caller.
     */
    private Object convertStringToValue(String s, String t){
	return
	  ((s==null) || (s.length()==0)) ? null : 
	   "String".equals(t) ? 
	     s : 
	   "Float".equals(t) ? 
	      Float.parseFloat(s) : 
	   "Integer".equals(t) ? 
	      Integer.parseInt(s) : 
	   "Boolean".equals(t) ? 
	      Boolean.parseBoolean(s) : 
	   "Vector3f".equals(t) ? 
	        parseVector3f(s) : null;
    }

    /**
     * Expects "x,y,z"; fewer than three tokens throws NoSuchElementException.
     */
    private float[] parseVector3f(String s){
	StringTokenizer tk = new StringTokenizer(s,",");
        Float x = Float.parseFloat(tk.nextToken());
	Float y = Float.parseFloat(tk.nextToken());
	Float z = Float.parseFloat(tk.nextToken());
	return new float[]{x,y,z};
    }


    /**
     * Every event carries a full snapshot of all named rows, not just the changed one.
     */
    private void firePropertyChangeEvent(){
	DataEvent event = DataEvent.newInstance();
	event.set(Event.class, Event.PROPERTY_CHANGE);
	event.set(SavableProperties.class, getProperties());
	fireEvent(event);
    }

    private void fireEvent(DataEvent event){
	EVENT_SOURCE.fireEvent(event);
    }

    public void addDataEventListener(DataEventListener l){
	EVENT_SOURCE.addDataEventListener(l);
    }

    private int getBoxIndexForType(Object value){
	// The indices must match the order of names in createTypeBox: a Float maps to 1, which is
	// "Float".
	return value instanceof String ? 0 :  value instanceof Float ? 1 : value instanceof Integer ? 2 : value instanceof Boolean ? 3 :   value instanceof float[] ? 4 : -1;
    }

    private JComboBox createTypeBox(){
	String[] values = new String[]{"String","Float","Integer","Boolean","Vector3f"};
	JComboBox box = new JComboBox(values);
	return box;
    }
    
    private DefaultTableModel model;
    private JComponent component;
    public JComponent getComponent(){
        return component;
    }
    
    
    
}
