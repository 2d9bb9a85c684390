/*
 * Shows a set of enum constants in a non-editable combo box, sorted by constant name, with the
 * first one selected at start. The constants are either passed in directly or read from an enum
 * class by reflection, minus any excluded ones. Choosing a constant in the box fires a data event
 * holding that constant under Object.class. set changes the selection between disableEvents and
 * enableEvents.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.DataEvent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class EnumEditor<T extends Enum<T>> extends BasicEditor {
    public static <T extends Enum<T>> EnumEditor<T> newInstance(T... enumValues) {
        return new EnumEditor<T>(enumValues);
    }

    public static <T extends Enum<T>> EnumEditor<T>
            newInstance(Class<T> enumType, T... excludedValues) {
        try {
            // Calls the enum's static values() method by reflection, hence the null target for
            // invoke.
            Object[] values = (Object[]) enumType.
                    getMethod("values").invoke(null);
            ArrayList<T> items = new ArrayList<T>();
            T v;
            List<T> excluded = Arrays.asList(excludedValues);

            for (Object o : values) {
                v = enumType.cast(o);
                // Excluded constants are matched with contains; duplicates in the excluded list
                // are harmless.
                if (!excluded.contains(v)) {
                    items.add(v);
                }
            }

            return new EnumEditor<T>(items);
        } catch (Exception ex) {
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            ex.printStackTrace();
        }

        return null;
    }

    private final GenericBoxModel<T> MODEL;
    private final JComboBox BOX;

    protected EnumEditor(List<T> enumValues) {
        // Sorts by name(), not by declaration order: constants declared as RED, BLUE show as BLUE,
        // RED. The sort is in place, so on the varargs path, where the list is backed by the
        // passed array, that array is reordered too.
        Collections.sort(enumValues, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                return (o1.name().compareTo(o2.name()));
            }
        });
        this.MODEL = new GenericBoxModel<T>(enumValues);
        JComboBox box = new JComboBox(this.MODEL);
        box.setEditable(false);
        // Needs at least one constant, since selecting index 0 in an empty box throws. The item
        // listener is added only afterwards, so this first selection fires no event.
        box.setSelectedIndex(0);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints lim = new GridBagConstraints();
        lim.anchor = GridBagConstraints.NORTHEAST;
        lim.fill = GridBagConstraints.HORIZONTAL;
        lim.gridx = 0;
        lim.gridy = 0;
        lim.weightx = 1;

        panel.add(box, lim);

        this.editorComponent = panel;
        this.BOX = box;
        this.BOX.addItemListener(this.itemListener);
    }

    protected EnumEditor(T... enumValues) {
        this(Arrays.asList(enumValues));
    }

    @Override
    public T get() {
        // Unchecked cast of the model's selection; only type T values are put in the model.
        return (T) this.MODEL.getSelectedItem();
    }

    @Override
    public void set(Object instanceOfTEnum) {
        this.disableEvents();
        BOX.setSelectedItem(instanceOfTEnum);
        this.enableEvents();
    }

    private final ItemListener itemListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            // A change of selection also delivers a DESELECTED event for the old item, so only
            // SELECTED is handled, giving one data event per change.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                DataEvent de = DataEvent.newInstance();
                de.set(Object.class, get());
                fireEvent(de);
            }
        }
    };
}
