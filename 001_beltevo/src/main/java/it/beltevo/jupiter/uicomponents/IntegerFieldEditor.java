/*
 * Edits an integer in a formatted text field whose background shows its state: red at first and
 * after Enter on unparseable text, orange after any other key, and green after set or after Enter
 * on a parseable value, which alone fires a DataEvent carrying this editor and the number.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.modules.basic.common.Utils;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.JFormattedTextField;

public class IntegerFieldEditor extends BasicEditor {
	public static IntegerFieldEditor newInstance() {
		return new IntegerFieldEditor();
	}
	
	private JFormattedTextField formattedField = new JFormattedTextField(Utils.getIntegerFormat());
	
	protected IntegerFieldEditor() {
		formattedField.setBackground(Color.RED);
		// On focus loss, valid text is committed and invalid text is left as typed.
		formattedField.setFocusLostBehavior(JFormattedTextField.COMMIT);
		formattedField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_ENTER) {
					// get commits the edit first, so getValue below reads the number just typed
					// rather than the previous one.
					Integer value = get();
					if(value==null) formattedField.setBackground(Color.RED);
					else {
						formattedField.setBackground(Color.GREEN);
						DataEvent event = DataEvent.newInstance();
						event.set(Editor.class, IntegerFieldEditor.this);
						event.set(Integer.class, ((Number)formattedField.getValue()).intValue());
						fireEvent(event);
					}
				}
				else formattedField.setBackground(Color.ORANGE);
			}
		});
		editorComponent = formattedField;
	}
		

	public void set(Object integer) {
		disableEvents();
		formattedField.setValue(integer);
		formattedField.setBackground(Color.GREEN);
		enableEvents();
	}

	public Integer get() {
		try {
			formattedField.commitEdit();
			return Integer.parseInt(formattedField.getText());
		}
		catch(NumberFormatException ex) {
			return null;
		} catch (ParseException ex) {
			return null;
		}

	}


	
}
