/*
 * Builds a Swing form on a GridBagLayout panel through chained calls that all edit one shared
 * GridBagConstraints object. Cell, span, fill, weight, anchor and inset settings carry over from
 * one add to the next until changed, and GridBagLayout copies the constraints on each add, so
 * later changes leave placed components where they are.
 */
package it.beltevo.jupiter.uicomponents;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GridBagPanel {
	public static GridBagPanel newInstance() {
		return new GridBagPanel();
	}
	
	private JPanel panel = new JPanel(new GridBagLayout());
	private GridBagConstraints constraints = new GridBagConstraints();
	
	public GridBagPanel() {
		// Starts at the top-left cell with zero weights, so components keep their preferred size
		// until a weight is set.
		constraints.gridy = constraints.gridx = 0;
		constraints.weighty = constraints.weightx = 0.0;
	}

	/**
	 * The component goes one column right of the label with weightx 1, so only its column widens;
	 * the row is not advanced, and horizontal fill and weight(1,0) stay set afterwards.
	 */
	public GridBagPanel addLabeledRow(String label, Component component) {
		fillHorizontal();
		weight(0.0,0.0);
		add(new JLabel(label));
		
		weight(1.0,0.0);
		constraints.gridx++;
		add(component);
		
		return this;
	}
	
	public GridBagPanel anchorNorthWest() {
		constraints.anchor = GridBagConstraints.NORTHWEST;
		return this;
	}
	
	public GridBagPanel weight(double x, double y) {
		constraints.weightx = x;
		constraints.weighty = y;
		return this;
	}
	
	public GridBagPanel cell(int x, int y) {
		constraints.gridx = x;
		constraints.gridy = y;
		return this;
	}
	
	public void closeVertical() {
		// Glue in a fresh row at column 0 with weighty 1 takes all spare height, keeping earlier
		// rows packed at the top.
		constraints.weighty = 1.0;
		constraints.weightx = 0.0;
		constraints.gridx = 0;
		constraints.gridy++;
		add(Box.createGlue());		
	}
	
	public GridBagPanel nextRow() {
		constraints.gridy++;
		return this;
	}
	
	public GridBagPanel newRow() {
		constraints.gridy++;
		constraints.gridx=0;
		return this;
	}
	
	public GridBagPanel nextColumn() {
		constraints.gridx++;
		return this;
	}
	
	public GridBagPanel insets(int top,int bottom,int left, int right) {
		constraints.insets.top=top;
		constraints.insets.left=left;
		constraints.insets.right=right;
		constraints.insets.bottom=bottom;
		return this;
	}
	

	public void add(Component c) {
		panel.add(c,constraints);
	}
	
	public void add(Editor e) {
		panel.add(e.getComponent(),constraints);
	}

	public JLabel add(String text) {
		JLabel l = new JLabel(text);
		panel.add(l,constraints);
		return l;
	}
	
	public GridBagPanel fillHorizontal() {
		constraints.fill = GridBagConstraints.HORIZONTAL;
		return this;
	}

	
	public GridBagPanel fillBoth() {
		constraints.fill = GridBagConstraints.BOTH;
		return this;
	}

	public GridBagPanel fillVertical() {
		constraints.fill = GridBagConstraints.VERTICAL;
		return this;
	}
	
	public GridBagPanel fillNone() {
		constraints.fill = GridBagConstraints.NONE;
		return this;
	}
	

	public GridBagPanel span(int x, int y) {
		constraints.gridwidth = x;
		constraints.gridheight = y;
		return this;
	}
	
	
	public JComponent getComponent() {
		return panel;
	}
}
