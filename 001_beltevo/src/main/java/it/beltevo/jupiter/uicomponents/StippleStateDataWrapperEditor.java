/*
 * Edits a stipple state: an enabled flag plus a 32 × 32 mask of byte values. The mask is held in a
 * 1024-byte buffer and mirrored cell by cell on a GridComponent. Mouse input on the grid writes
 * the spinner value into a cell, reads a cell's value back into the spinner, or zeroes a cell.
 * Each write fires a snapshot from get. set copies a wrapper's mask into the buffer and repaints
 * every cell.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.datawrappers.renderstates.StippleStateDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.nio.ByteBuffer;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

public class StippleStateDataWrapperEditor extends BasicEditor{
	public static StippleStateDataWrapperEditor newInstance(){
		return new StippleStateDataWrapperEditor();
	}
	
	/**
	 * ROW_COUNT × COL_COUNT = 1024 must equal the buffer capacity allocated in the constructor,
	 * because cell indexes and set's loop both depend on it.
	 */
	private int CELL_SIZE = 6;
	private int ROW_COUNT = 32;
	private int COL_COUNT = 32;
	private BooleanEditor enabled;
	private SpinnerNumberModel spinnerModel;
	private GridComponent grid;
	private ByteBuffer buffer;
	
	protected StippleStateDataWrapperEditor() {
		enabled = BooleanEditor.newInstance();
		// The spinner range 0..255 is the unsigned range of a byte. byteValue turns 200 into -56
		// for storage, and grabValue masks with 0xff to recover 200.
		spinnerModel = new SpinnerNumberModel(0, 0, 255, 1);
		grid = GridComponent.newInstance(ROW_COUNT, COL_COUNT, CELL_SIZE);
		// The buffer holds one byte per cell in row-major order, at index row × COL_COUNT + col.
		buffer = ByteBuffer.allocate(1024);
		DataEventListener jumper = new DataEventListener() {
			@Override
			public void dataEventPerformed(DataEvent e) {
				fireEvent();
			}
		};

		enabled.addDataEventListener(jumper);

		// Left click or left drag paints. Right click copies the cell's value into the spinner,
		// and right drag clears cells.
		MouseInputAdapter mia = new MouseInputAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)){
					grabValue(e.getPoint());
				}else if (SwingUtilities.isLeftMouseButton(e)){
					paintValue(e.getPoint());
				}
			}
			
			@Override
			public void mouseDragged(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)){
					paintValue(e.getPoint());
				}else if (SwingUtilities.isRightMouseButton(e)){
					clearValue(e.getPoint());
				}
				
			}
		};

		grid.addMouseListener(mia);
		grid.addMouseMotionListener(mia);
		grid.setToolTipText("<html>"
			+"Spinner defines value<br>"
			+"left click/drag to paint<br>"
			+"right click grab paint<br>"
			+"right drag clears");

		JSpinner spinner = new JSpinner(spinnerModel);
		GridBagPanel gridContainer = new GridBagPanel();
		gridContainer.fillHorizontal();
		gridContainer.insets(4,4,4,4).cell(0,0).add(new JLabel("Mask Value:"));
		gridContainer.insets(4,4,4,4).cell(1,0).add(spinner);
		gridContainer.insets(4,4,4,4).cell(0,1).span(2, 1).add(grid);
		gridContainer.getComponent().setBorder(new LabeledBorder("Stipple Mask Editor", 8));

		GridBagPanel panel1 = new GridBagPanel();
		panel1.fillHorizontal();
		panel1.insets(1,1,0,0);
		panel1.cell(0, 0).insets(4,4,4,4).add(new JLabel("Enabled:"));
		panel1.cell(1, 0).insets(4,4,4,4).weight(1, 0).add(enabled.getComponent());
		panel1.cell(0, 1).span(2, 1).add(gridContainer.getComponent());
		panel1.cell(0, 2).weight(0, 1).add(Box.createGlue());

		editorComponent = panel1.getComponent();
	}
	
	/**
	 * Negative row or column values are treated as a point outside the grid and ignored. For
	 * example, row 2 and column 5 give subscript 2 × 32 + 5 = 69. The absolute put leaves the
	 * buffer position unchanged.
	 */
	private void paintValue(Point p){
		int row = grid.getRowAt(p);
		int col = grid.getColumnAt(p);
		if (row<0 || col<0)
			return;
		byte value = spinnerModel.getNumber().byteValue();
		int subscript = row * COL_COUNT + col;
		buffer.put(subscript, value);
		grid.paintCell(p, value);
		fireEvent();
	}

	private void clearValue(Point p){
		int row = grid.getRowAt(p);
		int col = grid.getColumnAt(p);
		if (row<0 || col<0)
			return;
		int subscript = row * COL_COUNT + col;
		buffer.put(subscript, (byte)0x00);
		grid.clearCell(p);
		fireEvent();
	}

	/**
	 * Only the spinner changes here; the buffer and grid stay as they are, and no event is fired.
	 */
	private void grabValue(Point p){
		int row = grid.getRowAt(p);
		int col = grid.getColumnAt(p);
		if (row<0 || col<0)
			return;
		int subscript = row * COL_COUNT + col;
		buffer.rewind();
		byte value = buffer.get(subscript);
		spinnerModel.setValue(value & 0xff);
	}
	
	@Override
	public void set(Object stippleStateDataWrapper) {
		// A mask longer than 1024 bytes throws BufferOverflowException, and a shorter one leaves
		// the remaining cells with their previous values. The second rewind lets the loop's
		// relative gets start at cell 0.
		disableEvents();
		StippleStateDataWrapper data = (StippleStateDataWrapper)stippleStateDataWrapper;
		buffer.rewind();
		buffer.put(data.getStippleMask());
		buffer.rewind();
		enabled.set(data.getEnabled());
		// Each index is split into row and column. For example, i = 69 gives row 2 and column 5.
		// paintCell takes the column first.
		for (int i=0;i<buffer.capacity();i++){
			int row = i / COL_COUNT;
			int col = i % COL_COUNT;
			grid.paintCell(col, row, buffer.get());
		}
		enableEvents();
	}

	@Override
	public StippleStateDataWrapper get() {
		// Passes this editor's own buffer object to setStippleMask, together with the current
		// enabled flag.
		StippleStateDataWrapper data = StippleStateDataWrapper.newInstance();
		data.setStippleMask(buffer);
		data.setEnabled(enabled.get());
		return data;
	}

	private void fireEvent(){
		DataEvent e = DataEvent.newInstance();
		e.set(StippleStateDataWrapper.class, get());
		fireEvent(e);
	}
	
}
