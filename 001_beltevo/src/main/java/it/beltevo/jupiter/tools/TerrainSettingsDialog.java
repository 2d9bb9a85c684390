/*
 * Shows a modal dialog with four spinners for a new terrain's block size, terrain size, mask
 * texture size and mask scale. On "Create Terrain" it normalizes the values and hands them to an
 * Accept callback. Terrain size and mask size are rounded down to allowed sizes before being
 * stored in the callback's slots, and Cancel only closes the dialog.
 */
package it.beltevo.jupiter.tools;

import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.modules.basic.common.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class TerrainSettingsDialog {

    /**
     * Stores the four settings in numbered Callback slots: 0 map size, 1 block size, 2 mask size,
     * 3 splat scale. Its no-argument call unpacks them into the abstract four-argument call that
     * subclasses implement.
     */
    public static abstract class Accept extends Callback {

        public Accept() {
            super("Undefined");
        }

        private void setMapSize(int mapSize) {
            set(0, mapSize);
        }

        private void setBlockSize(int blockSize) {
            set(1, blockSize);
        }

        private void setMaskSize(int maskSize) {
            set(2, maskSize);
        }

        private void setSplatScale(float scale) {
            set(3, scale);
        }

        private float getSplatScale() {
            return (Float)get(3);
        }

        public int getBlockSize() {
            return (Integer)get(1);
        }

        public int getMapSize() {
            return (Integer)get(0);
        }

        public int getMaskSize() {
            return (Integer)get(2);
        }

        /**
         * The getters cast the slots to Integer and Float, so all four must be filled, as the OK
         * handler does, before this runs.
         */
        public void call(){
            call(getBlockSize(), getMapSize(), getMaskSize(), getSplatScale());
        }

        public abstract void call(int blocksize, int mapsize, int masksize, float splatScale);

    }

    /**
     * Arguments are initial value, minimum, no maximum and step size. For example, block size
     * starts at 10, cannot go below 10 and moves in tens.
     */
    private final SpinnerNumberModel blockSize=new SpinnerNumberModel(10, 10, null, 10);
    private final SpinnerNumberModel mapSize=new SpinnerNumberModel(127, 0, null, 1);
    private final SpinnerNumberModel maskSize=new SpinnerNumberModel(32, 32, null,1);
    private final SpinnerNumberModel splatScale=new SpinnerNumberModel(60, 1, null,10);

    public void show(Frame parent, final Accept onAccept) {
        final JDialog dialog=new JDialog(parent, Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setTitle("New Terrain");
        JButton ok=new JButton("Create Terrain");
        JButton cancel=new JButton("Cancel");
        JSpinner blockSpinner=new JSpinner(blockSize);
        JSpinner mapSpinner=new JSpinner(mapSize);
        JSpinner maskSpinner=new JSpinner(maskSize);
        JSpinner splatScaleSpinner=new JSpinner(splatScale);
        JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(ok);
        buttonPanel.add(cancel);
        JPanel spinnerPanel=new JPanel(new GridLayout(4,1));
        spinnerPanel.add(Utils.wrap(blockSpinner, "Block Size"));
        spinnerPanel.add(Utils.wrap(mapSpinner, "Terrain Size"));
        spinnerPanel.add(Utils.wrap(maskSpinner, "Mask Texture Size"));
        spinnerPanel.add(Utils.wrap(splatScaleSpinner, "Mask Scale"));
        dialog.add(buttonPanel, BorderLayout.SOUTH);
        dialog.add(spinnerPanel, BorderLayout.CENTER);
        // The Accept setters are private but reachable here because both classes are nested in the
        // same top-level class. The dialog is disposed before the callback runs.
        ok.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                onAccept.setBlockSize(getBlockSize());
                onAccept.setMapSize(getMapSize());
                onAccept.setMaskSize(getMaskSize());
                onAccept.setSplatScale(getSplatScale());
                dialog.dispose();
                onAccept.call();
            }
        });
        cancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        dialog.pack();
        Utils.center(dialog, parent);
        dialog.setVisible(true);
    }

    private float getSplatScale() {
        return splatScale.getNumber().floatValue();
    }

    // Rounds down to a power of two
    private int getMaskSize() {
        // Walks the powers of two until one reaches the value. For example, 40 passes 32 and stops
        // at 64, returning 32, while 64 returns itself. The spinner minimum of 32 keeps the value
        // positive.
        int value=maskSize.getNumber().intValue();
        for (int i=0; i<1000; i++) {
            int x=(int)Math.pow(2, i);
            if (x==value) return value;
            if (x>value) return (int)Math.pow(2, i-1);
        }
        throw new IllegalArgumentException("Illegal mask size:"+value);
    }

    // Rounds down to a power of two plus one
    private int getMapSize() {
         // Same walk over 2^i+1. For example, 127 passes 65 and stops at 129, returning 65, while
         // 129 returns itself. A value of 0 or 1 meets 2 at i=0 and returns (int)1.5, which is 1.
         int value=mapSize.getNumber().intValue();
         for (int i=0; i<1000; i++) {
             int x=(int)(Math.pow(2, i)+1);
             if (x==value) return value;
             if (x>value) return (int)(Math.pow(2, i-1)+1);
         }
         return 0;
    }

    private int getBlockSize() {
        return blockSize.getNumber().intValue();
    }

}
