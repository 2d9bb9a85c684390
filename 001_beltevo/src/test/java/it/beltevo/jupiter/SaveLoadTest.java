/*
 * Builds a scene with a box, a point light, a quad and a node, and textures the box with a PNG
 * stored in the image archive. It then saves the scene to a .jup file through the toolbar's save
 * button and its file chooser. An extra box is added so the live scene differs, and the file is
 * loaded back through the load button. The test checks that the children match the saved
 * class-and-name pairs, that the box's texture still points at the stored image, and that the root
 * holds one light.
 */
package it.beltevo.jupiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.jme.scene.Spatial;
import com.jme.scene.shape.Box;
import com.jme.scene.state.LightState;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.TextureState;

import it.beltevo.jupiter.datawrappers.TextureDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.TextureStateDataWrapper;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.SceneGraphModule;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

/** A scene saved to .jup through the Save button and chooser comes back whole through Load. */
public class SaveLoadTest {

    @Test
    public void savedSceneLoadsBack() throws Exception {
        Jupiter.start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4x4 RGB image encoded as PNG is enough content, since the round trip is checked
        // by the image's uid and by the image being present, not by its pixels.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        String image = Jupiter.module(ImageArchiveModule.class).storeImage("wood", png.toByteArray()).getUid();
        for (String link : new String[] {"addBox", "addPointLight", "addQuad", "addNode"}) {
            Jupiter.link(link);
        }
        // The first Box child of the root is the one textured; the same lookup after loading finds
        // the box whose texture is checked.
        Box box = (Box) Jupiter.root().getChildren().stream().filter(s -> s instanceof Box).findFirst().get();
        TextureDataWrapper texture = TextureDataWrapper.newInstance();
        texture.setImageLocation(image);
        TextureStateDataWrapper state = TextureStateDataWrapper.newInstance();
        // The texture goes into unit 0, the unit read back with getTexture(0) after loading.
        state.setTextureDataWrapper(texture, 0);
        // The request carries the target name, the state data and the state type as named values;
        // its call body does nothing.
        Callback request = new Callback(this) {
            public void call() {
            }
        };
        request.set("name", box.getName());
        request.set("renderStateData", state);
        request.set("renderStateType", RenderState.StateType.Texture);
        Jupiter.module(SceneGraphModule.class).setElementRenderState(request);
        Jupiter.settle();
        Set<String> saved = names();

        // The chooser gets a path without an extension, and the written file is expected at that
        // path plus .jup, so the test waits on that file having content.
        File file = new File(Files.createTempDirectory("jup").toFile(), "scene");
        choose("save", file);
        File written = new File(file.getPath() + ".jup");
        Jupiter.waitFor(() -> written.length() > 0);
        // Adding a box after saving makes the live scene differ from the snapshot, so the names
        // set equals it again only once the load has replaced the scene.
        Jupiter.link("addBox");
        choose("load", written);
        // names throws a checked exception, which the condition wraps as an unchecked one.
        Jupiter.waitFor(() -> {
            try {
                return names().equals(saved);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Jupiter.settle();

        Box loaded = (Box) Jupiter.root().getChildren().stream().filter(s -> s instanceof Box).findFirst().get();
        TextureState ts = (TextureState) loaded.getRenderState(RenderState.StateType.Texture);
        assertEquals(image, ts.getTexture(0).getImageLocation());
        assertNotNull(ts.getTexture(0).getImage());
        // The root's light state is expected to hold a single light, the point light of the saved
        // scene.
        assertEquals(1, ((LightState) Jupiter.root().getRenderState(RenderState.StateType.Light)).getQuantity());
    }

    /**
     * Entries are "SimpleClassName name" strings in a TreeSet, so child order is ignored and two
     * children with the same class and name count once.
     */
    private static Set<String> names() throws Exception {
        Set<String> names = new TreeSet<>();
        for (Spatial s : Jupiter.root().getChildren()) {
            names.add(s.getClass().getSimpleName() + " " + s.getName());
        }
        return names;
    }

    /** Presses the toolbar button and picks the file in its chooser. */
    private static void choose(String icon, File file) throws Exception {
        // The button is matched by its icon's description ending in "/" + icon + ".png"; for
        // "save" that is /save.png.
        JButton b = Jupiter.find(JButton.class, c -> c.getIcon() instanceof ImageIcon
                && ((ImageIcon) c.getIcon()).getDescription().endsWith("/" + icon + ".png"));
        // invokeLater returns at once, so the test thread is not held while the click and the
        // chooser it opens run on the event thread.
        EventQueue.invokeLater(b::doClick);
        Jupiter.waitFor(() -> Jupiter.find(JFileChooser.class, c -> c.isShowing()) != null);
        // The file is selected and approved on the event thread, where Swing components are
        // handled.
        Jupiter.edt(() -> {
            JFileChooser chooser = Jupiter.find(JFileChooser.class, c -> c.isShowing());
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }
}
