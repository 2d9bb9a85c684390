/*
 * Two-checkbox editor for water settings, one box for water and one for reflection. A click on
 * either box fires a DataEvent with a new WaterSettings built for that box, get() reads both
 * boxes, and set() loads both while events are suspended.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.datawrappers.WaterSettings;
import it.beltevo.jupiter.event.DataEvent;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class WaterSettingsEditor extends BasicEditor
{
  public static WaterSettingsEditor newInstance()
  {
    return new WaterSettingsEditor();
  }

  private JCheckBox waterBox = new JCheckBox("Water");

  private JCheckBox reflectBox = new JCheckBox("Reflect");

  protected WaterSettingsEditor()
  {
    reflectBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        reflectBoxEventPerformed(e);
      }
    });
    waterBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        waterBoxEventPerformed(e);
      }
    });
    editorComponent = new JPanel(new GridLayout(2, 1));
    editorComponent.add(waterBox);
    editorComponent.add(reflectBox);
    editorComponent.setBorder(new TitledBorder("Water Settings"));
  }

  /**
   * Only the water flag is set; the other fields keep whatever WaterSettings.newInstance gives
   * them, so a listener that needs both flags should call get().
   */
  private void waterBoxEventPerformed(ActionEvent e)
  {
    WaterSettings settings = WaterSettings.newInstance();
    settings.setIsWater(waterBox.isSelected());
    DataEvent event = DataEvent.newInstance();
    event.set(WaterSettings.class, settings);
    fireEvent(event);
  }

  private void reflectBoxEventPerformed(ActionEvent e)
  {
    WaterSettings settings = WaterSettings.newInstance();
    settings.setIsWater(false);
    settings.setIsReflect(reflectBox.isSelected());
    DataEvent event = DataEvent.newInstance();
    event.set(WaterSettings.class, settings);
    fireEvent(event);
  }

  @Override
  public void set(Object waterSettings)
  {
    // setSelected fires no ActionEvent, so the boxes' own handlers don't run while this loads.
    disableEvents();
    WaterSettings value = (WaterSettings) waterSettings;
    waterBox.setSelected(value.getIsWater());
    reflectBox.setSelected(value.getIsReflect());
    enableEvents();
  }

  @Override
  public Object get()
  {
    // Unlike the click handlers, this reports both boxes' current states.
    WaterSettings w = WaterSettings.newInstance();
    w.setIsWater(waterBox.isSelected());
    w.setIsReflect(reflectBox.isSelected());
    return w;
  }
}
