/*
 * Checks the Light Editor of a point light: it types a light mask, adds a spot and a directional
 * light from the new menu, turns the directional light, removes it, then walks undo and redo. Each
 * check reads the light list again from the light state of the token's parent, so the order
 * matters: 0 is the point light, 1 the spot, 2 the directional light.
 */
package it.beltevo.jupiter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jme.light.DirectionalLight;
import com.jme.light.Light;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.state.LightState;
import com.jme.scene.state.RenderState;

import it.beltevo.jupiter.spatials.LightToken;
import it.beltevo.jupiter.uicomponents.IntegerDocument;

import java.awt.Container;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;

/** The Light Editor of a selected light adds, edits and removes lights; undo/redo. */
public class LightEditorTest {

    @Test
    public void lightEditorChangesTheLightState() throws Exception {
        Jupiter.start();
        Jupiter.link("addPointLight");
        // Keeps the last LightToken among the root's children; if the link adds none, token stays
        // null and getParent throws.
        Spatial token = null;
        for (Spatial s : Jupiter.root().getChildren()) {
            token = s instanceof LightToken ? s : token;
        }
        // The token was taken from the root's children, so holder is the root node itself.
        Node holder = token.getParent();
        Jupiter.select(token.getName());
        JComponent editor = Jupiter.find(JComponent.class, c -> "Light Editor".equals(c.getName()));
        JButton newLight = Jupiter.find(editor, JButton.class, b -> "new".equals(b.getText()));
        Container pointLightEditor = Jupiter.find(editor, JComponent.class, c -> c.getBorder() instanceof TitledBorder
                && "Location".equals(((TitledBorder) c.getBorder()).getTitle())).getParent();
        JTextField mask = Jupiter.find(pointLightEditor, JTextField.class, f -> f.getDocument() instanceof IntegerDocument);
        // Selecting all first makes each pass replace the old text; typing the minus alone before
        // the 5 means the field must accept a lone sign, else it would end as 5 and fail against
        // -5.
        for (String[] typed : new String[][] {{"7"}, {"-", "5"}}) {
            Jupiter.edt(() -> {
                mask.selectAll();
                for (String s : typed) {
                    mask.replaceSelection(s);
                }
            });
            Jupiter.settle();
            assertEquals(Integer.parseInt(String.join("", typed)), lights(holder).get(0).getLightMask());
        }
        for (String type : new String[] {"Spot", "Directional"}) {
            Jupiter.edt(newLight::doClick);
            Jupiter.edt(Jupiter.find(JMenuItem.class, i -> type.equals(i.getText()) && i.isShowing())::doClick);
            Jupiter.settle();
        }
        assertEquals(3, lights(holder).size());

        Jupiter.spin(editor, "Direction", 1f);
        assertEquals(1f, ((DirectionalLight) lights(holder).get(2)).getDirection().x);

        Jupiter.edt(Jupiter.find(editor, JButton.class, b -> "remove".equals(b.getText()))::doClick);
        Jupiter.settle();
        assertEquals(2, lights(holder).size());
        // The first undo brings back the removed light, and the editor's combo lists all three
        // again; the second undo returns the direction's x to 0.
        Jupiter.menu("Edit", "Undo");
        assertEquals(3, lights(holder).size());
        assertEquals(3, Jupiter.find(editor, JComboBox.class, c -> true).getItemCount());
        Jupiter.menu("Edit", "Undo");
        assertEquals(0f, ((DirectionalLight) lights(holder).get(2)).getDirection().x);
        // The two redos reapply the direction and then the removal, leaving the point and spot
        // lights.
        Jupiter.menu("Edit", "Redo");
        Jupiter.menu("Edit", "Redo");
        assertEquals(2, lights(holder).size());
        assertEquals(Light.Type.Spot, lights(holder).get(1).getType());
    }

    /**
     * Throws a NullPointerException if the holder has no Light render state.
     */
    private static List<Light> lights(Node holder) {
        return ((LightState) holder.getRenderState(RenderState.StateType.Light)).getLightList();
    }
}
