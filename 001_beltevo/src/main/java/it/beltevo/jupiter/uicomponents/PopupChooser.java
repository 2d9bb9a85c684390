/*
 * Shows a fixed list of options as a popup menu and records the one the user picks. Each option is
 * wrapped in a menu item labelled by its toString that holds the object itself. A click stores
 * that object as the selection, fires a DataEvent carrying the chooser and the value, and then
 * hides the popup. set and get only store and return the selection; they neither change the menu
 * nor fire events.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.DataEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupChooser extends BasicEditor {

    public static PopupChooser newInstance(Object[] options) {
        return new PopupChooser(options);
    }
    
    private JPopupMenu popupMenu;
    private Object selection;

    /**
     * The value is not checked against the options, and no event is fired.
     */
    @Override
	public void set(Object value) {
		this.selection = value;
	}

	@Override
	public Object get() {
		return this.selection;
	}
        
        @Override
        public JPopupMenu getComponent() {
            return (JPopupMenu) editorComponent;
        }
        
        /**
         * This is a field initializer, so it runs before the constructor body and is already set
         * when the items are wired to it.
         */
        private final ActionListener itemListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				fireEvent((WrapperItem)e.getSource());
			}
		};

    protected PopupChooser(Object[] options) {
        this.popupMenu = new JPopupMenu();
        for (Object o : options) {
        	WrapperItem item = new WrapperItem(o);
        	item.addActionListener(this.itemListener);
        	this.popupMenu.add(item);
        }
        this.editorComponent = this.popupMenu;
    }

    private void fireEvent(WrapperItem selectedItem) {
    	this.selection = selectedItem.getValue();
    	DataEvent event = DataEvent.newInstance();
    	event.set(PopupChooser.class, this);
    	event.set(Object.class, this.selection);
    	this.fireEvent(event);
    	
    	// The popup is hidden only after listeners have received the event.
    	this.getComponent().setVisible(false);
    }
    
    private static class WrapperItem extends JMenuItem {
    	
    	private final Object VALUE;
    	
    	public WrapperItem(Object value) {
    		// The menu text comes from toString, so a null option throws here.
    		super(value.toString());
    		this.VALUE = value;
    	}
    	
    	public Object getValue() {
    		return this.VALUE;
    	}
    }

}
