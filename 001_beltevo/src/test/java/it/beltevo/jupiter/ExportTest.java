package it.beltevo.jupiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jme.scene.Node;
import com.jme.scene.state.RenderState;
import com.jme.util.export.binary.BinaryImporter;

import it.beltevo.jupiter.datawrappers.renderstates.GLSLShaderObjectsStateDataWrapper;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.icons.Icons;
import it.beltevo.jupiter.modules.DatabaseModule;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.ScriptManagerModule;
import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderData;
import it.beltevo.jupiter.modules.basic.scriptmanager.ScriptData;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

/**
 * Exports a scene with a shader and an installed script, then does a game's part with the archive
 * on its class path (see play, the example of loading an exported scene).
 */
public class ExportTest {

    @Test
    public void exportedSceneRunsInAGame() throws Exception {
        Jupiter.start();
        // Two boxes with a shader of the GLSL archive, applied as the box's render-state editor does; the
        // second shader holds a vertex program only and is left out of the archive.
        for (String uid : new String[] {"exporttest", "vertexonly"}) {
            Jupiter.link("addBox");
            String box = Jupiter.engine(() -> Jupiter.root().getChild(Jupiter.root().getQuantity() - 1).getName());
            GLSLShaderData shader = new GLSLShaderData();
            shader.setUid(uid);
            shader.setVertexProgram("void main() { gl_Position = ftransform(); }");
            shader.setFragmentProgram(uid.equals("exporttest") ? "void main() { gl_FragColor = vec4(1.0); }" : null);
            Jupiter.module(DatabaseModule.class).store("glslshaders", shader, shader.getUid());
            GLSLShaderObjectsStateDataWrapper state = GLSLShaderObjectsStateDataWrapper.newInstance();
            state.setShaderId(shader.getUid());
            state.setVertexShader(shader.getVertexProgram());
            state.setFragmentShader(shader.getFragmentProgram());
            Callback request = new Callback(ExportTest.class) {
                public void call() {
                }
            };
            request.set("name", box);
            request.set("renderStateData", state);
            request.set("renderStateType", RenderState.StateType.GLSLShaderObjects);
            Jupiter.module(SceneGraphModule.class).setElementRenderState(request);
        }

        // A new script whose initialize renames the scene root: written, compiled and installed.
        ScriptManagerModule scripts = Jupiter.module(ScriptManagerModule.class);
        Method create = scripts.getClass().getDeclaredMethod("createNewScript", String.class);
        create.setAccessible(true);
        Jupiter.tab("Script Archive");
        Jupiter.edt(() -> {
            try {
                create.invoke(scripts, "Rename");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            JLabel section = Jupiter.find(JLabel.class, l -> " On initialize (with bindings as Bindings)".equals(l.getText()));
            ((JTextPane) section.getParent().getComponent(1)).setText("bindings.getSceneRoot().setName(\"played\");");
        });
        Jupiter.press("Compile and save");
        Field current = scripts.getClass().getDeclaredField("currentScript");
        current.setAccessible(true);
        scripts.setInstalledScripts(List.of(((ScriptData) current.get(scripts)).getId()));
        Jupiter.settle();

        File archive = File.createTempFile("export", ".jar");
        archive.delete();
        archive.deleteOnExit();
        EventQueue.invokeLater(() -> Jupiter.find(JButton.class, b -> b.getIcon() == Icons.JME_EXPORT).doClick());
        Jupiter.waitFor(() -> Jupiter.find(JFileChooser.class, c -> c.isShowing()) != null);
        Jupiter.edt(() -> {
            JFileChooser chooser = Jupiter.find(JFileChooser.class, c -> c.isShowing());
            chooser.setSelectedFile(archive);
            chooser.approveSelection();
        });
        Jupiter.waitFor(archive::exists);
        Jupiter.settle();
        try (ZipFile zip = new ZipFile(archive)) {
            assertNotNull(zip.getEntry("shaders/exporttest.frag"));
            assertNull(zip.getEntry("shaders/vertexonly.vert"));
        }

        ArrayList<URL> classPath = new ArrayList<>(List.of(archive.toURI().toURL()));
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classPath.add(new File(entry).toURI().toURL());
        }
        try (URLClassLoader game = new URLClassLoader(classPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            assertEquals("played", game.loadClass(ExportTest.class.getName()).getMethod("play").invoke(null));
        }
    }

    /**
     * A game's part, run with the exported archive on the class path: loads the scene, puts it under the
     * game's root (RenderPassNode needs a parent above the scene) and updates it once, which loads the
     * shaders and starts the scripts. Returns the name of the scene root.
     */
    public static String play() throws Exception {
        Node scene = (Node) BinaryImporter.getInstance().load(ExportTest.class.getResourceAsStream("/scene.jme"));
        Node rootNode = new Node("game");
        rootNode.attachChild(scene);
        rootNode.updateGeometricState(0, true);
        return scene.getName();
    }
}
