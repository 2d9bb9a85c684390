/*
 * Edits a single string in a text field and commits it when Enter is pressed. The field's
 * background shows its state: red when empty or rejected, orange while typing, green after a
 * commit or a load.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.DataEvent;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class StringFieldEditor extends BasicEditor{
	public static StringFieldEditor newInstance(){
		return new StringFieldEditor();
	}
	
	private JTextField textField;
	protected StringFieldEditor(){
		textField = new JTextField();
		textField.setBackground(Color.RED);
		// Any key other than Enter turns the field orange. Enter on empty text turns it red and
		// fires nothing. Enter on non-empty text turns it green and fires an event carrying this
		// editor and the string.
		textField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER){
					String value = get();
					if (value==null)
						textField.setBackground(Color.RED);
					else{
						textField.setBackground(Color.GREEN);
						DataEvent event = DataEvent.newInstance();
						event.set(Editor.class, StringFieldEditor.this);
						event.set(String.class, value);
						fireEvent(event);
					}
				}else
					textField.setBackground(Color.ORANGE);
			};
		});
		editorComponent = textField;
	}
	
	@Override
	public void set(Object value) {
		disableEvents();
		textField.setText((String)value);
		textField.setBackground(Color.GREEN);
		enableEvents();
	}

	/**
	 * Empty text is returned as null, so this method never returns "".
	 */
	@Override
	public String get() {
		String value = textField.getText();
		return value.length()==0?null:value;
	}

	
}
