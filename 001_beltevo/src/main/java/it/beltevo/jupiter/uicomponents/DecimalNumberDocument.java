/*
 * Text document that keeps its content a signed decimal number by filtering every insertion: it
 * keeps only digits, a single leading minus and a single point. When an edit empties the text or
 * leaves it ending with a point, the document pads it back to a parseable form ("0.0" or a
 * trailing "0"). createOwner makes and remembers one text field bound to this document, and the
 * document selects the padding in that field so the next keystroke overwrites it. setValue and
 * getValue convert between Number and text through double, and validate completes a partial entry.
 */
package it.beltevo.jupiter.uicomponents;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DecimalNumberDocument extends PlainDocument {
    public static DecimalNumberDocument newInstance() {
        return new DecimalNumberDocument();
    }

    /**
     * Field returned by createOwner, or null before the first call; while null, the selection
     * changes are skipped.
     */
    private JTextField owner;

    protected DecimalNumberDocument() {
    }

    /**
     * Made on the first call only, with "0.0" as its text and 5 columns; later calls return the
     * same field.
     */
    public JTextField createOwner() {
        if (this.owner == null) {
            this.owner = new JTextField(this, "0.0", 5);
        }

        return this.owner;
    }

    @Override
    public void insertString(
            int offs,
            String str,
            AttributeSet attributes) throws
            BadLocationException {
        this.writeLock();
        try {
            StringBuilder buffer = new StringBuilder();
            String text = this.getText();

            // These flags start from the existing text and are set as characters are accepted, so
            // pasting "-1.2.3" into an empty document keeps "-1.23": the second point is dropped.
            boolean negative = text.length() > 0 && text.charAt(0) == '-';
            boolean decimal = text.length() > 0 && text.indexOf('.') >= 0;
            char c;

            for (int i = 0; i < str.length(); i++) {
                c = str.charAt(i);

                // A minus is kept only when inserting at offset 0 and no minus is present or
                // already accepted.
                if (c == '-') {
                    if (offs == 0 && !negative) {
                        buffer.append(c);
                        negative = true;
                    }
                } else if (c == '.') {
                    if (!decimal) {
                        buffer.append(c);
                        decimal = true;
                    }
                } else if (c >= '0' && c <= '9' && !(offs == 0 && text.startsWith("-"))) {
                    buffer.append(c);
                }
            }

            if (buffer.length() > 0) {
                super.insertString(offs, buffer.toString(), attributes);
            }
        } finally {
            this.writeUnlock();
        }

        // Runs after the lock is released. A text ending in a point gets a "0" appended and
        // selected: typing "." after "12" gives "12.0" with the last "0" selected, ready to be
        // typed over.
        String text = this.getText();

        if (text.endsWith(".")) {
            super.insertString(this.getLength(), "0", attributes);

            if (this.owner != null) {
                this.owner.setSelectionStart(this.getLength() - 1);
                this.owner.setSelectionEnd(this.getLength());
            }
        }
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        this.writeLock();
        try {
            super.remove(offs, len);
        } finally {
            this.writeUnlock();
        }
        // If the removal left the document empty, "0.0" is put back and selected from the removal
        // offset to the end. Deleting all of "7" gives "0.0" with characters 0 to 3 selected.
        if (this.getLength() == 0) {
            this.writeLock();
            try {
                super.insertString(0, "0.0", null);
            } finally {
                this.writeUnlock();
            }
            if (this.owner != null) {
                this.owner.setSelectionStart(offs);
                this.owner.setSelectionEnd(this.getLength());
            }
        }
    }

    @Override
    public void replace(int offset, int length, String text,
            AttributeSet attrs) throws BadLocationException {
        // Calls the superclass remove, so this class's remove does not refill "0.0" before the new
        // text goes in.
        super.remove(offset, length);
        String content = this.getText();

        // The whole text was replaced by one character, as when typing over a full selection. "-"
        // becomes "-0.0" with "0.0" selected from index 1, "." becomes "0.0" with the final "0"
        // selected from index 2, and a digit goes in as is with no selection change.
        if (this.getLength() == 0 && text.length() == 1) {
            int start = 0;
            if (text.length() == 0) {
                text = "0.0";
                start = 0;
            } else if (text.charAt(0) == '-') {
                text = "-0.0";
                start = 1;
            } else if (text.charAt(0) == '.') {
                text = "0.0";
                start = 2;
            } else {
                start = -1;
            }
            this.insertString(offset, text, attrs);
            if (this.owner != null && start != -1) {
                this.owner.setSelectionStart(start);
                this.owner.setSelectionEnd(this.getLength());
            }
        } else if (content.length() == 1 && content.charAt(0) == '-' && text.startsWith(".")) {
            text = "0" + text;
            this.insertString(offset, text, attrs);
        } else {
            this.insertString(offset, text, attrs);
        }
    }

    private String getText() throws BadLocationException {
        return this.getText(0, this.getLength());
    }

    /**
     * Completes a partial entry through the superclass insertString, so no filtering applies. An
     * empty document becomes "0.0", "-" becomes "-0.0", and a trailing point gets a "0" appended.
     */
    public void validate() {
        try {
            if (this.getLength() == 0) {
                super.insertString(0, "0.0", null);
            } else {
                String text = this.getText();

                if (text.length() == 1 && text.charAt(0) == '-') {
                    super.insertString(1, "0.0", null);
                } else if (text.endsWith(".")) {
                    super.insertString(text.length(), "0", null);
                }
            }
        } catch (BadLocationException ex) {
            // Every offset used here lies within 0..getLength(), so this exception is not
            // expected; it is printed and rethrown unchecked.
            ex.printStackTrace();
            throw new RuntimeException("Well, i wasn't expecting this one. " +
                    "Bug, bug, bug.");
        }
    }

    public void setValue(Number value) {
        try {
            // Replaces the whole text with the value's double form, bypassing both the insert
            // filter and the "0.0" refill in remove; an Integer 3 becomes "3.0".
            super.remove(0, this.getLength());
            super.insertString(0, String.valueOf(value.
                    doubleValue()), null);
        } catch (BadLocationException ex) {
            ex.printStackTrace();
            throw new RuntimeException("Well, i wasn't expecting this one. " +
                    "Bug, bug, bug.");
        }
    }

    public Number getValue() {
        try {
            // An empty document reads as 0 instead of failing to parse.
            return this.getLength() == 0 ? new Double(0) :
                    Double.parseDouble(this.getText());
        } catch (NumberFormatException ex) {
            // A partial entry such as "-" or "." reads as 0, as validate() would complete it.
            return new Double(0);
        } catch (BadLocationException ex) {
            ex.printStackTrace();
            throw new RuntimeException("Well, i wasn't expecting this one. " +
                    "Bug, bug, bug.");
        }
    }
}
