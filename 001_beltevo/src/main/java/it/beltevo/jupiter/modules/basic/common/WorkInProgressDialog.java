/*
 * Shows a message and an indeterminate progress bar in a modal dialog, centred over a parent
 * frame, until dispose is called.
 */
package it.beltevo.jupiter.modules.basic.common;

import it.beltevo.jupiter.uicomponents.GridBagPanel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class WorkInProgressDialog {

    public static WorkInProgressDialog newInstance(Frame parent) {
        return new WorkInProgressDialog(parent);
    }
    
    private final Frame parent;
    private final JDialog dialog;
    private final JLabel label;

    protected WorkInProgressDialog(Frame parent) {
        this.parent = parent;
        this.dialog = new JDialog(parent, "Work in progress", Dialog.ModalityType.APPLICATION_MODAL);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        GridBagPanel contentPane = new GridBagPanel();
        contentPane.insets(10,10,10,10);
        contentPane.cell(0,0).add(label = new JLabel());
        contentPane.cell(0,1).add(bar);
        dialog.add(contentPane.getComponent());
        // The window's close button does nothing, so only dispose removes the dialog.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    public void show(String text) {
        label.setText(text);
        dialog.pack();
        Point p = parent.getLocationOnScreen();
        Dimension ps = parent.getSize();
        Dimension ds = dialog.getSize();
        // A parent at (100, 100) sized 800x600 with a 200x80 dialog puts the dialog at (400, 360).
        p.x += (ps.width - ds.width) / 2;
        p.y += (ps.height - ds.height) / 2;
        dialog.setLocation(p.x, p.y);
        // The dialog is application-modal, so this call blocks its caller until dispose runs,
        // which therefore has to come from other code, such as another thread or an event handler.
        dialog.setVisible(true);
    }

    public void dispose() {
        dialog.dispose();
    }
}
