/*
 * Editor for wireframe render state that combines four child editors: enabled and antialiased
 * toggles, a face choice, and a line width. A single shared listener turns a change in any child
 * into one DataEvent that carries a full snapshot from get(). set() pushes a wrapper into the
 * children while events are suspended.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.scene.state.WireframeState;

import it.beltevo.jupiter.datawrappers.renderstates.WireframeStateDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

public class WireframeStateDataWrapperEditor extends BasicEditor
{
  /**
   * Factory method
   *
   * @return a brand new instance 
   */
  public static WireframeStateDataWrapperEditor newInstance()
  {
    return new WireframeStateDataWrapperEditor();
  }

  private BooleanEditor enabled = BooleanEditor.newInstance();

  private BooleanEditor antialiased = BooleanEditor.newInstance();

  private EnumEditor<WireframeState.Face> face = EnumEditor.newInstance(WireframeState.Face.values());

  private FloatEditor lineWidth = FloatEditor.newInstance(null, 1f, 0f, null, 1f);

  protected WireframeStateDataWrapperEditor()
  {
    // One listener serves all four children, so a change in any of them yields the same
    // whole-state event rather than a per-field one.
    DataEventListener jumper = new DataEventListener()
    {
      public void dataEventPerformed(DataEvent e)
      {
        fireEvent();
      }
    };
    enabled.addDataEventListener(jumper);
    antialiased.addDataEventListener(jumper);
    face.addDataEventListener(jumper);
    lineWidth.addDataEventListener(jumper);
    // Labels go in column 0 and editors in column 1, with horizontal weight 1 set between the
    // label cells and the editor cells.
    GridBagPanel grid = new GridBagPanel();
    grid.fillHorizontal();
    grid.cell(0, 0).insets(4, 4, 4, 4).add("Enabled:");
    grid.cell(0, 1).insets(4, 4, 4, 4).add("Antialiased:");
    grid.cell(0, 2).insets(4, 4, 4, 4).add("Face:");
    grid.cell(0, 3).insets(4, 4, 4, 4).add("Line Width:");
    grid.weight(1, 0);
    grid.cell(1, 0).insets(4, 4, 4, 4).add(enabled.getComponent());
    grid.cell(1, 1).insets(4, 4, 4, 4).add(antialiased.getComponent());
    grid.cell(1, 2).insets(4, 4, 4, 4).add(face.getComponent());
    grid.cell(1, 3).insets(4, 4, 4, 4).add(lineWidth.getComponent());
    grid.closeVertical();
    editorComponent = grid.getComponent();
  }

  /**
   * Private no-argument overload that builds the snapshot and passes it to the inherited
   * fireEvent(DataEvent).
   */
  private void fireEvent()
  {
    DataEvent e = DataEvent.newInstance();
    e.set(WireframeStateDataWrapper.class, get());
    fireEvent(e);
  }

  public void set(Object wireframeStateDataWrapper)
  {
    // The cast runs before disableEvents, so a wrong type throws before events are suspended
    // rather than leaving them off.
    WireframeStateDataWrapper data = (WireframeStateDataWrapper) wireframeStateDataWrapper;
    disableEvents();
    enabled.set(data.getEnabled());
    antialiased.set(data.getAntialiased());
    face.set(data.getFace());
    lineWidth.set(data.getLineWidth());
    enableEvents();
  }

  public WireframeStateDataWrapper get()
  {
    // Builds a new wrapper from the children's current values on each call.
    WireframeStateDataWrapper data = WireframeStateDataWrapper.newInstance();
    data.setEnabled(enabled.get());
    data.setAntialiased(antialiased.get());
    data.setLineWidth(lineWidth.get());
    data.setFace(face.get());
    return data;
  }

}
