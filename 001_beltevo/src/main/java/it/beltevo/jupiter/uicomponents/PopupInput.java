/*
 * Pops up a one-line text field with an Ok button and passes the typed text to a Callback.
 * Pressing Enter in the field and clicking Ok run the same listener, which stores the text under
 * "input", hides the popup and then calls the callback. Both popup methods clear the field before
 * showing it and ask for focus afterwards.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.ds.Callback;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class PopupInput {

    public static PopupInput newInstance(String title, Callback callback) {
        return new PopupInput(title, callback);
    }

    private JTextField inputField = new JTextField(15);
    private JPopupMenu popup = new JPopupMenu();
    private JButton accept = new JButton("Ok");

    protected PopupInput(String title, final Callback listener) {
        Font f = accept.getFont();
        // Shrinks the button font to 80 percent, for example from 12 to 9.6 points, so "Ok" fits
        // the 32 by 24 button.
        f = f.deriveFont(f.getSize() * 80f / 100f);
        accept.setFont(f);
        accept.setPreferredSize(new Dimension(32, 24));
        JPanel p = new JPanel(new BorderLayout(4, 4));
        p.add(inputField);
        p.add(accept, BorderLayout.EAST);
        popup.add(p);

        ActionListener ali = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The text is stored before call, so the callback can read "input". The popup is
                // already hidden when the callback runs.
                listener.set("input", inputField.getText());
                popup.setVisible(false);
                listener.call();
            }
        };

        accept.addActionListener(ali);
        inputField.addActionListener(ali);

        if (title != null) {
            p.setBorder(new TitledBorder(title));
        }
    }

    public void popup(Component parent, int x, int y) {
        inputField.setText("");
        popup.show(parent, x, y);
        // Focus is requested after show because requestFocusInWindow cannot succeed while the
        // field is not yet displayable.
        inputField.requestFocusInWindow();
    }

    public void popup(Component parent, Point p) {
        inputField.setText("");
        popup.show(parent, p.x, p.y);
        inputField.requestFocusInWindow();
    }
}
