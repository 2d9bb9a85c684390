/*
 * Shows a light-state editor when a light token is selected in the scene graph, and sends edits
 * back as light updates. It listens to SceneGraphModule. A SPATIAL_SELECT of a LightToken loads
 * that node's LightState, wrapped by RenderStateFactory, into the editor and pops it up on the
 * east side. A RENDER_STATE_UPDATE for the edited light, sent by another requester, refreshes the
 * editor. Editor changes go to SceneGraphModule.updateLight with a Callback whose call() asks
 * UndoRedoModule for an undoable. fireEvents is cleared while the module itself fills the editor,
 * so that filling is not echoed back as an edit.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.state.LightState;
import com.jme.scene.state.RenderState;

import it.beltevo.jupiter.datawrappers.renderstates.LightStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.RenderStateDataWrapper;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.LightEditorModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.RenderStateFactory;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.UndoRedoModule;
import it.beltevo.jupiter.spatials.LightToken;
import it.beltevo.jupiter.uicomponents.LightStateEditor;

import java.awt.EventQueue;

import javax.swing.JComponent;

public class LightEditorModuleImpl extends DefaultModule implements LightEditorModule {

    /**
     * Holds the name of the selected light spatial; updates are matched against it by "uid".
     */
    private String editedLightUID;

    private void setEditedLightUID(String value) {
        editedLightUID = value;
    }

    private String getEditedLightUID() {
        return editedLightUID;
    }
    /**
     * Starts false and becomes true only after the first selection fills the editor, so editor
     * events before any selection are dropped.
     */
    private boolean fireEvents;

    private void setFireEvents(boolean val) {
        fireEvents = val;
    }

    private boolean getFireEvents() {
        return fireEvents;
    }
    private LightStateEditor lightStateEditor;

    private void setLightStateEditor(LightStateEditor e) {
        lightStateEditor = e;
    }

    private LightStateEditor getLightStateEditor() {
        return lightStateEditor;
    }

    @Override
    public void startModule() {
        getModule(SceneGraphModule.class).addDataEventListener(new DataEventListener() {

            public void dataEventPerformed(DataEvent e) {
                sceneGraphModuleDataEventPerformed(e);
            }
        });

        EventQueue.invokeLater(new Runnable() {

            public void run() {
                createUI();
            }
        });


    }

    private void createUI() {
        setLightStateEditor(LightStateEditor.newInstance());
        getLightStateEditor().getComponent().setName("Light Editor");

        getLightStateEditor().addDataEventListener(new DataEventListener() {

            public void dataEventPerformed(DataEvent e) {
                lightStateEditorDataEventPerformed(e);
            }
        });
    }

    private void lightStateEditorDataEventPerformed(DataEvent e) {
        // Only changes made by the user reach this point, since programmatic fills run with
        // fireEvents off.
        if (getFireEvents()) {
            Callback callback = new Callback(this) {

                @Override
                public void call() {
                    getModule(UndoRedoModule.class).generateLightSourceUpdateUndoable(this);
                }
            };

            LightStateDataWrapper data = e.get(LightStateDataWrapper.class);
            callback.set(LightStateDataWrapper.class, data);
            // The uid is the spatial name stored when the light was selected.
            callback.set("uid", getEditedLightUID());
            getModule(SceneGraphModule.class).updateLight(callback);
        }
    }

    private void sceneGraphModuleDataEventPerformed(DataEvent e) {
        SceneGraphModule.Event event = e.get(SceneGraphModule.Event.class);
        // Selections open the editor; light updates this module did not send (undo, redo) refill it.
        switch (event) {
            case SPATIAL_SELECT:
                sceneGraphSpatialSelect(e);
                break;
            case RENDER_STATE_UPDATE:
                sceneGraphLightUpdate(e);
                break;
        }
    }

    private void sceneGraphLightUpdate(final DataEvent e) {
        // Identity comparison with this module skips updates it requested itself, so the user's
        // own edit does not overwrite the editor.
        if (e.get("uid").equals(getEditedLightUID()) && e.get("requestsender") != this) {
            EventQueue.invokeLater(new Runnable() {

                public void run() {
                    // Turning fireEvents off around set stops the editor's resulting event from
                    // being sent back as a new light update.
                    setFireEvents(false);
                    getLightStateEditor().set(e.get("renderStateData"));
                    setFireEvents(true);
                }
            });
        }
    }

    private void sceneGraphSpatialSelect(DataEvent e) {
        Spatial s = e.get(Spatial.class);
        if (s instanceof LightToken) {
            DebugPrinter.print(this, "Light token selection detected");
            popupComponent(e);
        }
    }

    /**
     * The edited value is set on the event thread before the panel is shown, so it never appears
     * with stale data.
     */
    private void popupComponent(final DataEvent event) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                setEditedValue(event);
                JComponent component = getLightStateEditor().getComponent();
                getModule(MainWindowModule.class).popupComponent(
                        component,
                        MainWindowModule.PopupComponentLocation.EAST);
            }
        });
    }

    private void setEditedValue(DataEvent data) {
        // The selected spatial's name becomes the uid, while the LightState is read from the Node
        // carried in the same event.
        setEditedLightUID(data.get(Spatial.class).getName());
        Node node = data.get(Node.class);
        LightState lightState = (LightState) node.getRenderState(RenderState.StateType.Light);
        RenderStateFactory rs =
                getModule(RenderStateFactory.class);
        // The wrapped state is written with fireEvents off, for the same reason as in
        // sceneGraphLightUpdate.
        RenderStateDataWrapper wrappedData = rs.wrap(lightState, null);
        setFireEvents(false);
        getLightStateEditor().set(wrappedData);
        setFireEvents(true);
    }
}
