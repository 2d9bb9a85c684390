/*
 * Edits a plane given as four decimal coefficients plus an enabled flag, using the nested Plane
 * class as the value. The enabled checkbox runs across the top row, and each x, y, z and w label
 * sits beside its number editor in the second row. A change from any number editor or from the
 * checkbox goes to the private fireEvent, which sends a snapshot from get under Plane.class. set
 * loads a Plane into the widgets while events are suspended.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class PlaneEditor extends BasicEditor {

	public static class Plane {

		private boolean enabled;
		private double x;
		private double y;
		private double z;
		private double w;

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		/**
		 * Reads indices 0 to 3 as x, y, z and w, in that order. An array shorter than four throws.
		 */
		public void setEquation(double[] xywz) {
			this.x = xywz[0];
			this.y = xywz[1];
			this.z = xywz[2];
			this.w = xywz[3];
		}

		public double getX() {
			return x;
		}

		public void setX(double x) {
			this.x = x;
		}

		public double getY() {
			return y;
		}

		public void setY(double y) {
			this.y = y;
		}

		public double getZ() {
			return z;
		}

		public void setZ(double z) {
			this.z = z;
		}

		public double getW() {
			return w;
		}

		public void setW(double w) {
			this.w = w;
		}
	}

	public static PlaneEditor newInstance() {
		return new PlaneEditor();
	}

	private DecimalNumberEditor xEditor;
	private DecimalNumberEditor yEditor;
	private DecimalNumberEditor zEditor;
	private DecimalNumberEditor wEditor;
	private JCheckBox enabled;

	protected PlaneEditor() {
		this.xEditor = DecimalNumberEditor.newInstance();
		this.yEditor = DecimalNumberEditor.newInstance();
		this.zEditor = DecimalNumberEditor.newInstance();
		this.wEditor = DecimalNumberEditor.newInstance();
		this.enabled = new JCheckBox("Enabled: ");

		// Turns any child editor's event into a new full Plane snapshot from this editor, rather
		// than passing the child's event on.
		DataEventListener jumper = new DataEventListener() {

			@Override
			public void dataEventPerformed(DataEvent e) {
				fireEvent();
			}
		};
		
		this.xEditor.addDataEventListener(jumper);
		this.yEditor.addDataEventListener(jumper);
		this.zEditor.addDataEventListener(jumper);
		this.wEditor.addDataEventListener(jumper);
		this.enabled.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				fireEvent();
			}
		});

		this.enabled.setHorizontalTextPosition(JCheckBox.LEFT);

		GridBagPanel grid = new GridBagPanel();
		grid.fillHorizontal();
		// Eight columns cover the four label and editor pairs in columns 0 to 7 of row 1, so the
		// checkbox spans the full width.
		grid.span(8, 1);
		grid.cell(0, 0).add(this.enabled);
		grid.span(1, 1);
		grid.weight(0, 0);
		grid.insets(0, 0, 2, 4);
		grid.cell(0, 1).add(new JLabel("x:"));
		grid.insets(0, 0, 0, 4);
		grid.cell(2, 1).add(new JLabel("y:"));
		grid.cell(4, 1).add(new JLabel("z:"));
		grid.cell(6, 1).add(new JLabel("w:"));
		// Only the number editors get horizontal weight, so extra width goes to them while the
		// labels keep their natural width.
		grid.weight(1, 0);
		grid.insets(0, 0, 0, 6);
		grid.cell(1, 1).add(this.xEditor.getComponent());
		grid.cell(3, 1).add(this.yEditor.getComponent());
		grid.cell(5, 1).add(this.zEditor.getComponent());
		// The last editor has no right inset, so the row ends flush with the panel.
		grid.insets(0, 0, 0, 0);
		grid.cell(7, 1).add(this.wEditor.getComponent());

		this.editorComponent = grid.getComponent();
	}

	@Override
	public void set(Object planeEditorPlane) {
		// Events stay off while the five widgets load, so listeners do not see partly loaded
		// planes.
		this.disableEvents();
		Plane p = (Plane) planeEditorPlane;

		this.xEditor.set(new Double(p.x));
		this.yEditor.set(new Double(p.y));
		this.zEditor.set(new Double(p.z));
		this.wEditor.set(new Double(p.w));
		this.enabled.setSelected(p.isEnabled());

		this.enableEvents();
	}

	@Override
	public Plane get() {
		Plane plane = new PlaneEditor.Plane();
		plane.setEnabled(this.enabled.isSelected());
		plane.setX(this.xEditor.get().doubleValue());
		plane.setY(this.yEditor.get().doubleValue());
		plane.setZ(this.zEditor.get().doubleValue());
		plane.setW(this.wEditor.get().doubleValue());
		return plane;
	}

	/**
	 * Sends a new Plane built by get each time, so listeners never share state with the widgets.
	 */
	private void fireEvent() {
		DataEvent event = DataEvent.newInstance();
		event.set(Plane.class, this.get());
		this.fireEvent(event);
	}

}
