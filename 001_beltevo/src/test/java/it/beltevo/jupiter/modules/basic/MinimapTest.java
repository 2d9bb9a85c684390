/*
 * Drives the running application end to end: it adds a node holding a box, shifts the node through
 * SceneGraphModule.transformElement, opens the Minimap tab and checks that hovering the box's
 * world spot names the box. It then saves the scene data, undoes, checks the token is gone,
 * reloads the saved buffer and checks the token is back, and finally presses on the map to move
 * the camera. Both helpers use the display field and turn world x/z into pixel offsets from the
 * display's centre, so the field must be found before either helper runs.
 */
package it.beltevo.jupiter.modules.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.system.DisplaySystem;

import it.beltevo.jupiter.Jupiter;
import it.beltevo.jupiter.comm.LoadData;
import it.beltevo.jupiter.comm.SaveData;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.modules.SceneGraphModule;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.ByteBuffer;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** Minimap tokens sit at world positions and follow removals and loads; hover tells, a click moves the camera. */
public class MinimapTest {

    /**
     * Assigned once the Minimap tab is open; mouse reads its width and height, so hover cannot run
     * before it is set.
     */
    private MinimapImpl.JDisplay display;

    @Test
    public void tokensHoverInfoAndClickToMoveTheCamera() throws Exception {
        Jupiter.start();
        SceneGraphModule sgm = Jupiter.module(SceneGraphModule.class);
        Jupiter.link("addNode");
        // The test takes the root's last child as the node just added.
        Node node = (Node) Jupiter.root().getChild(Jupiter.root().getQuantity() - 1);
        Jupiter.select(node.getName());
        Jupiter.link("addBox");
        // The test expects the box to be placed inside the node selected just before, so it reads
        // the node's first child.
        String box = node.getChild(0).getName();
        // The callback only carries parameters; its call body is empty, and the test waits with
        // settle instead.
        Callback move = new Callback(this) {
            public void call() {
            }
        };
        move.set("name", node.getName());
        move.set("translation", new Vector3f(10, 0, 0));
        move.set("rotation", new Vector3f());
        move.set("scale", new Vector3f(1, 1, 1));
        // Rotation zero and unit scale leave only the shift of 10 along x.
        sgm.transformElement(move);
        Jupiter.tab("Minimap");
        Jupiter.settle();
        display = Jupiter.find(MinimapImpl.JDisplay.class, d -> true);
        // The box is at local (0,0,-2), before the camera, under the node moved to x 10: world (10,0,-2).
        assertEquals(box, hover(10, -2));

        // A one-element array lets the anonymous SaveData hand its buffer out of call.
        ByteBuffer[] saved = new ByteBuffer[1];
        sgm.saveData(new SaveData(this) {
            public void call() {
                saved[0] = getDataBuffer();
            }
        });
        Jupiter.menu("Edit", "Undo");
        // After the undo nothing answers a hover at the same spot; loading the saved buffer below
        // must bring the token back.
        assertNull(hover(10, -2));
        sgm.loadData(new LoadData(this, saved[0]));
        Jupiter.settle();
        assertEquals(box, hover(10, -2));

        // The camera must land exactly on the pressed world point, so one pixel maps to one world
        // unit here, with camera y at 0.
        mouse(MouseEvent.MOUSE_PRESSED, -40, 30);
        // The location is read on the engine thread and copied there before the comparison.
        Vector3f camera = Jupiter.engine(() -> DisplaySystem.getDisplaySystem().getRenderer().getCamera().getLocation().clone());
        assertEquals(new Vector3f(-40, 0, 30), camera);
    }

    /** Rests the pointer on world x/z and returns the id the info popup names, or null. */
    private String hover(int x, int z) throws Exception {
        // The pause gives the info popup time to appear; the empty edt task then lets pending
        // Swing events run before the label is searched.
        mouse(MouseEvent.MOUSE_MOVED, x, z);
        Thread.sleep(1500);
        Jupiter.edt(() -> { });
        JLabel info = Jupiter.find(JLabel.class, l -> l.isShowing() && l.getText() != null && l.getText().contains("Id: "));
        // The regex keeps the text between "Id: " and the next "<", so "<html>Id: Box#3<br>" gives
        // "Box#3".
        return info == null ? null : info.getText().replaceAll(".*Id: ([^<]*)<.*", "$1");
    }

    private void mouse(int id, int x, int z) throws Exception {
        // With a 200x100 display, world (10, -2) becomes pixel (110, 48).
        int px = display.getWidth() / 2 + x, py = display.getHeight() / 2 + z;
        // Only a press carries the button-1 mask and BUTTON1; moves carry no button.
        Jupiter.edt(() -> display.dispatchEvent(new MouseEvent(display, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, px, py, 1, false,
                id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1 : MouseEvent.NOBUTTON)));
        // Settling after each event lets the display handle it before the next step.
        Jupiter.settle();
    }
}
