/*
 * Edits four effect flags (water, reflection on water, light occlusion, bloom), shown as check
 * boxes inside a JList. The list only paints the boxes through a renderer, so a mouse handler
 * toggles the box under the pointer, repaints, and fires a DataEvent holding a fresh FXSettings
 * from get. The boxes can be loaded from an FXSettings value or from a Spatial's SpatialInfo, and
 * both loaders run between disableEvents and enableEvents.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.scene.Spatial;

import it.beltevo.jupiter.datawrappers.FXSettings;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.spatials.SpatialInfo;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class FXSettingsEditor extends BasicEditor
{

    public static FXSettingsEditor newInstance()
    {
        return new FXSettingsEditor();
    }
    private JCheckBox water = new JCheckBox("Water");
    private JCheckBox waterReflection = new JCheckBox("Reflect on water");
    private JCheckBox lightOccluder = new JCheckBox("Light occluder");
    private JCheckBox bloom = new JCheckBox("Bloom");
    /**
     * The list model holds the check box objects themselves, so the mouse handler can cast a model
     * element back to JCheckBox and toggle it.
     */
    private JList list = new JList(new Object[]{water, waterReflection, lightOccluder, bloom});

    protected FXSettingsEditor()
    {
        // The renderer only stamps each box as a cell picture, and a painted cell takes no clicks,
        // which is why installListMouseHandler is needed.
        list.setCellRenderer(JComponentListCellRenderer.newInstance());
        JScrollPane panel = new JScrollPane(getList());
        JPanel container = new JPanel(new GridLayout(1, 1));
        container.add(panel);
        container.setBorder(new TitledBorder("FX Settings"));
        container.setPreferredSize(new Dimension(200, 100));
        editorComponent = container;
        installListMouseHandler();
    }

    private void installListMouseHandler()
    {
        getList().addMouseListener(new MouseAdapter()
        {

            @Override
            public void mousePressed(MouseEvent e)
            {
                listMousePressedEventPerformed(e);
            }
        });
    }

    private void listMousePressedEventPerformed(MouseEvent e)
    {
        // Only left presses toggle. locationToIndex returns the nearest cell, so a press below the
        // last row toggles the last box, and -1 comes back only when the list has no cells.
        if (SwingUtilities.isLeftMouseButton(e))
        {
            int index = getList().locationToIndex(e.getPoint());
            if (index >= 0)
            {
                JCheckBox box = (JCheckBox) getList().getModel().getElementAt(index);
                box.setSelected(!box.isSelected());
                // Toggling the box does not repaint the list by itself because the box is not a
                // child component; the event then reports the state of all four flags.
                getList().repaint();
                fireSelectionEvent();
            }
        }
    }

    private void fireSelectionEvent()
    {
        DataEvent event = DataEvent.newInstance();
        event.set(FXSettings.class, get());
        fireEvent(event);
    }

    @Override
    public void set(Object fxSettingsInstance)
    {
        disableEvents();
        // Any value that is not an FXSettings throws ClassCastException here.
        FXSettings settings = (FXSettings) fxSettingsInstance;
        getWater().setSelected(settings.getWater());
        getWaterReflection().setSelected(settings.getWaterReflection());
        getLightOccluder().setSelected(settings.getLightOccluder());
        getBloom().setSelected(settings.getBloom());
        DebugPrinter.print(this,"Bloom: "+settings.getBloom());
        // The boxes are not child components, so the list must be repainted to show the loaded
        // state.
        getList().repaint();
        enableEvents();
    }

    /**
     * This overload is chosen at compile time only for an argument typed as Spatial; a Spatial
     * passed as Object goes to set(Object) and fails the cast. Water is on only when the type
     * string is exactly "water", and calling equals on the literal copes with a null type.
     */
    public void set(Spatial s)
    {
        disableEvents();
        SpatialInfo info = Utils.getSpatialInfo(s);
        getWater().setSelected("water".equals(info.getString("type")));
        getWaterReflection().setSelected(info.getBoolean("reflectonwater"));
        getLightOccluder().setSelected(info.getBoolean("occluder"));
        getBloom().setSelected(info.getBoolean("bloom"));
        // Like set(Object), this repaints the list after loading.
        list.repaint();
        enableEvents();
    }

    @Override
    public FXSettings get()
    {
        FXSettings settings = FXSettings.newInstance();
        settings.setWater(getWater().isSelected());
        settings.setWaterReflection(getWaterReflection().isSelected());
        settings.setBloom(getBloom().isSelected());
        settings.setLightOccluder(getLightOccluder().isSelected());
        return settings;
    }

    private JCheckBox getWater()
    {
        return water;
    }

    private void setWater(JCheckBox water)
    {
        this.water = water;
    }

    private JCheckBox getWaterReflection()
    {
        return waterReflection;
    }

    private void setWaterReflection(JCheckBox waterReflection)
    {
        this.waterReflection = waterReflection;
    }

    private JCheckBox getLightOccluder()
    {
        return lightOccluder;
    }

    private void setLightOccluder(JCheckBox lightOccluder)
    {
        this.lightOccluder = lightOccluder;
    }

    private JCheckBox getBloom()
    {
        return bloom;
    }

    private void setBloom(JCheckBox bloom)
    {
        this.bloom = bloom;
    }

    private JList getList()
    {
        return list;
    }

    private void setList(JList list)
    {
        this.list = list;
    }
}
