/*
 * Edits the settings of a directional light through eleven sub-editors: a direction vector, three
 * colours, a light mask, three flags and three attenuation factors. They are laid out in a
 * two-column grid. A change in any sub-editor goes through one shared listener to
 * notifyValueChange, which fires an event holding both this editor and a newly built
 * DirectionalLightDataWrapper. set loads a wrapper into the sub-editors between disableEvents and
 * enableEvents. get builds a new wrapper from them, with one adjustment to the ambient alpha when
 * shadow casting is on.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.renderer.ColorRGBA;

import it.beltevo.jupiter.datawrappers.DirectionalLightDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import javax.swing.border.TitledBorder;

public class DirectionalLightEditor extends BasicEditor {
    public static DirectionalLightEditor newInstance() {
        return new DirectionalLightEditor();
    }

    private Vector3fEditor direction;
    private ColorRGBAEditor diffuse;
    private ColorRGBAEditor ambient;
    private ColorRGBAEditor specular;
    private IntegerEditor lightMask;
    private BooleanEditor attenuate;
    private BooleanEditor enabled;
    private BooleanEditor shadowCaster;
    private FloatEditor linear;
    private FloatEditor quadratic;
    private FloatEditor constant;

    protected DirectionalLightEditor() {
        this.direction = Vector3fEditor.newInstance(0f, null, null, 1f);
        this.diffuse = ColorRGBAEditor.newInstance();
        this.ambient = ColorRGBAEditor.newInstance();
        this.specular = ColorRGBAEditor.newInstance();
        this.lightMask = IntegerEditor.newInstance();
        this.attenuate = BooleanEditor.newInstance();
        this.enabled = BooleanEditor.newInstance();
        this.shadowCaster = BooleanEditor.newInstance();
        this.linear = FloatEditor.newInstance(null, 0f, null, null, 1f);
        this.quadratic = FloatEditor.newInstance(null, 0f, null, null, 1f);
        this.constant = FloatEditor.newInstance(null, 0f, null, null, 1f);

        // One listener instance is registered on all eleven sub-editors, so a change to any field
        // produces the same full-wrapper event.
        DataEventListener editorListener = new DataEventListener() {
            @Override
            public void dataEventPerformed(
                    DataEvent e) {
                notifyValueChange();
            }
        };
        this.direction.addDataEventListener(editorListener);
        this.diffuse.addDataEventListener(editorListener);
        this.ambient.addDataEventListener(editorListener);
        this.specular.addDataEventListener(editorListener);
        this.lightMask.addDataEventListener(editorListener);
        this.attenuate.addDataEventListener(editorListener);
        this.enabled.addDataEventListener(editorListener);
        this.shadowCaster.addDataEventListener(editorListener);
        this.linear.addDataEventListener(editorListener);
        this.quadratic.addDataEventListener(editorListener);
        this.constant.addDataEventListener(editorListener);

        this.direction.setBorder(new TitledBorder("Direction"));
        this.diffuse.setBorder(new TitledBorder("Diffuse"));
        this.ambient.setBorder(new TitledBorder("Ambient"));
        this.specular.setBorder(new TitledBorder("Specular"));
        this.lightMask.setBorder(new TitledBorder("Light Mask"));
        this.attenuate.setBorder(new TitledBorder("Attenuate"));
        this.enabled.setBorder(new TitledBorder("Enabled"));
        this.shadowCaster.setBorder(new TitledBorder("Shadow Caster"));
        this.linear.setBorder(new TitledBorder("Linear"));
        this.quadratic.setBorder(new TitledBorder("Quadratic"));
        this.constant.setBorder(new TitledBorder("Constant"));

        GridBagPanel grid = new GridBagPanel();
        grid.weight(1.0, 0.0).fillHorizontal();

        // The direction, the three colours and the light mask each fill a full two-column row
        // (rows 0 to 4). Rows 5 to 7 hold two fields each: attenuate with enabled, shadowCaster
        // with linear, and quadratic with constant.
        grid.cell(0, 0).span(2, 1).add(this.direction);
        grid.cell(0, 1).span(2, 1).add(this.diffuse);
        grid.cell(0, 2).span(2, 1).add(this.ambient);
        grid.cell(0, 3).span(2, 1).add(this.specular);

        grid.cell(0, 4).span(2, 1).add(this.lightMask);

        grid.cell(0, 5).span(1, 1).add(this.attenuate);
        grid.cell(1, 5).span(1, 1).add(this.enabled);
        grid.cell(0, 6).span(1, 1).add(this.shadowCaster);

        grid.cell(1, 6).span(1, 1).add(this.linear);
        grid.cell(0, 7).span(1, 1).add(this.quadratic);
        grid.cell(1, 7).span(1, 1).add(this.constant);

        grid.closeVertical();
        this.editorComponent = grid.getComponent();
    }

    private void notifyValueChange() {
        DataEvent e = DataEvent.newInstance();
        // The event carries two entries: the editor itself under its own class, so a listener can
        // reach the editor that fired, and the current wrapper under the wrapper class.
        e.set(DirectionalLightEditor.class, this);
        e.set(DirectionalLightDataWrapper.class, this.get());
        this.fireEvent(e);
    }

    @Override
    public void set(
            Object directionalLightDataWrapper) {
        DirectionalLightDataWrapper data =
                (DirectionalLightDataWrapper) directionalLightDataWrapper;

        // Events are disabled while the eleven sub-editors load, so their relayed changes are not
        // fired one by one as partly loaded light states.
        this.disableEvents();
        this.ambient.set(data.getAmbient());
        this.attenuate.set(data.getAttenuate());
        this.constant.set(data.getConstant());
        this.diffuse.set(data.getDiffuse());
        this.direction.set(data.getDirection());
        this.enabled.set(data.getEnabled());
        this.lightMask.set(data.getLightMask());
        this.linear.set(data.getLinear());
        this.quadratic.set(data.getQuadratic());
        this.shadowCaster.set(data.getShadowCaster());
        this.specular.set(data.getSpecular());
        this.enableEvents();
    }

    @Override
    public DirectionalLightDataWrapper get() {
        // Each call returns a new wrapper; notifyValueChange uses it too, so events carry the same
        // adjusted values.
        DirectionalLightDataWrapper data =
                DirectionalLightDataWrapper.newInstance();
        data.setAmbient(this.ambient.get());
        data.setAttenuate(this.attenuate.get());
        data.setConstant(this.constant.get());
        data.setDiffuse(this.diffuse.get());
        data.setDirection(this.direction.get());
        data.setEnabled(this.enabled.get());
        data.setLightMask(this.lightMask.get());
        data.setLinear(this.linear.get());
        data.setQuadratic(this.quadratic.get());
        data.setShadowCaster(this.shadowCaster.get());
        data.setSpecular(this.specular.get());
        // With shadowCaster on, an ambient alpha of exactly 1 is lowered to 0.5: ambient (0.2,
        // 0.2, 0.2, 1) becomes (0.2, 0.2, 0.2, 0.5). Any other alpha, such as 0.8, is kept, and
        // nothing changes when shadowCaster is off.
        if (this.shadowCaster.get()) {
            ColorRGBA ambient = data.getAmbient();
            if (ambient.a == 1f) {
                ambient.a = 0.5f;
                data.setAmbient(ambient);
            }
        }
        return data;
    }

    /**
     * Fixed display label, used in place of the default class-and-hash text.
     */
    @Override
    public String toString() {
        return "Directional Light";
    }
}
