/*
 * Drives the Images tab. It creates groups and drops an image together with a text file, then
 * rotates, resizes and bump-maps the image. Next it moves, renames and trashes images and removes
 * the group. Results are checked on the screen panel's icon count and in the imagedatabase store
 * read through DatabaseModule. Lastly a new box is textured by dropping an archived image on its
 * texture unit. The helpers find stored images by group, name and decoded width, decode their
 * bytes, and locate their icons on screen.
 */
package it.beltevo.jupiter.modules.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme.scene.Spatial;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.TextureState;

import it.beltevo.jupiter.Jupiter;
import it.beltevo.jupiter.ds.VFunction1;
import it.beltevo.jupiter.modules.DatabaseModule;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.basic.common.TableLayout;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveGroup;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveIcon;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveTransferable;
import it.beltevo.jupiter.uicomponents.LabeledBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/** The Images tab stores, edits, moves and trashes images; an archived image dropped in a texture unit textures the box. */
public class ImageArchiveTest {

    @Test
    public void imagesAreStoredEditedAndUsed() throws Exception {
        Jupiter.start();
        ImageArchiveModule archive = Jupiter.module(ImageArchiveModule.class);
        Jupiter.tab("Images");
        JTree tree = Jupiter.find(JTree.class, t -> t.isShowing() && ((DefaultMutableTreeNode) t.getModel().getRoot()).getUserObject() instanceof ImageArchiveGroup);
        JPanel screen = Jupiter.find(JPanel.class, p -> p.isShowing() && p.getDropTarget() != null && p.getLayout() instanceof TableLayout);
        Jupiter.press("New Group");
        // An empty group name leaves the default group selected.
        Jupiter.input("");
        assertEquals("default", selected(tree).getUid());
        String name = "Wood " + System.currentTimeMillis();
        Jupiter.press("New Group");
        Jupiter.input(name);
        ImageArchiveGroup group = selected(tree);
        assertEquals(name, group.getName());

        File dir = Files.createTempDirectory("images").toFile();
        // The 40x20 image is green in its first four columns and red in the rest, so a rotation
        // can be checked by where the green lands.
        BufferedImage brick = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = brick.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(4, 0, 40, 20);
        g.setColor(Color.GREEN);
        g.fillRect(0, 0, 4, 20);
        ImageIO.write(brick, "png", new File(dir, "brick.png"));
        Files.writeString(new File(dir, "notes.txt").toPath(), "not an image");
        // The text file is ignored: the screen ends with one icon and the group with one stored
        // image.
        Jupiter.drop(screen, new Point(1, 1), Jupiter.files(new File(dir, "brick.png"), new File(dir, "notes.txt")));
        Jupiter.waitFor(() -> screen.getComponentCount() == 1);
        ImageArchiveImage original = images(group).get(0);
        assertEquals(1, images(group).size());

        // Each popup acts on the icon at (5,5), the only one so far.
        Jupiter.popup(screen, new Point(5, 5), "Rotate Right");
        Jupiter.popup(screen, new Point(5, 5), "Resize");
        // The size list is the showing JList with five entries; index 1 gives the 64-pixel size
        // checked below.
        Jupiter.edt(() -> Jupiter.find(JList.class, l -> l.isShowing() && l.getModel().getSize() == 5).setSelectedIndex(1));
        Jupiter.press("Ok");
        // The bumpmap generator shows a Preview label; once its icon is set, the preview is
        // dragged through the generator's panel handler onto the last tree row, the new group.
        Jupiter.popup(screen, new Point(5, 5), "Create Bumpmap");
        JLabel preview = Jupiter.find(JLabel.class, l -> l.isShowing() && l.getBorder() instanceof LabeledBorder
                && "Preview".equals(((TitledBorder) ((LabeledBorder) l.getBorder()).getOutsideBorder()).getTitle()));
        Jupiter.waitFor(() -> preview.getIcon() != null);
        Field generator = ImageArchiveModuleImpl.class.getDeclaredField("bumpMapGenerator");
        generator.setAccessible(true);
        Point groupRow = tree.getRowBounds(tree.getRowCount() - 1).getLocation();
        Jupiter.drop(tree, groupRow, Jupiter.drag(generator.get(archive), "panelDragEventPerformed", preview, new Point(5, 5)));
        // Four icons are expected: the original, the rotated copy, the resized copy and the
        // bumpmap.
        Jupiter.waitFor(() -> screen.getComponentCount() == 4);
        // The images are told apart by name and decoded width: the rotated one keeps brick.png but
        // is 20 wide, the resize appends 64x64 to the name, and the bumpmap is bump_brick.png at
        // the original 40.
        ImageArchiveImage turned = image(group, "brick.png", 20), resized = image(group, "brick.png64x64", 64), bump = image(group, "bump_brick.png", 40);
        BufferedImage t = read(turned);
        assertEquals(40, t.getHeight());
        // After a right turn the green left edge is on top, so (10,0) is green and (10,39) red.
        assertEquals(Color.GREEN.getRGB(), t.getRGB(10, 0));
        assertEquals(Color.RED.getRGB(), t.getRGB(10, 39));
        assertEquals(64, read(resized).getHeight());

        // Dragging the original onto row 0 moves it to the default group and off this group's
        // screen.
        Jupiter.drop(tree, tree.getRowBounds(0).getLocation(), Jupiter.drag(archive, "dragImageOffScreen", screen, at(screen, original)));
        assertEquals("default", archive.getImage(original.getUid()).getImageGroupUID());
        assertEquals(3, screen.getComponentCount());
        assertEquals("brick.png", archive.getImage(turned.getUid()).getName());
        Jupiter.popup(screen, at(screen, turned), "Rename");
        Jupiter.input("");
        Jupiter.popup(screen, at(screen, turned), "Rename");
        Jupiter.input("turned");
        assertEquals("turned", archive.getImage(turned.getUid()).getName());
        Jupiter.popup(screen, at(screen, bump), "Trash");
        assertTrue(archive.getImage(bump.getUid()).getTrashed());
        // Trashing flags the bumpmap and removes its icon, leaving the rotated and resized images.
        assertEquals(2, screen.getComponentCount());
        Jupiter.press("Remove Group");
        // Removing the group leaves it in groupdatabase, marked trashed.
        assertTrue(Jupiter.module(DatabaseModule.class).load("groupdatabase", group.getUid(), ImageArchiveGroup.class).getTrashed());

        Jupiter.link("addBox");
        Spatial box = Jupiter.root().getChildren().stream().filter(s -> s.getName().startsWith("Box#")).reduce((a, b) -> b).get();
        Jupiter.select(box.getName());
        JPanel panel = Jupiter.find(JPanel.class, p -> "Box Properties".equals(p.getName()));
        JComboBox<?> types = Jupiter.find(panel, JComboBox.class, c -> c.getItemAt(0) instanceof RenderState.StateType);
        Jupiter.edt(() -> types.setSelectedItem(RenderState.StateType.Texture));
        Jupiter.press("create");
        // create adds a texture state and new adds a texture in unit 0, which has no image
        // location yet.
        Jupiter.press("new");
        assertNull(((TextureState) box.getRenderState(RenderState.StateType.Texture)).getTexture(0).getImageLocation());
        JLabel unit = Jupiter.find(panel, JLabel.class, l -> l.isShowing() && l.getDropTarget() != null);
        // Dropping the resized image on the unit sets the texture's location to the image's uid
        // and gives the texture its image.
        Jupiter.drop(unit, new Point(5, 5), ImageArchiveTransferable.newInstance(resized));
        TextureState textures = (TextureState) box.getRenderState(RenderState.StateType.Texture);
        assertEquals(resized.getUid(), textures.getTexture(0).getImageLocation());
        assertNotNull(textures.getTexture(0).getImage());
    }

    private static ImageArchiveGroup selected(JTree tree) {
        return (ImageArchiveGroup) ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
    }

    /** The stored images of the group, as the next start reads them. */
    private static List<ImageArchiveImage> images(ImageArchiveGroup group) {
        // The whole imagedatabase is walked, and entries whose group uid matches are kept in store
        // order.
        List<ImageArchiveImage> found = new ArrayList<>();
        Jupiter.module(DatabaseModule.class).foreach("imagedatabase", ImageArchiveImage.class, new VFunction1<ImageArchiveImage>() {
            public void vApply(ImageArchiveImage image) {
                if (group.getUid().equals(image.getImageGroupUID())) {
                    found.add(image);
                }
            }
        });
        return found;
    }

    private static ImageArchiveImage image(ImageArchiveGroup group, String name, int width) throws Exception {
        for (ImageArchiveImage i : images(group)) {
            // Each candidate is decoded to compare its width; the method returns null when none
            // matches.
            if (name.equals(i.getName()) && read(i).getWidth() == width) {
                return i;
            }
        }
        return null;
    }

    private static BufferedImage read(ImageArchiveImage image) throws Exception {
        // ImageIO.read returns null for bytes it cannot decode.
        return ImageIO.read(new ByteArrayInputStream(image.getData()));
    }

    /** A point on the screen's icon of the image. */
    private static Point at(JPanel screen, ImageArchiveImage image) {
        // Every screen component is cast to ImageArchiveIcon; the point lies 5 pixels inside the
        // matching icon, or null is returned when the image is not on screen.
        for (Component c : screen.getComponents()) {
            if (((ImageArchiveIcon) c).getImageData().getUid().equals(image.getUid())) {
                return new Point(c.getX() + 5, c.getY() + 5);
            }
        }
        return null;
    }
}
