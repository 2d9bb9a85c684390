/*
 * Editor for z-buffer render state, built from enabled and writable toggles and a test-function
 * choice, each a child editor. A change in any child passes through one shared listener and
 * becomes a DataEvent that holds a full snapshot from get(). set() loads a wrapper into the
 * children while events are suspended.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.scene.state.ZBufferState;

import it.beltevo.jupiter.datawrappers.renderstates.ZBufferStateDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import javax.swing.Box;
import javax.swing.JLabel;

public class ZBufferStateDataWrapperEditor extends BasicEditor
{
  /**
   * Factory method
   *
   * @return a brand new instance 
   */
  public static ZBufferStateDataWrapperEditor newInstance()
  {
    return new ZBufferStateDataWrapperEditor();
  }

  private BooleanEditor enabled = BooleanEditor.newInstance();

  private BooleanEditor writable = BooleanEditor.newInstance();

  private EnumEditor<ZBufferState.TestFunction> function = EnumEditor.newInstance(ZBufferState.TestFunction.values());

  protected ZBufferStateDataWrapperEditor()
  {
    DataEventListener jumper = new DataEventListener()
    {
      public void dataEventPerformed(DataEvent e)
      {
        fireEvent();
      }
    };
    enabled.addDataEventListener(jumper);
    writable.addDataEventListener(jumper);
    function.addDataEventListener(jumper);
    GridBagPanel grid = new GridBagPanel();
    grid.insets(1, 1, 0, 0);
    // Horizontal weight 1 is set before the editor cells in column 1 and reset to 0 before the
    // label cells in column 0, so extra width goes to the editors.
    grid.weight(1, 0).fillHorizontal();
    grid.cell(1, 0).insets(4, 4, 4, 4).add(enabled.getComponent());
    grid.cell(1, 1).insets(4, 4, 4, 4).add(writable.getComponent());
    grid.cell(1, 2).insets(4, 4, 4, 4).add(function.getComponent());
    grid.weight(0, 0);
    grid.cell(0, 0).insets(4, 4, 4, 4).add(new JLabel("Enabled:"));
    grid.cell(0, 1).insets(4, 4, 4, 4).add(new JLabel("Writable:"));
    grid.cell(0, 2).insets(4, 4, 4, 4).add(new JLabel("Fcuntion:"));
    // The last row holds glue with vertical weight 1, which takes the spare height below the three
    // rows.
    grid.weight(0, 1).nextRow().add(Box.createGlue());
    editorComponent = grid.getComponent();
  }

  public void set(Object zBufferSateDataWrapper)
  {
    // The cast happens before disableEvents, so a wrong type fails before events are suspended.
    ZBufferStateDataWrapper data = (ZBufferStateDataWrapper) zBufferSateDataWrapper;
    disableEvents();
    enabled.set(data.getEnabled());
    writable.set(data.getWritable());
    function.set(data.getFunction());
    enableEvents();
  }

  public ZBufferStateDataWrapper get()
  {
    // Builds a new wrapper from the three children's current values on each call.
    ZBufferStateDataWrapper data = ZBufferStateDataWrapper.newInstance();
    data.setEnabled(enabled.get());
    data.setWritable(writable.get());
    data.setFunction(function.get());
    return data;
  }

  /**
   * Private no-argument overload that wraps the current snapshot in a DataEvent for the inherited
   * fireEvent(DataEvent).
   */
  private void fireEvent()
  {
    DataEvent e = DataEvent.newInstance();
    e.set(ZBufferStateDataWrapper.class, get());
    fireEvent(e);
  }
}
