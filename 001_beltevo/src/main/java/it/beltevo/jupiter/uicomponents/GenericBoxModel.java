/*
 * Holds a list of items for a Swing combo box and tracks one selection by its index. The items are
 * copied at construction and never change afterwards. The listener methods register nothing, so no
 * ListDataListener is ever notified.
 */
package it.beltevo.jupiter.uicomponents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public final class GenericBoxModel<T> implements ComboBoxModel{
    
    private final ArrayList<T> ITEMS;
    private int selectedIndex = -1;

    public GenericBoxModel(T ... items){
        ITEMS = new ArrayList(Arrays.asList(items));
    }
    
    public GenericBoxModel(Collection<T> items){
        ITEMS = new ArrayList(items);
    }
    
    
    public void setSelectedItem(Object anItem) {
        // indexOf compares with equals and takes the first match. An item not in the list gives
        // -1, which clears the selection.
        selectedIndex = ITEMS.indexOf(anItem);
    }

    @SuppressWarnings("unchecked")
    public T getSelectedItem() {        
        // Returns null while nothing is selected (index -1).
        return selectedIndex >= 0 ? ITEMS.get(selectedIndex) : null;
    }

    public void addListDataListener(ListDataListener l) {
    }

    public int getSize() {
        return ITEMS.size();
    }

    public T getElementAt(int index) {
        return ITEMS.get(index);
    }

    public void removeListDataListener(ListDataListener l) {
    }
    
}
