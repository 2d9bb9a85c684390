/*
 * Edits a CullStateDataWrapper through three sub-editors: an enabled flag, a face choice and a
 * polygon wind choice, stacked one per row in a grid. One shared listener relays a change in any
 * of them as a single event of this editor, which carries a newly built wrapper. set loads a
 * wrapper's values into the sub-editors between disableEvents and enableEvents. get assembles a
 * new wrapper from whatever the sub-editors currently hold.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.scene.state.CullState;

import it.beltevo.jupiter.datawrappers.renderstates.CullStateDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import javax.swing.Box;
import javax.swing.border.TitledBorder;

public class CullStateDataWrapperEditor extends BasicEditor {
    public static CullStateDataWrapperEditor newInstance() {
        return new CullStateDataWrapperEditor();
    }

    private BooleanEditor enabled;
    private EnumEditor<CullState.Face> face;
    private EnumEditor<CullState.PolygonWind> polygonWind;

    protected CullStateDataWrapperEditor() {
        this.enabled = BooleanEditor.newInstance();
        this.face = EnumEditor.newInstance(CullState.Face.values());
        this.polygonWind =
                EnumEditor.newInstance(CullState.PolygonWind.values());

        // Shared by all three sub-editors, so a change in any of them reaches listeners as one
        // event carrying the whole wrapper, not just the changed field.
        DataEventListener jumper = new DataEventListener() {
            @Override
            public void dataEventPerformed(
                    DataEvent e) {
                fireEvent();
            }
        };

        this.enabled.addDataEventListener(jumper);
        this.face.addDataEventListener(jumper);
        this.polygonWind.addDataEventListener(jumper);

        this.enabled.getComponent().setBorder(
                new TitledBorder("Enabled"));
        this.face.getComponent().setBorder(new TitledBorder("Face"));
        this.polygonWind.getComponent().setBorder(
                new TitledBorder("Polygon Wind"));

        GridBagPanel grid = new GridBagPanel();
        grid.weight(1.0, 0.0).fillHorizontal();

        grid.cell(0, 0).add(this.enabled.getComponent());
        grid.nextRow().add(this.face.getComponent());
        grid.nextRow().add(this.polygonWind.getComponent());
        // The last row holds only glue with vertical weight 1, so it takes any spare height and
        // the three editors stay packed at the top.
        grid.nextRow().weight(0.0, 1.0).add(Box.createGlue());
        
        this.editorComponent = grid.getComponent();
    }

    @Override
    public void set(
            Object cullStateDataWrapperInstance) {
        CullStateDataWrapper data = (CullStateDataWrapper) cullStateDataWrapperInstance;

        // Events are disabled while loading, so the changes each sub-editor relays through the
        // shared listener are not fired as three partly loaded states.
        this.disableEvents();
        this.enabled.set(data.getEnabled());
        this.face.set(data.getFace());
        this.polygonWind.set(data.getPolygonWind());
        this.enableEvents();
    }

    @Override
    public CullStateDataWrapper get() {
        // Each call returns a new wrapper built from the sub-editors' current values.
        CullStateDataWrapper data = CullStateDataWrapper.newInstance();
        data.setEnabled(this.enabled.get());
        data.setFace(this.face.get());
        data.setPoligonWind(this.polygonWind.get());
        return data;
    }

    private void fireEvent() {
        DataEvent e = DataEvent.newInstance();
        // The event stores the current wrapper under the wrapper's class as key.
        e.set(CullStateDataWrapper.class, this.get());
        this.fireEvent(e);
    }
}
