/*
 * Edits shadow settings through a single titled checkbox for the light occluder flag. A click
 * builds fresh settings from the checkbox and sends them with this editor, keyed by this editor's
 * own class. set only copies the flag into the checkbox, with events disabled around the copy.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.datawrappers.ShadowSettings;
import it.beltevo.jupiter.event.DataEvent;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class ShadowSettingsEditor extends BasicEditor{

    public static ShadowSettingsEditor newInstance(){
        return new ShadowSettingsEditor();
    }

    private JCheckBox lightOccluder = new JCheckBox("Light Occluder");

    protected ShadowSettingsEditor(){
        lightOccluder.setHorizontalTextPosition(SwingConstants.RIGHT);
        lightOccluder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lightOccluderActionPerformed(e);
            }
        });

        JPanel container = new JPanel(new GridLayout(1,1));
        container.add(lightOccluder);
        container.setBorder(new TitledBorder("Shadow Settings"));
        editorComponent = container;
    }

    private void lightOccluderActionPerformed(ActionEvent e){
        DataEvent event = DataEvent.newInstance();
        event.set(ShadowSettingsEditor.class, this);
        // The sent settings come from get, so they hold the checkbox state on top of whatever
        // ShadowSettings.newInstance starts with.
        event.set(ShadowSettings.class, get());
        fireEvent(event);
    }

    public void set(Object shadowSettingsInstance) {
        ShadowSettings settings = (ShadowSettings)shadowSettingsInstance;
        disableEvents();
        // setSelected does not fire the ActionListener, which Swing calls only for user clicks or
        // doClick, so loading settings raises no event here by itself.
        lightOccluder.setSelected(settings.getLightOccluder());
        enableEvents();
    }

    public ShadowSettings get() {
        ShadowSettings settings = ShadowSettings.newInstance();
        settings.setLightOccluder(lightOccluder.isSelected());
        return settings;
    }
}
