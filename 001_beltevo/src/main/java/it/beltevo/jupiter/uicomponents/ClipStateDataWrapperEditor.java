/*
 * Edits a clip render state as one master switch plus five clip planes, each with its own enabled
 * flag and four-value equation, and mirrors a ClipStateDataWrapper in both directions. set copies
 * a wrapper into the six sub-editors with events disabled, and get builds a fresh wrapper from
 * their current values. Any change in a sub-editor is forwarded through fireEvent as a DataEvent
 * holding a complete new wrapper. Listeners therefore receive the whole state, not just the edited
 * plane.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.datawrappers.renderstates.ClipStateDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import javax.swing.Box;
import javax.swing.border.TitledBorder;

public class ClipStateDataWrapperEditor extends BasicEditor {

    public static ClipStateDataWrapperEditor newInstance() {
        return new ClipStateDataWrapperEditor();
    }
    /**
     * Plane editors 01 to 05 map to wrapper indexes 0 to 4 in both set and get.
     */
    private PlaneEditor plane01 = PlaneEditor.newInstance();
    private PlaneEditor plane02 = PlaneEditor.newInstance();
    private PlaneEditor plane03 = PlaneEditor.newInstance();
    private PlaneEditor plane04 = PlaneEditor.newInstance();
    private PlaneEditor plane05 = PlaneEditor.newInstance();
    private BooleanEditor enabled = BooleanEditor.newInstance();

    protected ClipStateDataWrapperEditor() {
        // Shared by all six sub-editors: whichever one changed, the listener rebuilds and sends
        // the entire state.
        DataEventListener jumper = new DataEventListener() {

            public void dataEventPerformed(DataEvent e) {
                fireEvent();
            }
        };
        plane01.addDataEventListener(jumper);
        plane02.addDataEventListener(jumper);
        plane03.addDataEventListener(jumper);
        plane04.addDataEventListener(jumper);
        plane05.addDataEventListener(jumper);
        enabled.addDataEventListener(jumper);

        enabled.getComponent().setBorder(new TitledBorder("Clip Enabled"));
        plane01.getComponent().setBorder(new TitledBorder("Clip Plane 1"));
        plane02.getComponent().setBorder(new TitledBorder("Clip Plane 2"));
        plane03.getComponent().setBorder(new TitledBorder("Clip Plane 3"));
        plane04.getComponent().setBorder(new TitledBorder("Clip Plane 4"));
        plane05.getComponent().setBorder(new TitledBorder("Clip Plane 5"));

        // Rows, top to bottom: the master switch, then planes 1 to 5, each filling the width; the
        // last row holds only a glue component.
        GridBagPanel grid = new GridBagPanel();
        grid.weight(1.0, 0.0).fillHorizontal();
        grid.cell(0, 0).add(enabled.getComponent());
        grid.newRow().add(plane01.getComponent());
        grid.newRow().add(plane02.getComponent());
        grid.newRow().add(plane03.getComponent());
        grid.newRow().add(plane04.getComponent());
        grid.newRow().add(plane05.getComponent());
        grid.weight(0.0, 1.0).nextRow().add(Box.createGlue());


        editorComponent = grid.getComponent();
    }

    /**
     * Casts without a check, so anything other than a ClipStateDataWrapper throws
     * ClassCastException, and a null wrapper fails at the first getter.
     */
    public void set(Object clipStateDataWrapper) {
        ClipStateDataWrapper data = (ClipStateDataWrapper) clipStateDataWrapper;
        disableEvents();
        // Each plane is assembled as a fresh Plane value from the wrapper's enabled flag and
        // equation at the same index, then pushed into its editor.
        PlaneEditor.Plane plane1 = new PlaneEditor.Plane();
        PlaneEditor.Plane plane2 = new PlaneEditor.Plane();
        PlaneEditor.Plane plane3 = new PlaneEditor.Plane();
        PlaneEditor.Plane plane4 = new PlaneEditor.Plane();
        PlaneEditor.Plane plane5 = new PlaneEditor.Plane();

        boolean b;
        b = data.getPlaneEnabled(0);
        plane1.setEnabled(b);
        b = data.getPlaneEnabled(1);
        plane2.setEnabled(b);
        b = data.getPlaneEnabled(2);
        plane3.setEnabled(b);
        b = data.getPlaneEnabled(3);
        plane4.setEnabled(b);
        b = data.getPlaneEnabled(4);
        plane5.setEnabled(b);

        double[] b0 = data.getClipPlaneEquation(0);
        double[] b1 = data.getClipPlaneEquation(1);
        double[] b2 = data.getClipPlaneEquation(2);
        double[] b3 = data.getClipPlaneEquation(3);
        double[] b4 = data.getClipPlaneEquation(4);

        plane1.setEquation(b0);
        plane2.setEquation(b1);
        plane3.setEquation(b2);
        plane4.setEquation(b3);
        plane5.setEquation(b4);

        plane01.set(plane1);
        plane02.set(plane2);
        plane03.set(plane3);
        plane04.set(plane4);
        plane05.set(plane5);

        // The master switch is set last, while events are still disabled.
        enabled.set(data.getEnabled());
        enableEvents();
    }

    /**
     * Builds a new wrapper from the editors' current values on each call; each plane's equation is
     * passed as x, y, z, w.
     */
    public ClipStateDataWrapper get() {
        PlaneEditor.Plane plane1 = plane01.get();
        PlaneEditor.Plane plane2 = plane02.get();
        PlaneEditor.Plane plane3 = plane03.get();
        PlaneEditor.Plane plane4 = plane04.get();
        PlaneEditor.Plane plane5 = plane05.get();
        ClipStateDataWrapper data = ClipStateDataWrapper.newInstance();

        data.setEnabled(enabled.get());

        data.setEnabledClipPane(0, plane1.isEnabled());
        data.setEnabledClipPane(1, plane2.isEnabled());
        data.setEnabledClipPane(2, plane3.isEnabled());
        data.setEnabledClipPane(3, plane4.isEnabled());
        data.setEnabledClipPane(4, plane5.isEnabled());

        data.setClipPlaneEquation(0, plane1.getX(), plane1.getY(), plane1.getZ(), plane1.getW());
        data.setClipPlaneEquation(1, plane2.getX(), plane2.getY(), plane2.getZ(), plane2.getW());
        data.setClipPlaneEquation(2, plane3.getX(), plane3.getY(), plane3.getZ(), plane3.getW());
        data.setClipPlaneEquation(3, plane4.getX(), plane4.getY(), plane4.getZ(), plane4.getW());
        data.setClipPlaneEquation(4, plane5.getX(), plane5.getY(), plane5.getZ(), plane5.getW());

        return data;
    }

   /**
    * Snapshots the full state with get and sends it keyed by ClipStateDataWrapper.class.
    */
   private void fireEvent() {
        DataEvent e = DataEvent.newInstance();
        e.set(ClipStateDataWrapper.class, get());
        fireEvent(e);
    }
}
