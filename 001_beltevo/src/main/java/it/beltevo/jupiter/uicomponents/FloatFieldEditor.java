/*
 * Single-line float editor whose background acts as a status light: red when there is no valid
 * value, orange while keys are typed, green after a value is loaded or Enter commits a parseable
 * number. Only Enter fires a DataEvent, carrying this editor and the parsed Float.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.modules.basic.common.Utils;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.JFormattedTextField;

public class FloatFieldEditor
        extends BasicEditor
{

    public static FloatFieldEditor newInstance()
    {
        return new FloatFieldEditor();
    }
    private JFormattedTextField formattedField = new JFormattedTextField(Utils.getDotDecimalFormat());

    protected FloatFieldEditor()
    {
        // Starts red because the field holds no value yet.
        formattedField.setBackground(Color.RED);
		// On focus loss, valid text is committed to the field's value, but no event fires and the
		// color is not changed.
		formattedField.setFocusLostBehavior(JFormattedTextField.COMMIT);
        formattedField.addKeyListener(new KeyAdapter(){

			@Override
			public void keyPressed( KeyEvent e )
			{
				// keyPressed runs before the key's character is inserted, so Enter reads the text
				// typed so far; any other key, arrows included, only turns the field orange.
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					Float value = get();
					if (value == null)
						formattedField.setBackground(Color.RED);
					else
					{
						formattedField.setBackground(Color.GREEN);
						DataEvent event = DataEvent.newInstance();
						event.set(Editor.class,FloatFieldEditor.this);
						event.set(Float.class, value);
						fireEvent(event);
					}
				}
				else
					formattedField.setBackground(Color.ORANGE);
			}
			
		});
        editorComponent = formattedField;
    }

    @Override
    public void set(Object floatValue)
    {
        disableEvents();
        formattedField.setValue(floatValue);
        // Loading always marks the field green, without checking the value passed in.
        formattedField.setBackground(Color.GREEN);
        enableEvents();
    }

    @Override
    public Float get()
    {
        // commitEdit runs the text through the field's formatter and throws ParseException if the
        // formatter rejects it; the text is then parsed again with Float.parseFloat, so "2.5"
        // gives 2.5f. Empty text ends in null either way, and calling get also commits the field's
        // value as a side effect.
        try
        {
            formattedField.commitEdit();
            return Float.parseFloat(formattedField.getText());
        }
        catch (NumberFormatException ex)
        {
            return null;
        }
        catch (ParseException ex)
        {
            return null;
        }       
    }
}
