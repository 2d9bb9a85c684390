/*
 * Builds a form for a point light's data: location, three colours, a light mask, three flags, and
 * linear, quadratic and constant factors. The constructor wires one listener to all eleven
 * sub-editors, gives each a title and places them in a two-column grid. Any change goes to
 * notifyValueChange, which fires a DataEvent carrying both this editor and a new wrapper from get.
 * set loads a PointLightDataWrapper into the sub-editors while events are suspended.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.datawrappers.PointLightDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import javax.swing.border.TitledBorder;

public class PointLightEditor extends BasicEditor {

    public static PointLightEditor newInstance() {
        return new PointLightEditor();
    }

    private Vector3fEditor location = Vector3fEditor.newInstance(0f, null, null, 1f);
    private ColorRGBAEditor diffuse = ColorRGBAEditor.newInstance();
    private ColorRGBAEditor ambient = ColorRGBAEditor.newInstance();
    private ColorRGBAEditor specular = ColorRGBAEditor.newInstance();
    private IntegerEditor lightMask = IntegerEditor.newInstance();
    private BooleanEditor attenuate = BooleanEditor.newInstance();
    private BooleanEditor enabled = BooleanEditor.newInstance();
    private BooleanEditor shadowCaster = BooleanEditor.newInstance();
    private FloatEditor linear = FloatEditor.newInstance(null, 0f, null, null, 1f);
    private FloatEditor quadratic = FloatEditor.newInstance(null, 0f, null, null, 1f);
    private FloatEditor constant = FloatEditor.newInstance(null, 0f, null, null, 1f);

    protected PointLightEditor() {
        // This single listener serves every sub-editor, so each change produces a snapshot of the
        // whole light.
        DataEventListener editorListener = new DataEventListener() {
            @Override
            public void dataEventPerformed(DataEvent e) {
                notifyValueChange();
            }
        };

        location.addDataEventListener(editorListener);
        diffuse.addDataEventListener(editorListener);
        ambient.addDataEventListener(editorListener);
        specular.addDataEventListener(editorListener);
        lightMask.addDataEventListener(editorListener);
        attenuate.addDataEventListener(editorListener);
        enabled.addDataEventListener(editorListener);
        shadowCaster.addDataEventListener(editorListener);
        linear.addDataEventListener(editorListener);
        quadratic.addDataEventListener(editorListener);
        constant.addDataEventListener(editorListener);

        location.setBorder(new TitledBorder("Location"));
        diffuse.setBorder(new TitledBorder("Diffuse"));
        ambient.setBorder(new TitledBorder("Ambient"));
        specular.setBorder(new TitledBorder("Specular"));
        lightMask.setBorder(new TitledBorder("Light Mask"));
        attenuate.setBorder(new TitledBorder("Attenuate"));
        enabled.setBorder(new TitledBorder("Enabled"));
        shadowCaster.setBorder(new TitledBorder("Shadow Caster"));
        linear.setBorder(new TitledBorder("Linear"));
        quadratic.setBorder(new TitledBorder("Quadratic"));
        constant.setBorder(new TitledBorder("Constant"));

        GridBagPanel grid = new GridBagPanel();
        grid.weight(1, 0).fillHorizontal();

        // Rows 0 to 4 give location, the three colours and the mask the full width. Rows 5 to 7
        // put the remaining six editors two to a row.
        grid.cell(0, 0).span(2, 1).add(location);
        grid.cell(0, 1).span(2, 1).add(diffuse);
        grid.cell(0, 2).span(2, 1).add(ambient);
        grid.cell(0, 3).span(2, 1).add(specular);
        grid.cell(0, 4).span(2, 1).add(lightMask);
        grid.cell(0, 5).span(1, 1).add(attenuate);
        grid.cell(1, 5).span(1, 1).add(enabled);
        grid.cell(0, 6).span(1, 1).add(shadowCaster);
        grid.cell(1, 6).span(1, 1).add(linear);
        grid.cell(0, 7).span(1, 1).add(quadratic);
        grid.cell(1, 7).span(1, 1).add(constant);
        grid.closeVertical();

        this.editorComponent = grid.getComponent();
    }

    /**
     * The event carries the editor under PointLightEditor.class and the value under
     * PointLightDataWrapper.class, so a listener can tell which editor changed as well as read the
     * new light.
     */
    private void notifyValueChange() {
        DataEvent e = DataEvent.newInstance();
        e.set(PointLightEditor.class, this);
        e.set(PointLightDataWrapper.class, this.get());
        this.fireEvent(e);
    }

    @Override
    public void set(Object pointLightDataWrapper) {
        // The cast comes before disableEvents, so an argument of the wrong type throws while
        // events are still on.
        PointLightDataWrapper data = (PointLightDataWrapper) pointLightDataWrapper;
        this.disableEvents();
        ambient.set(data.getAmbient());
        attenuate.set(data.getAttenuate());
        constant.set(data.getConstant());
        diffuse.set(data.getDiffuse());
        location.set(data.getLocation());
        enabled.set(data.getEnabled());
        lightMask.set(data.getLightMask());
        linear.set(data.getLinear());
        quadratic.set(data.getQuadratic());
        shadowCaster.set(data.getShadowCaster());
        specular.set(data.getSpecular());
        this.enableEvents();
    }

    @Override
    public PointLightDataWrapper get() {
        // Each call makes a new wrapper from the current value of all eleven sub-editors.
        PointLightDataWrapper data = PointLightDataWrapper.newInstance();
        data.setAmbient(ambient.get());
        data.setAttenuate(attenuate.get());
        data.setConstant(constant.get());
        data.setDiffuse(diffuse.get());
        data.setLocation(location.get());
        data.setEnabled(enabled.get());
        data.setLightMask(lightMask.get());
        data.setLinear(linear.get());
        data.setQuadratic(quadratic.get());
        data.setShadowCaster(shadowCaster.get());
        data.setSpecular(specular.get());
        return data;
    }

    /**
     * A fixed label that does not depend on the light's values.
     */
    @Override
    public String toString() {
        return "Point Light";
    }

}
