/*
 * Edits spot light parameters through one sub-editor per field of SpotLightDataWrapper. Every
 * sub-editor reports to a single shared listener. That listener calls notifyValueChange, which
 * rebuilds a complete wrapper through get and fires it. set loads a wrapper into the sub-editors
 * between disableEvents and enableEvents. The angle is shown in degrees but stored in radians, so
 * set and get convert in opposite directions.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.math.FastMath;

import it.beltevo.jupiter.datawrappers.SpotLightDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import javax.swing.border.TitledBorder;

public class SpotLightEditor extends BasicEditor{
	public static SpotLightEditor newInstance(){
		return new SpotLightEditor();
	}
	
	private Vector3fEditor direction;
	private ColorRGBAEditor diffuse;
	private ColorRGBAEditor ambient;
	private ColorRGBAEditor specular;
	private IntegerEditor lightMask;
	private FloatEditor angle, exponent;
	private BooleanEditor attenuate, enabled, shadowCaster;
	private FloatEditor linear, quadratic, constant;
	protected SpotLightEditor() {
		direction = Vector3fEditor.newInstance(0f, null, null, 1f);
		diffuse = ColorRGBAEditor.newInstance();
		ambient = ColorRGBAEditor.newInstance();
		specular = ColorRGBAEditor.newInstance();
		lightMask = IntegerEditor.newInstance();
		attenuate = BooleanEditor.newInstance();
		enabled = BooleanEditor.newInstance();
		shadowCaster = BooleanEditor.newInstance();
		
		angle = FloatEditor.newInstance(null, 0f, 0f, 360f, 5f);
		exponent = FloatEditor.newInstance(null, 0f, null, null, 1f);
		
		linear = FloatEditor.newInstance(null, 0f, null, null, 1f);
		quadratic = FloatEditor.newInstance(null, 0f, null, null, 1f);
		constant = FloatEditor.newInstance(null, 0f, null, null, 1f);
		
		// A single listener serves all thirteen sub-editors. A change to any one field therefore
		// fires a snapshot of the whole light, not just the field that changed.
		DataEventListener editorListener = new DataEventListener() {
			@Override
			public void dataEventPerformed(DataEvent e) {
				notifyValueChange();
			}
		};

		direction.addDataEventListener(editorListener);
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
		angle.addDataEventListener(editorListener);
		exponent.addDataEventListener(editorListener);

		direction.setBorder(new TitledBorder("Direction"));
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
		angle.setBorder(new TitledBorder("Angle"));
		exponent.setBorder(new TitledBorder("Exponent"));
		
		// The grid has two columns. Direction, the three colours and the light mask span both
		// columns, and the smaller fields sit in pairs. weight(1, 0) lets the columns stretch
		// horizontally but not vertically.
		GridBagPanel grid = new GridBagPanel();
		grid.weight(1, 0).fillHorizontal();
		grid.cell(0, 0).span(2, 1).add(direction);
		grid.cell(0, 1).span(1, 1).add(exponent);
		grid.cell(1, 1).span(1, 1).add(angle);
		grid.cell(0, 2).span(2, 1).add(diffuse);
		grid.cell(0, 3).span(2, 1).add(ambient);
		grid.cell(0, 4).span(2, 1).add(specular);
		grid.cell(0, 5).span(2, 1).add(lightMask);
		grid.cell(0, 6).span(1, 1).add(attenuate);
		grid.cell(1, 6).span(1, 1).add(enabled);
		grid.cell(0, 7).span(1, 1).add(shadowCaster);
		grid.cell(1, 7).span(1, 1).add(linear);
		grid.cell(0, 8).span(1, 1).add(quadratic);
		grid.cell(1, 8).span(1, 1).add(constant);
		grid.closeVertical();

		editorComponent = grid.getComponent();
	}
	
	/**
	 * get builds a new wrapper on each call, so every event carries a fresh object. The event also
	 * carries this editor under SpotLightEditor.class.
	 */
	private void notifyValueChange(){
		DataEvent e = DataEvent.newInstance();
		e.set(SpotLightEditor.class, this);
		e.set(SpotLightDataWrapper.class, get());
		fireEvent(e);
	}
	
	@Override
	public void set(Object spotLightDataWrapper) {
		SpotLightDataWrapper data = (SpotLightDataWrapper)spotLightDataWrapper;
		disableEvents();
		ambient.set(data.getAmbient());
		attenuate.set(data.getAttenuate());
		constant.set(data.getConstant());
		diffuse.set(data.getDiffuse());
		direction.set(data.getDirection());
		enabled.set(data.getEnabled());
		lightMask.set(data.getLightMask());
		linear.set(data.getLinear());
		quadratic.set(data.getQuadratic());
		shadowCaster.set(data.getShadowCaster());
		specular.set(data.getSpecular());
		// the angle is stored in radians and edited in degrees
		angle.set(data.getAngle() * FastMath.RAD_TO_DEG);
		exponent.set(data.getExponent());
		enableEvents();
	}

	@Override
	public SpotLightDataWrapper get() {
		// This editor keeps no copy of the light. The result is assembled from the sub-editors'
		// current values each time get is called.
		SpotLightDataWrapper data = SpotLightDataWrapper.newInstance();
		data.setAmbient(ambient.get());
		data.setAttenuate(attenuate.get());
		data.setConstant(constant.get());
		data.setDiffuse(diffuse.get());
		data.setDirection(direction.get());
		data.setEnabled(enabled.get());
		data.setLightMask(lightMask.get());
		data.setLinear(linear.get());
		data.setQuadratic(quadratic.get());
		data.setShadowCaster(shadowCaster.get());
		data.setSpecular(specular.get());
		// For example, a stored angle of π/4 is shown as 45. If it is left unchanged, it comes
		// back as 45 × DEG_TO_RAD ≈ 0.785, although float rounding may differ in the last bits.
		data.setAngle(angle.get() * FastMath.DEG_TO_RAD);
		data.setExponent(exponent.get());
		return data;
	}
	
	@Override
	public String toString() {
		return "Spot Light";
	}
}
