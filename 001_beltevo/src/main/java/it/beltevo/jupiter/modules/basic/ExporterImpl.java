package it.beltevo.jupiter.modules.basic;

import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.export.binary.BinaryImporter;
import com.jme.util.shader.uniformtypes.ShaderVariableInt;

import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.icons.Icons;
import it.beltevo.jupiter.modules.Exporter;
import it.beltevo.jupiter.modules.GLSLShaderArchive;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.ScriptManagerModule;
import it.beltevo.jupiter.modules.ToolBarModule;
import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderData;
import it.beltevo.jupiter.script.RenderPassNode;
import it.beltevo.jupiter.script.ScriptNode;
import it.beltevo.jupiter.spatials.SpatialInfo;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Exports the scene as one archive for a jME game's class path: "scene.jme", the scene in binary
 * form with a ScriptNode and a RenderPassNode attached to its root, the installed scripts' class
 * files listed in "scriptlist.txt", and the shader sources as "shaders/&lt;shaderid&gt;.vert|.frag".
 */
public class ExporterImpl extends DefaultModule implements Exporter {

    private JButton exportButton;

    @Override
    public void startModule() {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                exportButton = new JButton(Icons.JME_EXPORT);
                exportButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        exportButtonActionPerformed();
                    }
                });
                getModule(ToolBarModule.class).installButtons(exportButton);
            }
        });
    }

    private void exportButtonActionPerformed() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Export for jME");
        if (chooser.showSaveDialog(JOptionPane.getFrameForComponent(exportButton)) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        final File file = chooser.getSelectedFile();
        // The scene comes as IOModuleImpl gets it for saving, in "data"; the call runs on the
        // render thread.
        getModule(SceneGraphModule.class).saveData(new Callback(this) {

            @Override
            public void call() {
                try {
                    export(file, (ByteBuffer) get("data"));
                } catch (final IOException ex) {
                    ex.printStackTrace();
                    EventQueue.invokeLater(new Runnable() {

                        public void run() {
                            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(exportButton),
                                    "Export failed: " + ex.getMessage(), "Export for jME",
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    });
                }
            }
        });
    }

    /**
     * The saved scene is read back as a copy, so the nodes are attached to the copy and the live
     * scene is left untouched.
     */
    private void export(File file, ByteBuffer data) throws IOException {
        Node root = (Node) BinaryImporter.getInstance().load(data.array());
        root.attachChild(new ScriptNode());
        root.attachChild(new RenderPassNode());
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        try {
            exportShaders(root, out, new HashSet<String>());
            ByteArrayOutputStream scene = new ByteArrayOutputStream();
            BinaryExporter.getInstance().save(root, scene);
            write(out, "scene.jme", scene.toByteArray());
            ScriptManagerModule scripts = getModule(ScriptManagerModule.class);
            StringBuilder list = new StringBuilder();
            for (String id : scripts.getInstalledScripts()) {
                // A script's id is its class name.
                write(out, id + ".class", scripts.getScriptClassData(id));
                list.append(id).append('\n');
            }
            write(out, "scriptlist.txt", list.toString().getBytes());
        } finally {
            out.close();
        }
    }

    /**
     * RenderPassNode loads the programs of a spatial whose user data "shaderid" is a
     * ShaderVariableInt named after the shader and finds both its programs, so each spatial whose
     * info names a shader holding both gets one, and each such shader is written once.
     */
    private void exportShaders(Spatial s, ZipOutputStream out, Set<String> written) throws IOException {
        SpatialInfo info = (SpatialInfo) s.getUserData("info");
        String id = (info == null) ? null : info.getString("shaderid");
        GLSLShaderData shader = (id == null) ? null : getModule(GLSLShaderArchive.class).loadData(id);
        if (shader != null && shader.getVertexProgram() != null && shader.getFragmentProgram() != null) {
            ShaderVariableInt shaderId = new ShaderVariableInt();
            shaderId.name = id;
            s.setUserData("shaderid", shaderId);
            if (written.add(id)) {
                write(out, "shaders/" + id + ".vert", shader.getVertexProgram().getBytes());
                write(out, "shaders/" + id + ".frag", shader.getFragmentProgram().getBytes());
            }
        }
        if (s instanceof Node && ((Node) s).getQuantity() != 0) {
            for (Spatial child : ((Node) s).getChildren()) {
                exportShaders(child, out, written);
            }
        }
    }

    private void write(ZipOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }
}
