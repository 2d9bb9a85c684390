/*
 * Number editor whose on-screen component is the text field owned by a DecimalNumberDocument, so
 * all typing passes through that document's filtering. Every insertion into or removal from the
 * document fires a data event holding the parsed Number. set loads a value through the document
 * between disableEvents and enableEvents, and get parses the current text. One static focus
 * listener, shared by all instances, selects all of a field's text when it gains focus, so typing
 * replaces the old value.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.DataEvent;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DecimalNumberEditor extends BasicEditor {
    public static DecimalNumberEditor newInstance() {
        return new DecimalNumberEditor();
    }

    /**
     * Static and shared by every instance; it keeps no state of its own and acts only on the field
     * that raised the focus event.
     */
    private static FocusListener selector =
            new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    if (e.getSource() instanceof JTextField) {
                        JTextField source = (JTextField) e.getSource();
                        source.selectAll();
                    }
                }

                @Override
                public void focusLost(FocusEvent e) {
                    if (e.getSource() instanceof JTextField) {
                        JTextField source = (JTextField) e.getSource();

                        if (source.getDocument() instanceof DecimalNumberDocument) {
                            DecimalNumberDocument document = (DecimalNumberDocument) source.
                                    getDocument();
                        }
                    }
                }
            };
    private DecimalNumberDocument document;
    private JTextField field;

    protected DecimalNumberEditor() {
        this.document = DecimalNumberDocument.newInstance();
        this.field = this.document.createOwner();

        this.field.addFocusListener(selector);
        // Inserts and removals each fire an event. Typing over a selection removes and then
        // inserts, so it fires at least two events, the first with the intermediate text.
        this.document.addDocumentListener(this.documentListener);

        this.editorComponent = this.field;
    }

    @Override
    public void set(Object number) {
        // setValue removes and then inserts text, so events are disabled to keep those document
        // changes from being reported as user edits.
        this.disableEvents();
        this.document.setValue((Number) number);
        this.enableEvents();
    }

    @Override
    public Number get() {
        return this.document.getValue();
    }

    private void fireEvent() {
        DataEvent e = DataEvent.newInstance();
        e.set(Number.class, this.get());
        this.fireEvent(e);
    }

    private final DocumentListener documentListener = new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
            fireEvent();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            fireEvent();
        }

        // Attribute changes do not alter the text, so the value is unchanged and no event is
        // fired.
        @Override
        public void changedUpdate(DocumentEvent e) {
        }
    };
}
