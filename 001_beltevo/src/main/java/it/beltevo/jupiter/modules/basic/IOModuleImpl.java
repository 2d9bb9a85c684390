/*
 * Adds load and save toolbar buttons that move a whole scene between a ".jup" file and the scene
 * graph module as one byte buffer. initializeModule builds the file chooser on the event thread
 * and startModule installs the buttons there, so the chooser must exist before either button is
 * clicked. Saving asks SceneGraphModule for data through a Callback whose call() writes the buffer
 * to disk on a new thread. Loading reads the whole file into a buffer on a new thread, resets the
 * tools, then hands a LoadData to SceneGraphModule. The chooser and both buttons are shared by the
 * two paths.
 */
package it.beltevo.jupiter.modules.basic;

import it.beltevo.jupiter.comm.LoadData;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.IOModule;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.ToolBarModule;
import it.beltevo.jupiter.modules.ToolManagerModule;
import it.beltevo.jupiter.modules.UtilitiesModule;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class IOModuleImpl extends DefaultModule implements IOModule {

    /**
     * Delegates to the private methods below, so the chooser lists only directories and ".jup"
     * files.
     */
    private FileFilter jmeFilter = new FileFilter() {

        @Override
        public boolean accept(File file) {
            return fileFilterAccept(file);
        }

        @Override
        public String getDescription() {
            return fileFilterDescription();
        }
    };

    private JFileChooser fileChooser;

    private JButton loadButton, saveButton;

    @Override
    public void initializeModule() {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                fileChooser = new JFileChooser();
                fileChooser.addChoosableFileFilter(jmeFilter);
                // With the accept-all filter off, the Jupiter filter is the only choice in the
                // chooser.
                fileChooser.setAcceptAllFileFilterUsed(false);
            }
        });
    }

    @Override
    public void startModule() {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                installControls();
            }
        });
    }

    private String fileFilterDescription() {
        return "Jupiter File";
    }

    /**
     * Directories must pass so the user can still browse into them. The name is lower-cased first,
     * so "Scene.JUP" is accepted.
     */
    private boolean fileFilterAccept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        return name.endsWith(".jup");
    }

    private void installControls() {
        UtilitiesModule utils = getModule(UtilitiesModule.class);

        saveButton = new JButton(utils.loadPNGIcon("save"));
        loadButton = new JButton(utils.loadPNGIcon("load"));

        saveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveButtonActionPerformed(e);
            }
        });

        loadButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                loadButtonActionPerformed(e);
            }
        });

        getModule(ToolBarModule.class).installButtons(
                loadButton,
                saveButton);
    }

    private void saveButtonActionPerformed(ActionEvent e) {
        fileChooser.setDialogTitle("Save Jupiter Document");
        // The frame is only used as the parent of the dialogs below.
        Frame frame = JOptionPane.getFrameForComponent(loadButton);
        int returnVal = fileChooser.showSaveDialog(frame);

        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File selectedFile = fileChooser.getSelectedFile();
        String extension = ".jup";
        // The extension is appended only when missing, ignoring case: "scene" becomes "scene.jup",
        // while "scene.JUP" is kept as is.
        if (!selectedFile.getName().toLowerCase().endsWith(extension)) {
            selectedFile = new File(selectedFile.getPath() + extension);
        }

        // The overwrite check runs after the extension is appended, so it tests the path that will
        // actually be written.
        if (selectedFile.exists()) {
            int response = JOptionPane.showConfirmDialog(frame,
                    selectedFile.getName() + " exists, Overwrite it?",
                    "Confirm", JOptionPane.YES_NO_OPTION);
            if (response != JOptionPane.YES_OPTION) {
                return;
            }
        }

        // The target goes in under "file". call() passes this same callback to saveData, which
        // reads the buffer from the "data" key, so "data" must be set before call() runs.
        Callback callback = new Callback(this) {

            @Override
            public void call() {
                saveData(this);
            }
        };

        callback.set("file", selectedFile);
        getModule(SceneGraphModule.class).saveData(callback);
    }

    private void loadButtonActionPerformed(ActionEvent e) {
        fileChooser.setDialogTitle("Load Jupiter Document");
        Frame frame = JOptionPane.getFrameForComponent(saveButton);
        int returnVal = fileChooser.showOpenDialog(frame);

        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File selectedFile = fileChooser.getSelectedFile();

        String extension = ".jup";

        // The name check alone lets through missing paths and directories named "*.jup", which is
        // why the existence check follows.
        if (!selectedFile.getName().toLowerCase().endsWith(extension)) {
            JOptionPane.showMessageDialog(frame,
                    "Selected file is not a Jupiter Document",
                    "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (!selectedFile.exists() || selectedFile.isDirectory()) {
            JOptionPane.showMessageDialog(frame,
                    "Selected file is not a Jupiter Document",
                    "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        loadData(selectedFile);
    }

    /**
     * Reading happens on a new thread so the event thread is not blocked by file I/O.
     */
    private void loadData(final File file) {
        new Thread(new Runnable() {

            public void run() {
                FileChannel fc = null;
                ByteBuffer buffer = null;
                try {
                    fc = new FileInputStream(file).getChannel();
                    // The whole file goes into one heap buffer sized to its length. The loop is
                    // needed because a single read may fill only part of the buffer.
                    int filesize = (int) fc.size();
                    buffer = ByteBuffer.allocate(filesize);
                    while (buffer.hasRemaining()) {
                        fc.read(buffer);
                    }
                    // flip sets the limit to the bytes read and the position to zero, so the
                    // consumer reads from the start.
                    buffer.flip();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    buffer = null;
                } finally {
                    if (fc != null) {
                        try {
                            fc.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // The buffer is null only when opening, sizing or reading the file failed. In that
                // case nothing is loaded.
                if (buffer != null) {
                    // The LoadData names this module as its source and carries the filled buffer.
                    LoadData loadData = new LoadData(IOModuleImpl.this, buffer);
                    // Tools are reset before the scene graph receives the new data.
                    getModule(ToolManagerModule.class).resetTools();
                    getModule(SceneGraphModule.class).loadData(loadData);
                }
            }
        }).start();
    }

    /**
     * Writing happens on a new thread. rewind moves the position back to zero and keeps the limit,
     * so exactly the bytes up to the limit are written, whatever position the producer left.
     */
    private void saveData(final Callback callback) {
        new Thread(new Runnable() {

            public void run() {
                File file = (File) callback.get("file");
                ByteBuffer buffer = (ByteBuffer) callback.get("data");
                buffer.rewind();
                FileChannel fc = null;
                try {
                    // FileOutputStream truncates an existing file, which matches the overwrite the
                    // user confirmed.
                    fc = new FileOutputStream(file).getChannel();
                    while (buffer.hasRemaining()) {
                        fc.write(buffer);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // The error dialog is queued onto the event thread because this code runs on
                    // the worker thread.
                    EventQueue.invokeLater(new Runnable() {

                        public void run() {
                            JOptionPane.showMessageDialog(
                                    JOptionPane.getFrameForComponent(saveButton),
                                    "Could not save " + file.getName(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    });
                } finally {
                    if (fc != null) {
                        try {
                            fc.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }
}
