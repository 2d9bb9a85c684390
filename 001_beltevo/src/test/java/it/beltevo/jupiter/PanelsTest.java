/*
 * Checks the property panels of a new box: transform and extent with undo and redo, the FX list's
 * toggles against the shadow pass module's bloom, shadow and water passes, and a create, enable
 * toggle and delete of every render state type in the panel's combo. A sphere, a quad and a node
 * are then added to check that each one's panel moves it. Every step goes through the helper,
 * which lets queued engine and event-thread work finish before each assertion.
 */
package it.beltevo.jupiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme.renderer.pass.Pass;
import com.jme.renderer.pass.ShadowedRenderPass;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Box;
import com.jme.scene.state.FogState;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.RenderState;

import com.jmex.effects.water.WaterRenderPass;

import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.basic.ShadowPassGraphModule;
import it.beltevo.jupiter.spatials.SpatialInfo;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** The box, quad, node and model panels edit transform, extent, FX and every render state; undo/redo. */
public class PanelsTest {

    @Test
    public void panelsEditTheSelectedElement() throws Exception {
        Jupiter.start();
        Jupiter.link("addBox");
        // The box is found by its name prefix, so child returns null and the cast passes null on
        // if the link adds no box.
        Box box = (Box) child("Box");
        Jupiter.select(box.getName());
        JPanel panel = Jupiter.find(JPanel.class, p -> "Box Properties".equals(p.getName()));

        Jupiter.spin(panel, "Translation", 3f);
        Jupiter.spin(panel, "Extent", 2f);
        assertEquals(3f, box.getLocalTranslation().x);
        assertEquals(2f, box.getXExtent());
        Jupiter.menu("Edit", "Undo");
        Jupiter.menu("Edit", "Undo");
        // Two undos revert both spins; 0.5 is the box's extent before the first spin.
        assertEquals(0.5f, box.getXExtent());
        assertNotEquals(3f, box.getLocalTranslation().x);
        Jupiter.menu("Edit", "Redo");
        Jupiter.menu("Edit", "Redo");
        assertEquals(3f, box.getLocalTranslation().x);
        assertEquals(2f, box.getXExtent());

        JList<?> fx = Jupiter.find(panel, JList.class, l -> true);
        // Water, reflect, occluder and bloom on, then occluder and bloom off again.
        for (int i : new int[] {0, 1, 2, 3, 2, 3}) {
            // Only a button-1 press two pixels inside each cell's bounds is sent, with no release
            // or click, so each press alone has to toggle that item.
            Rectangle r = fx.getCellBounds(i, i);
            Jupiter.edt(() -> fx.dispatchEvent(new MouseEvent(fx, MouseEvent.MOUSE_PRESSED, 0,
                    InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1)));
        }
        Jupiter.settle();
        SpatialInfo info = (SpatialInfo) box.getUserData("info");
        assertEquals("water", info.getString("type"));
        assertTrue(info.getBoolean("reflectonwater") && !info.getBoolean("occluder") && !info.getBoolean("bloom"));
        // Expected counts in order: bloom 0 and shadow occluders 0 after their toggles off, water
        // reflected scenes 1; frequency would show an entry added twice as 2.
        assertEquals(List.of(0, 0, 1), List.of(held("bloomRenderPass", Pass.class, "spatials", box),
                held("shadowPass", ShadowedRenderPass.class, "occluders", box),
                held("waterPass", WaterRenderPass.class, "reflectedScenes", box)));

        // The combo whose first item is a StateType supplies the types; the loop goes over every
        // item it holds.
        JComboBox<?> types = Jupiter.find(panel, JComboBox.class, c -> c.getItemAt(0) instanceof RenderState.StateType);
        JButton create = Jupiter.find(panel, JButton.class, b -> "create".equals(b.getText()));
        JButton delete = Jupiter.find(panel, JButton.class, b -> "delete".equals(b.getText()));
        for (int i = 0; i < types.getItemCount(); i++) {
            RenderState.StateType type = (RenderState.StateType) types.getItemAt(i);
            Jupiter.edt(() -> types.setSelectedItem(type));
            Jupiter.edt(create::doClick);
            Jupiter.settle();
            RenderState created = box.getRenderState(type);
            assertNotNull(created, type.name());
            // GLSL shader states get no enable-toggle check.
            if (type != RenderState.StateType.GLSLShaderObjects) {
                Jupiter.edt(Jupiter.find(panel, JCheckBox.class, c -> c.isShowing() && c.getText().isEmpty())::doClick);
                Jupiter.settle();
                // The state read before the click is compared with the one read after, so this
                // holds only if the toggle puts a new state object on the box instead of changing
                // the old one.
                assertNotEquals(created.isEnabled(), box.getRenderState(type).isEnabled(), type.name());
            }
            if (type == RenderState.StateType.Fog) {
                assertTrue(((FogState) created).getStart() < ((FogState) created).getEnd());
            }
            // The state the toggle puts on the box must keep the shininess of the one created
            // first.
            if (type == RenderState.StateType.Material) {
                assertEquals(((MaterialState) created).getShininess(),
                        ((MaterialState) box.getRenderState(type)).getShininess());
            }
            Jupiter.edt(delete::doClick);
            Jupiter.settle();
            assertNull(box.getRenderState(type), type.name());
        }
        // Undo reverts only the last delete, that of the combo's last type, so this check expects
        // ZBuffer to be the last item.
        Jupiter.menu("Edit", "Undo");
        assertNotNull(box.getRenderState(RenderState.StateType.ZBuffer));

        // Each pair is the link suffix and name prefix, then the panel-name prefix: a sphere is
        // edited in the Model panel.
        for (String[] type : new String[][] {{"Sphere", "Model"}, {"Quad", "Quad"}, {"Node", "Node"}}) {
            Jupiter.link("add" + type[0]);
            Spatial s = child(type[0]);
            Jupiter.select(s.getName());
            JPanel p = Jupiter.find(JPanel.class, c -> (type[1] + " Properties").equals(c.getName()));
            Jupiter.spin(p, "Translation", 7f);
            assertEquals(7f, s.getLocalTranslation().x, type[0]);
        }
    }

    /** How many times the list of that name in the module's pass of that name holds the spatial. */
    private static int held(String pass, Class<?> type, String list, Spatial s) throws Exception {
        // Reads the pass field of ShadowPassGraphModule from the SceneGraphModule instance, which
        // works only if that instance is a ShadowPassGraphModule.
        Field passField = ShadowPassGraphModule.class.getDeclaredField(pass);
        Field listField = type.getDeclaredField(list);
        passField.setAccessible(true);
        listField.setAccessible(true);
        return Collections.frequency((List<?>) listField.get(passField.get(Jupiter.module(SceneGraphModule.class))), s);
    }

    /** The last added child of the root whose name starts with the prefix. */
    private static Spatial child(String prefix) throws Exception {
        // The loop keeps the last match, so repeated adds give the newest; the "#" keeps one
        // prefix from matching a longer name, and no match returns null.
        Spatial found = null;
        for (Spatial s : Jupiter.root().getChildren()) {
            found = s.getName().startsWith(prefix + "#") ? s : found;
        }
        return found;
    }
}
