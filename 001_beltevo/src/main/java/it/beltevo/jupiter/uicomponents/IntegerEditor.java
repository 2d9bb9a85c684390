/*
 * Edits an integer through a text field backed by IntegerDocument and fires a DataEvent carrying
 * the current value, under the Integer.class key, after every insertion or removal in the
 * document.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.DataEvent;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class IntegerEditor extends BasicEditor {
	
	public static IntegerEditor newInstance() {
		return new IntegerEditor();
	}

	private IntegerDocument document = IntegerDocument.newInstance();
	private JTextField field = document.createOwner();
	
	protected IntegerEditor() {
		document.addDocumentListener(documentListener);
		
		// The 1 by 1 GridLayout stretches the field over the whole panel.
		JPanel panel = new JPanel(new GridLayout(1,1));
		panel.add(field);
		editorComponent  = panel;
		
	}
	
	public void set(Object integerValue) {
		disableEvents();
		document.setValue((Integer)integerValue);
		enableEvents();
	}

	
	public Integer get() {
		return document.getValue();
	}
	
	
	private void fireEvent(){
		DataEvent e = DataEvent.newInstance();
		e.set(Integer.class, get());
		fireEvent(e);
	}

	
	private final DocumentListener documentListener = new DocumentListener() {
		public void changedUpdate(DocumentEvent e) {
					
		}

		// A replace in IntegerDocument removes and then inserts, so typing over a selection can
		// fire two events, the first with an intermediate value.
		public void insertUpdate(DocumentEvent e) {
			fireEvent();
		}

		public void removeUpdate(DocumentEvent e) {
			fireEvent();
		}
		
	};


}
