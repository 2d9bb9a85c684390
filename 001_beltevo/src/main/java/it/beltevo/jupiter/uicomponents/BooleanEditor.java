package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.DataEvent;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Check box editor for one Boolean; a user toggle fires a DataEvent holding the Boolean.
 */
public class BooleanEditor extends BasicEditor {

    public static BooleanEditor newInstance() {
        return new BooleanEditor();
    }

    private JCheckBox box = new JCheckBox();

    public BooleanEditor() {
        // ActionEvent comes only from user clicks, so set fires nothing.
        box.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DataEvent event = DataEvent.newInstance();
                event.set(Boolean.class, get());
                fireEvent(event);
            }
        });
        // A check box does not paint its border, so the callers' borders go on a panel.
        JPanel container = new JPanel(new GridLayout(1, 1));
        container.add(box);
        editorComponent = container;
    }

    public void set(Object booleanValue) {
        box.setSelected((Boolean) booleanValue);
    }

    public Boolean get() {
        return box.isSelected();
    }
}
