/*
 * Drives four editors through their toolbar buttons, panels and mouse events on the 3D canvas, and
 * checks the results in the engine's scene graph. The tests run in the order of their @Order
 * values and share the running application: the terrain the first test creates is the one the
 * grass and tree tests read through terrain(). Most scene lookups go through find, a depth-first
 * search of the graph, inside Jupiter.engine; Swing actions go through Jupiter.edt and then a
 * settle. screen turns a world point into canvas coordinates and mouse dispatches an event there,
 * so most gestures start from a world position.
 */
package it.beltevo.jupiter.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.PassNode;
import com.jme.scene.Skybox;
import com.jme.scene.Spatial;
import com.jme.system.DisplaySystem;
import com.jmex.terrain.TerrainPage;

import it.beltevo.jupiter.Jupiter;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveTransferable;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Terrain editor, skybox editor, grass painter and tree builder, used from the toolbar as a user does. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class WorldToolsTest {

    /**
     * Must run first: it creates the terrain that the grass and tree tests take from terrain().
     */
    @Test
    @Order(1)
    public void terrainEditorSculptsAndPaints() throws Exception {
        Jupiter.start();
        ImageArchiveImage rock = image("rock");
        tool("Create and modify terrain geometry");
        // The terrain button opens a "New Terrain" dialog before the editor panel appears.
        JDialog settings = showing(JDialog.class, d -> "New Terrain".equals(d.getTitle()));
        spin(settings, "Terrain Size", 100);
        spin(settings, "Mask Texture Size", 100);
        JButton create = Jupiter.find(settings, JButton.class, b -> "Create Terrain".equals(b.getText()));
        // The click is queued with invokeLater and not waited on; the test then polls for the
        // editor panel and for no dialog showing.
        java.awt.EventQueue.invokeLater(create::doClick);
        JComponent panel = showing(JComponent.class, c -> "Terrain Editor".equals(c.getName()));
        Jupiter.waitFor(() -> Jupiter.find(JDialog.class, d -> d.isShowing()) == null);
        TerrainPage page = terrain();
        // A size of 100 is expected to give a page of 65, which is 2^6 + 1.
        assertEquals(65, page.getSize());

        // the peak and each of the eight brushes raise the ground under the arrow the user drags up
        List<AbstractButton> shapes = shapes(panel);
        // Nine toggle buttons without a tooltip: the peak and the eight brushes.
        assertEquals(9, shapes.size());
        for (int i = 0; i < shapes.size(); i++) {
            Jupiter.edt(shapes.get(i)::doClick);
            // Shape i is aimed at x = -4.5 + i, so the nine shapes work on spots one unit apart,
            // from -4.5 to 3.5, along z = -12.5.
            Vector3f arrow = aim(page, -4.5f + i, -12.5f);
            float before = page.getHeight(arrow);
            dragUp(arrow);
            assertTrue(page.getHeight(arrow) > before, "shape " + i);
        }

        // an archive image dropped on the panel becomes a layer; left button paints it, right button erases
        Jupiter.drop(Jupiter.find(panel, JPanel.class, c -> c.getDropTarget() != null), new Point(5, 5),
                ImageArchiveTransferable.newInstance(rock));
        // The layer button is the panel's only button found with a tooltip; the shape buttons have
        // none.
        AbstractButton layer = Jupiter.find(panel, AbstractButton.class, b -> b.getToolTipText() != null);
        Jupiter.edt(layer::doClick);
        Point spot = screen(new Vector3f(3, 0, -10));
        ByteBuffer mask = mask(rock);
        // A mask size of 100 is expected to give 64 by 64 texels of 4 bytes each: 64 * 64 * 4 =
        // 16384 bytes.
        assertEquals(64 * 64 * 4, mask.capacity());
        mouse(MouseEvent.MOUSE_PRESSED, spot, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_RELEASED, spot, MouseEvent.BUTTON1);
        // One left click is expected to mark exactly one texel of the rock layer.
        assertEquals(1, painted(mask));
        mouse(MouseEvent.MOUSE_PRESSED, spot, MouseEvent.BUTTON3);
        mouse(MouseEvent.MOUSE_RELEASED, spot, MouseEvent.BUTTON3);
        assertEquals(0, painted(mask));
        layerMenu(layer, "Fill Layer");
        // Fill marks every texel: 16384 / 4 = 4096.
        assertEquals(mask.capacity() / 4, painted(mask));
        layerMenu(layer, "Clear Layer");
        assertEquals(0, painted(mask));
        int passes = passNode().nrPasses();
        layerMenu(layer, "Delete Layer");
        // Deleting the layer removes one pass from the terrain's pass node.
        assertEquals(passes - 1, passNode().nrPasses());
        // The layer's button must be gone from the panel, not only its data.
        assertNull(Jupiter.find(panel, AbstractButton.class, b -> b == layer));
    }

    @Test
    @Order(2)
    public void skyboxEditorTexturesFaces() throws Exception {
        Jupiter.start();
        ImageArchiveImage sky = image("sky");
        // tool() compares the whole tooltip with equals, so the text must match exactly as written
        // here.
        tool("Create and modify the sekybox");
        JComponent panel = showing(JComponent.class, c -> "Skybox Editor".equals(c.getName()));
        List<JComponent> faces = new ArrayList<>();
        // The predicate adds each drop target and returns false, so the search never stops early
        // and faces collects all of them in Jupiter.find's visiting order.
        Jupiter.find(panel, JComponent.class, c -> c.getDropTarget() != null && !faces.add(c));
        assertEquals(6, faces.size());
        // north is the top face of the cross, down the bottom one
        Jupiter.drop(faces.get(0), new Point(5, 5), ImageArchiveTransferable.newInstance(sky));
        Jupiter.drop(faces.get(5), new Point(5, 5), ImageArchiveTransferable.newInstance(sky));
        Skybox box = (Skybox) Jupiter.engine(() -> find(Jupiter.root(), s -> s instanceof Skybox));
        for (Skybox.Face face : new Skybox.Face[] {Skybox.Face.North, Skybox.Face.Down}) {
            // The face texture's image location is the archive uid of the dropped image.
            assertEquals(sky.getUid(), box.getTexture(face).getImageLocation());
            assertNotNull(box.getTexture(face).getImage());
        }
        // A face that got no image has no image location.
        assertNull(box.getTexture(Skybox.Face.Up).getImageLocation());
        // pressing the button again edits the same skybox
        tool("Selection tool [left click to select, right click to reject selection]");
        tool("Create and modify the sekybox");
        // After switching tools and back, no Skybox other than the first is anywhere under the
        // root.
        assertNull(Jupiter.engine(() -> find(Jupiter.root(), s -> s instanceof Skybox && s != box)));
    }

    @Test
    @Order(3)
    public void grassPainterAddsGrassNodes() throws Exception {
        Jupiter.start();
        // Uses the terrain left by the first test.
        TerrainPage page = terrain();
        ImageArchiveImage blades = image("blades");
        tool("Create grass");
        JComponent panel = showing(JComponent.class, c -> "Grass Painter".equals(c.getName()));
        JButton add = Jupiter.find(panel, JButton.class, b -> "Add grass".equals(b.getText()));
        // no image chosen yet: a click paints nothing, and "Add grass" adds nothing
        stroke(new Vector3f(0, 0, -8), new Vector3f(2, 0, -8));
        Jupiter.edt(add::doClick);
        Jupiter.settle();
        assertNull(Jupiter.engine(() -> find(Jupiter.root(), s -> s.getName() != null && s.getName().startsWith("grassnode#"))));

        Jupiter.drop(Jupiter.find(panel, JPanel.class, c -> c.getDropTarget() != null), new Point(5, 5),
                ImageArchiveTransferable.newInstance(blades));
        // The panel's first toggle button is clicked after the image drop; the strokes below then
        // paint.
        Jupiter.edt(Jupiter.find(panel, JToggleButton.class, b -> true)::doClick);
        spin(panel, "Drop step", 1.5);
        spin(panel, "Quad Size", 2.0);
        Node grass = null;
        for (int n = 1; n <= 2; n++) {
            // The stroke covers six units of x along z = -8, with drop step 1.5 and quad size 2.0.
            stroke(new Vector3f(-3, 0, -8), new Vector3f(3, 0, -8));
            // the grass being painted shows in the scene before it is added
            assertNotNull(Jupiter.engine(() -> find(Jupiter.root(),
                    s -> "grass".equals(s.getName()) && !String.valueOf(s.getParent().getName()).startsWith("grassnode#"))));
            Jupiter.edt(add::doClick);
            Jupiter.settle();
            List<Spatial> batches = Jupiter.engine(() -> Jupiter.root().getChildren().stream()
                    .filter(s -> s.getName() != null && s.getName().startsWith("grassnode#")).toList());
            // Each round adds one more batch; batch n - 1 of the root's children is taken as the
            // one just added.
            assertEquals(n, batches.size());
            grass = (Node) batches.get(n - 1);
            // At least six children and an even count.
            assertTrue(grass.getQuantity() >= 6 && grass.getQuantity() % 2 == 0, grass.getName());
            Vector3f tuft = grass.getChild(0).getLocalTranslation();
            // Each tuft is expected to sit 1 unit above the ground under it, within 0.01.
            assertEquals(page.getHeight(tuft) + 1, tuft.y, 0.01f);
        }
        // raising the ground under the grass with the terrain editor's square brush lifts the grass
        Spatial tuft = grass.getChild(0);
        float ground = page.getHeight(tuft.getLocalTranslation());
        tool("Create and modify terrain geometry");
        Jupiter.edt(shapes(showing(JComponent.class, c -> "Terrain Editor".equals(c.getName()))).get(7)::doClick);
        dragUp(aim(page, tuft.getLocalTranslation().x, tuft.getLocalTranslation().z));
        assertTrue(page.getHeight(tuft.getLocalTranslation()) > ground);
        // After the ground is raised, the tuft is still 1 unit above it.
        assertEquals(page.getHeight(tuft.getLocalTranslation()) + 1, tuft.getLocalTranslation().y, 0.01f);
    }

    @Test
    @Order(4)
    public void treeBuilderAddsTreeAndForest() throws Exception {
        Jupiter.start();
        TerrainPage page = terrain();
        tool("Create trees");
        JComponent panel = showing(JComponent.class, c -> "Tree Generator".equals(c.getName()));
        // Generated trees wait in the node named "TreeNodeContainer" until they are added to the
        // scene.
        Node container = (Node) Jupiter.engine(() -> find(Jupiter.root(), s -> "TreeNodeContainer".equals(s.getName())));
        // without images and levels, generating is refused
        button(panel, "Generate Tree");
        // With no images and no levels, "Generate Tree" must leave the container empty.
        assertEquals(0, container.getQuantity());

        List<JComponent> images = new ArrayList<>();
        // Same collecting predicate as for the skybox faces; image slot 0 gets the leaves and slot
        // 1 the bark.
        Jupiter.find(panel, JComponent.class, c -> c.getDropTarget() != null && !images.add(c));
        Jupiter.drop(images.get(0), new Point(5, 5), ImageArchiveTransferable.newInstance(image("leaves")));
        Jupiter.drop(images.get(1), new Point(5, 5), ImageArchiveTransferable.newInstance(image("bark")));
        button(panel, "New Level");
        button(panel, "New Level");
        spin(panel, "Branches", 3);
        button(panel, "Generate Tree");
        assertEquals(1, container.getQuantity());
        Spatial tree = container.getChild(0);
        // A generated tree stands at the terrain height under it.
        assertEquals(page.getHeight(tree.getLocalTranslation()), tree.getLocalTranslation().y, 0.01f);
        button(panel, "Add Tree");
        String name = tree.getName();
        button(panel, "Add Tree");
        assertEquals(0, container.getQuantity());
        // After "Add Tree" the tree hangs from the root and the container is empty.
        assertEquals(Jupiter.root(), tree.getParent());
        assertTrue(name.startsWith("Tree#"));
        // The name taken after the first add must be unchanged after the second press.
        assertEquals(name, tree.getName(), "a second add inserts the tree again");

        button(panel, "Generate Forest");
        // "Generate Forest" fills the container with 100 trees.
        assertEquals(100, container.getQuantity());
        button(panel, "Add Forest");
        Node forest = (Node) Jupiter.engine(() -> find(Jupiter.root(), s -> s.getName() != null && s.getName().startsWith("forest#")));
        // "Add Forest" moves all 100 into one node named "forest#…" under the root and empties the
        // container.
        assertEquals(100, forest.getQuantity());
        assertEquals(0, container.getQuantity());
    }

    /** The peak and brush buttons of the terrain editor's panel. */
    private static List<AbstractButton> shapes(JComponent panel) {
        List<AbstractButton> shapes = new ArrayList<>();
        // Adds each toggle button without a tooltip and returns false, so every one is visited and
        // collected.
        Jupiter.find(panel, JToggleButton.class, b -> b.getToolTipText() == null && !shapes.add(b));
        return shapes;
    }

    /** Points at the ground there: the editor's arrows snap to the quad under the pointer; returns the centre arrow. */
    private static Vector3f aim(TerrainPage page, float x, float z) throws Exception {
        // Moving to the corner first makes the second move a change of position even if the
        // pointer was already at the target.
        mouse(MouseEvent.MOUSE_MOVED, new Point(0, 0), MouseEvent.NOBUTTON);
        // The point's y comes from the terrain height, so the pointer lands on the ground itself.
        mouse(MouseEvent.MOUSE_MOVED, screen(new Vector3f(x, page.getHeight(x, z), z)), MouseEvent.NOBUTTON);
        // Searched from the root's parent, so nodes outside the root are found; the arrow's
        // translation is cloned so later drags don't change the returned value.
        return Jupiter.engine(() -> ((Node) find(Jupiter.root().getParent(), s -> "Terrain Arrow".equals(s.getName())))
                .getChild(8).getLocalTranslation().clone());
    }

    /** Grabs the arrow with the left button and drags it up. */
    private static void dragUp(Vector3f arrow) throws Exception {
        // Grabs 0.25 units above the arrow's position.
        Point grab = screen(arrow.add(0, 0.25f, 0));
        mouse(MouseEvent.MOUSE_PRESSED, grab, MouseEvent.BUTTON1);
        // Three drags of 20 pixels each end 60 pixels higher on screen, since AWT y grows
        // downward.
        for (int dy = 20; dy <= 60; dy += 20) {
            mouse(MouseEvent.MOUSE_DRAGGED, new Point(grab.x, grab.y - dy), MouseEvent.BUTTON1);
        }
        mouse(MouseEvent.MOUSE_RELEASED, new Point(grab.x, grab.y - 60), MouseEvent.BUTTON1);
    }

    private static void button(JComponent panel, String text) throws Exception {
        Jupiter.edt(Jupiter.find(panel, JButton.class, b -> text.equals(b.getText()))::doClick);
        Jupiter.settle();
    }

    /** A left-button drag over the ground from one point to another. */
    private static void stroke(Vector3f from, Vector3f to) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, screen(from), MouseEvent.BUTTON1);
        // Eight equal steps: step i sits at from + (to - from) * i / 8, so from (-3, 0, -8) to (3,
        // 0, -8) step 4 is (0, 0, -8); add, subtract and mult return new vectors, leaving from and
        // to unchanged.
        for (int i = 1; i <= 8; i++) {
            mouse(MouseEvent.MOUSE_DRAGGED, screen(from.add(to.subtract(from).mult(i / 8f))), MouseEvent.BUTTON1);
        }
        mouse(MouseEvent.MOUSE_RELEASED, screen(to), MouseEvent.BUTTON1);
    }

    private static TerrainPage terrain() throws Exception {
        // The terrain page is taken as the first child of the terrain's pass node.
        return (TerrainPage) passNode().getChild(0);
    }

    private static PassNode passNode() throws Exception {
        return (PassNode) Jupiter.engine(() -> find(Jupiter.root(), s -> "terrain node".equals(s.getName())));
    }

    /** The mask the scene saves for the layer of that tile. */
    private static ByteBuffer mask(ImageArchiveImage tile) throws Exception {
        // The splat layers are kept under "splatlayerlist" in the pass node's spatial info and
        // looked up by the tile image's uid.
        SplatLayerDataList list = (SplatLayerDataList) Utils.getSpatialInfo(passNode()).getObject("splatlayerlist");
        return list.getDataForTile(tile.getUid()).getMaskData();
    }

    private static int painted(ByteBuffer mask) throws Exception {
        return Jupiter.engine(() -> {
            int n = 0;
            // Counts texels whose fourth byte is non-zero: indices 3, 7, … up to capacity - 1, so
            // 16384 bytes give 4096 texels; absolute get leaves the buffer's position alone.
            for (int i = 3; i < mask.capacity(); i += 4) {
                n += mask.get(i) != 0 ? 1 : 0;
            }
            return n;
        });
    }

    private static void layerMenu(AbstractButton layer, String item) throws Exception {
        // A right-button press marked as a popup trigger opens the layer's menu; the item is then
        // found by its text among all menu items.
        Jupiter.edt(() -> layer.dispatchEvent(new MouseEvent(layer, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.META_DOWN_MASK,
                5, 5, 1, true, MouseEvent.BUTTON3)));
        Jupiter.edt(Jupiter.find(JMenuItem.class, m -> item.equals(m.getText()))::doClick);
        Jupiter.settle();
    }

    static Spatial find(Spatial s, Predicate<Spatial> match) {
        // Depth-first preorder: a node is tested before its children, and the first match wins.
        if (match.test(s)) {
            return s;
        }
        // A node whose child list is null is treated like a leaf; with no match anywhere the
        // result is null.
        if (s instanceof Node && ((Node) s).getChildren() != null) {
            for (Spatial c : ((Node) s).getChildren()) {
                Spatial found = find(c, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A small PNG stored in the image archive under that name, as the archive's own importers store one. */
    static ImageArchiveImage image(String name) throws Exception {
        // An 8 by 8 ARGB image with one green pixel at (2, 2), encoded as PNG bytes and stored
        // through the image archive module; the tests use the returned image's uid.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(2, 2, Color.GREEN.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Jupiter.module(ImageArchiveModule.class).storeImage(name, png.toByteArray());
    }

    static void tool(String tip) throws Exception {
        Jupiter.edt(Jupiter.find(AbstractButton.class, b -> tip.equals(b.getToolTipText()))::doClick);
        Jupiter.settle();
    }

    static <T extends Component> T showing(Class<T> type, Predicate<T> match) throws Exception {
        // Polls until the component exists, settles, then looks it up again to return it.
        Jupiter.waitFor(() -> Jupiter.find(type, match) != null);
        Jupiter.settle();
        return Jupiter.find(type, match);
    }

    /** Sets the spinner framed with that title, as typing a value in it does. */
    static void spin(Container in, String title, Object value) throws Exception {
        // The first component whose titled border carries that title, then the first spinner
        // inside it.
        JComponent editor = Jupiter.find(in, JComponent.class,
                c -> c.getBorder() instanceof TitledBorder && title.equals(((TitledBorder) c.getBorder()).getTitle()));
        JSpinner spinner = Jupiter.find(editor, JSpinner.class, s -> true);
        Jupiter.edt(() -> spinner.setValue(value));
        Jupiter.settle();
    }

    /** A mouse event on the 3D view, as the user's mouse gives it. */
    static void mouse(int id, Point at, int button) throws Exception {
        // The first Canvas found is taken as the 3D view.
        Canvas view = Jupiter.find(Canvas.class, c -> true);
        // Modifiers 0, click count 1, not a popup trigger, stamped with the current time.
        Jupiter.edt(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), 0, at.x, at.y, 1, false, button)));
        Jupiter.settle();
    }

    /** Where the world point shows in the 3D view. */
    static Point screen(Vector3f world) throws Exception {
        Vector3f s = Jupiter.engine(() -> DisplaySystem.getDisplaySystem().getScreenCoordinates(world));
        // The engine's screen y counts from the bottom, so it is flipped with the canvas height;
        // both coordinates are rounded to whole pixels.
        return new Point(Math.round(s.x), Jupiter.find(Canvas.class, c -> true).getHeight() - Math.round(s.y));
    }
}
