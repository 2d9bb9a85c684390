/*
 * Builds a "Skins" menu listing every Substance skin sorted by name, with the active one checked,
 * and switches skin when an item is picked. initializeModule builds the menu on the event thread,
 * and startModule queues installing it into the main window. Each item stores its skin class name
 * as its component name, which actionPerformed reads back.
 */
package it.beltevo.jupiter.modules.basic;

import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.LookAndFeelModule;
import it.beltevo.jupiter.modules.MainWindowModule;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

import org.jvnet.substance.SubstanceLookAndFeel;
import org.jvnet.substance.api.SubstanceSkin;
import org.jvnet.substance.skin.SkinInfo;

public class LookAndFeelModuleImpl extends DefaultModule implements LookAndFeelModule, ActionListener {

    private JMenu menu;

    @Override
    public void initializeModule() {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                menu = new JMenu("Skins");
                ButtonGroup group = new ButtonGroup();
                SubstanceSkin currentSkin = SubstanceLookAndFeel.getCurrentSkin();
                // The menu is created before this check, so with no current skin an empty menu is
                // still installed rather than null.
                if (currentSkin == null) {
                    return;
                }
                Map<String, SkinInfo> skins = SubstanceLookAndFeel.getAllSkins();

                // A TreeSet sorts the skin names alphabetically.
                Set<String> keys = new TreeSet<String>(skins.keySet());
                for (String s : keys) {
                    JCheckBoxMenuItem item = new JCheckBoxMenuItem(s);
                    menu.add(item);
                    SkinInfo info = skins.get(s);
                    item.setName(info.getClassName());
                    if (currentSkin.getClass().getName().equals(
                            info.getClassName())) {
                        item.setSelected(true);
                    }
                    // The ButtonGroup keeps only one skin checked at a time.
                    group.add(item);
                    item.addActionListener(LookAndFeelModuleImpl.this);
                }
            }
        });
    }

    @Override
    public void startModule() {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                getModule(MainWindowModule.class).installMenu(menu);
            }
        });

    }

    /**
     * This listener is added only to the skin items, so the source is one of them, and its name is
     * the class name set when the menu was built.
     */
    public void actionPerformed(ActionEvent e) {
        Component component = (Component) e.getSource();
        String skinClassName = component.getName();
        SubstanceLookAndFeel.setSkin(skinClassName);
    }
}
