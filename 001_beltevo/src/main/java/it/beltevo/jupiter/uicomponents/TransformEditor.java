/*
 * Edits a transform as three side-by-side vector editors: translation, rotation in degrees, and
 * scale. Each set method writes values into the editors between disableEvents() and
 * enableEvents(). Rotation input from a quaternion, a Spatial or an array is turned from radians
 * into degrees first. Any edit in one of the three editors fires a single DataEvent. The event
 * holds all three current vectors, stored under the marker classes Rotation, Translation and
 * Scale.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.Spatial;

import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.modules.basic.common.Utils;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class TransformEditor extends BasicEditor {
	
	/**
	 * Rotation, Translation and Scale are separate subclasses only so that each vector has its own
	 * class key in a DataEvent. Their private constructors mean only this editor creates them.
	 */
	public static final class Rotation extends Vector3f {
		private Rotation(Vector3f v) {
			super(v);
		};
	}
	
	public static final class Translation extends Vector3f {
		private Translation(Vector3f v) {
			super(v);
		};
	}
	
	public static final class Scale extends Vector3f {
		private Scale (Vector3f v) {
			super(v);
		};
	}
	
	public static TransformEditor newInstance() {
		return new TransformEditor(new TitledBorder("Translation"),
				new TitledBorder("Rotation"), new TitledBorder("Scale"));
	}

	private final Vector3fEditor TRANSLATION_EDITOR = new Vector3fEditor(0f,
			null, null, 1f,false);

	/**
	 * This editor holds degrees. The set(...) overloads convert radians into degrees before values
	 * reach it.
	 */
	private final Vector3fEditor ROTATION_EDITOR = new Vector3fEditor(0f, -360f, 360f, 5f,false);

	private final Vector3fEditor SCALE_EDITOR = new Vector3fEditor(1f, 0.001f,
			null, 0.1f,false);

	protected TransformEditor(Border translationBorder, Border rotationBorder,
			Border scaleBorder) {
		TRANSLATION_EDITOR.getComponent().setBorder(translationBorder);
		ROTATION_EDITOR.getComponent().setBorder(rotationBorder);
		SCALE_EDITOR.getComponent().setBorder(scaleBorder);

		// One shared listener, so an edit in any of the three editors leads to the same full-state
		// event.
		DataEventListener editorListener = new DataEventListener() {
			public void dataEventPerformed(DataEvent e) {
				editorValueChanged();
			}
		};

		TRANSLATION_EDITOR.addDataEventListener(editorListener);
		ROTATION_EDITOR.addDataEventListener(editorListener);
		SCALE_EDITOR.addDataEventListener(editorListener);

		JPanel container = new JPanel(new GridLayout(1, 3, 4, 4));
		container.add(TRANSLATION_EDITOR.getComponent());
		container.add(ROTATION_EDITOR.getComponent());
		container.add(SCALE_EDITOR.getComponent());
		editorComponent = container;
	}

	public void setRotation(Vector3f eulerDegrees) {
		disableEvents();
		ROTATION_EDITOR.set(eulerDegrees);
		enableEvents();
	}

	public void setTranslation(Vector3f translation) {
		disableEvents();
		TRANSLATION_EDITOR.set(translation);
		enableEvents();
	}

	public void setScale(Vector3f scale) {
		disableEvents();
		SCALE_EDITOR.set(scale);
		enableEvents();
	}

	public Vector3f getTranslation() {
		return TRANSLATION_EDITOR.get();
	}

	public Vector3f getRotation() {
		return ROTATION_EDITOR.get();
	}

	public Vector3f getScale() {
		return SCALE_EDITOR.get();
	}

	private void editorValueChanged() {
		// All three vectors are read even if only one changed, so each event describes the whole
		// transform.
		Vector3f rot = getRotation();
		Vector3f sca = getScale();
		Vector3f tra = getTranslation();
		
		DataEvent e = DataEvent.newInstance();
		e.set(Rotation.class, new Rotation(rot));
		e.set(Scale.class, new Scale(sca));
		e.set(Translation.class, new Translation(tra));
		
		fireEvent(e); 
	}

	public void setRotation(Quaternion rotation) {
		float[] eulers = new float[3];
		// toAngles() fills the array in radians, and they are turned into degrees below: PI/2
		// times RAD_TO_DEG gives 90.
		rotation.toAngles(eulers);
		Vector3f v = new Vector3f(eulers[0], eulers[1], eulers[2]);
		v.multLocal(FastMath.RAD_TO_DEG);
		setRotation(v);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.beltevo.jupiter.uicomponents.BasicEditor#set(java.lang.Object)
	 */
	public void set(Object transRotScaleVector3fArray) {
		disableEvents();
		// Expects at least three vectors: translation, rotation in radians, then scale. mult()
		// returns a new vector, so data[1] itself is not changed.
		Vector3f[] data = (Vector3f[]) transRotScaleVector3fArray;
		setTranslation(data[0]);
		setRotation(data[1].mult(FastMath.RAD_TO_DEG));
		setScale(data[2]);
		enableEvents();
	}

	public void set(Spatial s) {
		disableEvents();
		// Translation and scale are passed as clones, not the spatial's own vectors.
		setTranslation(s.getLocalTranslation().clone());
		setRotation(Utils.getEulerRotation(s).multLocal(FastMath.RAD_TO_DEG));
		setScale(s.getLocalScale().clone());
		enableEvents();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see it.beltevo.jupiter.uicomponents.BasicEditor#get()
	 */
	public Vector3f[] get() {
		// Returns translation, rotation in degrees as the editor shows it, then scale. set(Object)
		// by contrast takes the rotation in radians.
		return new Vector3f[] { getTranslation(), getRotation(), getScale() };
	}
}
