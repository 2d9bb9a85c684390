package it.beltevo.jupiter.uicomponents;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document accepting only integer text; the field from createOwner selects all on focus, so typing
 * replaces the value.
 */
public class IntegerDocument extends PlainDocument {

	public static IntegerDocument newInstance() {
		return new IntegerDocument();
	}
	
	private JTextField owner;
	
	protected IntegerDocument() {
	}
	
	public JTextField createOwner() {
		if(owner == null) {
			owner = new JTextField(this,"0",5);
			owner.addFocusListener(focusListener);
		}
		return owner;
	}
	
	// Keeps only digits not placed before a leading minus, plus a minus sign typed at the start of a non-negative value
	public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {
		StringBuilder buffer = new StringBuilder();
		String text = getText(0, getLength());
		// True on empty text too, so a minus is kept at offset 0 when the text doesn't already
		// start with one, also when replace has just emptied it.
		boolean positive = text.length()==0 || text.charAt(0)!='-';
		
		
		for (int i=0; i<str.length(); i++) {
			char c = str.charAt(i);
			if (c >= '0' && c <= '9' && !(offs==0 && text.startsWith("-")))
				buffer.append(c);
			else if (c == '-' && offs==0 && positive)
				buffer.append(c);
		}
		super.insertString(offs, buffer.toString(), a);
	}
	
	// Inserts the new text before the zero refill of remove is applied, so a replaced value is not kept
	public void replace(int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException {
		writeLock();
		try {
			super.remove(offset, length);
			if (text != null && text.length() > 0)
				insertString(offset, text, attrs);
			remove(0, 0);
		}
		finally {
			writeUnlock();
		}
	}
	
	// Never leaves the text empty or a lone minus sign: a selected "0" is put in its place
	public void remove(int offs, int len) throws BadLocationException {
		writeLock();
		super.remove(offs, len);
		writeUnlock();
		if(getLength() == 0) {
			writeLock();
			super.insertString(0, "0", null);
			writeUnlock();
			if(owner!=null) {
				// Selecting the placeholder zero lets the next typed digit replace it.
				owner.setSelectionStart(0);
				owner.setSelectionEnd(1);				
			}
		}
		else if (getLength()==1  && getText(0,1).charAt(0)=='-') {
			writeLock();
			super.insertString(1, "0", null);
			writeUnlock();
			if(owner!=null) {
				owner.setSelectionStart(1);
				owner.setSelectionEnd(2);				
			}
		}
		
	}
	
	/**
	 * Empty text and a lone minus read as 0; text beyond the int range makes parseInt throw
	 * NumberFormatException.
	 */
	public Integer getValue() {
		try {
			String text = getText(0,getLength());
			return text.length()==0?0 :
				(text.length()==1 && text.charAt(0)=='-')?0:
					Integer.parseInt(text);
		}
		catch(BadLocationException ex) {
			ex.printStackTrace();
			throw new RuntimeException("unexpected, bug bug bug");
		}
	}
	
	public void setValue(Integer value) {
		try {
			writeLock();
			super.remove(0, getLength());
			// Calls the superclass directly, so the digit filter and the zero refill in remove
			// don't apply here.
			super.insertString(0, String.valueOf(value), null);
		}
		catch(BadLocationException ex) {
			ex.printStackTrace();
			throw new RuntimeException("unexpected, bug bug bug");
		}
		finally{
			writeUnlock();
		}
	}
	
	private final FocusListener focusListener = new FocusListener() {

		public void focusGained(FocusEvent e) {
			if(owner != null) {
				owner.setSelectionStart(0);
				owner.setSelectionEnd(getLength());
			}
		}

		public void focusLost(FocusEvent e) {
			
		}
		
		
	};
	
}
