/*
 * Drives a side panel that edits one spatial at a time. Scene graph events select a spatial and
 * refresh the panel, and the panel's three editors send changes back to the scene graph module as
 * requests. A selection fills the fx, transform and render state editors through acquireValues,
 * records the spatial's name, and shows the panel east of the main window. Every outgoing request
 * and every incoming update filter uses that recorded name. The editors are built in setupUi on
 * the event queue, so all work touching them is posted there too, and dragging the panel starts a
 * link drag carrying the edited name.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.Spatial;

import it.beltevo.jupiter.comm.SetFXSettings;
import it.beltevo.jupiter.datawrappers.FXSettings;
import it.beltevo.jupiter.datawrappers.renderstates.RenderStateDataWrapper;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.ds.SynchronizedWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.RenderStateFactory;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.SpatialControllerModule;
import it.beltevo.jupiter.modules.UndoRedoModule;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.scenegraphmodule.RebuildRenderStateRequest;
import it.beltevo.jupiter.modules.basic.spatialcontroller.SpatialInfoTransferable;
import it.beltevo.jupiter.spatials.SpatialInfo;
import it.beltevo.jupiter.uicomponents.FXSettingsEditor;
import it.beltevo.jupiter.uicomponents.RenderStateEditor;
import it.beltevo.jupiter.uicomponents.TransformEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SpatialControllerModuleImpl extends DefaultModule implements SpatialControllerModule {
    private RenderStateEditor renderStateEditor;
    private TransformEditor transformEditor;
    private FXSettingsEditor fxSettingsEditor;
    private JComponent contentPane;
    /**
     * Name of the spatial shown in the editors. Only acquireValues sets it, and it stays null
     * until the first selection; update filters compare against it and requests address the
     * spatial by it.
     */
    private String editedSpatialName;
    /**
     * Value of the "type" string in a spatial's "info" data that this panel accepts; the
     * no-argument constructor uses "model".
     */
    private final String controlledType;
    /**
     * Used as the component name of the main panel in setupUi.
     */
    private final String title;

    public SpatialControllerModuleImpl() {
        this("model", "Model Properties");
    }

    /**
     * Subclasses show the same panel, under their own title, for another info type.
     */
    protected SpatialControllerModuleImpl(String controlledType, String title) {
        this.controlledType = controlledType;
        this.title = title;
    }

    @Override
    public void startModule() {
        // The listener only dispatches; each handler posts any work that touches the editors with
        // invokeLater.
        getModule(SceneGraphModule.class).addDataEventListener(new DataEventListener() {
            @Override
            public void dataEventPerformed(DataEvent e) {
                sceneGraphEventPerformed(e);
            }
        });

        // The editors are created by this runnable; runnables posted to the queue after it run
        // after it and find the editors in place.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                setupUi();
            }
        });
    }

    private void sceneGraphEventPerformed(DataEvent e) {
        SceneGraphModule.Event sgModuleEvent = e.get(SceneGraphModule.Event.class);
        // Event kinds not listed here fall through the switch and are ignored.
        switch (sgModuleEvent) {
            case SPATIAL_SELECT:
                handleSpatialSelection(e);
                break;

            case RENDER_STATE_UPDATE:
                handleRenderStateUpdate(e);
                break;

            case TRANSFORM_UPDATE:
                handleTransformUpdate(e);
                break;
        }
    }

    private void handleRenderStateUpdate(final DataEvent event) {
        // Updates for another spatial are dropped, and so are updates whose request sender is this
        // module, because the editors already show that change; a null uid would throw here.
        boolean sameControlledSpatial = event.get("uid")
                .equals(getEditedSpatialName());
        boolean notMineRequest = event.get("requestsender") != this;

        if (sameControlledSpatial && notMineRequest) {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateRenderStateControls(event);
                }
            });
        }
    }

    private void handleTransformUpdate(final DataEvent event) {
        boolean sameControlledSpatial = event.get("uid")
                .equals(getEditedSpatialName());
        boolean notMineRequest = event.get("requestsender") != this;

        if (sameControlledSpatial && notMineRequest) {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateTransformControls(event);
                }
            });
        }
    }

    /**
     * Passes render state only, so fx settings and the render state editor are refreshed and the
     * transform editor is left untouched.
     */
    private void updateRenderStateControls(DataEvent event) {
        Spatial s = (Spatial) event.get("spatial");
        acquireValues(s, false, true);
    }

    /**
     * Passes transform only, so fx settings and the transform editor are refreshed and the render
     * state editor keeps its values.
     */
    private void updateTransformControls(DataEvent event) {
        Spatial s = (Spatial) event.get("spatial");
        acquireValues(s, true, false);
    }

    /**
     * The panel opens only for spatials whose "info" user data has the controlled type. Without "info"
     * the selection is ignored; a null type would throw.
     */
    private void handleSpatialSelection(final DataEvent event) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                Spatial s = event.get(Spatial.class);

                SpatialInfo info = (SpatialInfo) s.getUserData("info");

                if (info == null) {
                    return;
                }

                String type = info.getString("type");

                if (type.equals(controlledType)) {
                    activate(s);
                }
            }
        });

    }

    @Override
    public void activate(Spatial s) {
        // The spatial crosses into the runnable through a synchronized wrapper; the posted work
        // loads all three editors first and then pops the panel up, so the panel appears with the
        // new spatial's values.
        final SynchronizedWrapper<Spatial> wrapper = SynchronizedWrapper.<Spatial>newInstance(s);
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                Spatial s = wrapper.get();
                acquireValues(s, true, true);
                show();
            }
        });
    }

    private void setupUi() {
        // Each editor reports changes through its own listener, routed to a handler that turns
        // them into scene graph requests addressed by the edited name.
        fxSettingsEditor = FXSettingsEditor.newInstance();
        fxSettingsEditor.addDataEventListener(new DataEventListener() {
            @Override
            public void dataEventPerformed(DataEvent e) {
                fxSettingsEditorDataEventPerformed(e);
            }
        });

        ImageArchiveModule imageArchiveModule = getModule(ImageArchiveModule.class);
        RenderStateFactory renderStateFactory = getModule(RenderStateFactory.class);
        transformEditor = TransformEditor.newInstance();
        renderStateEditor = RenderStateEditor.newInstance(imageArchiveModule, renderStateFactory);

        transformEditor.addDataEventListener(new DataEventListener() {
            @Override
            public void dataEventPerformed(DataEvent e) {
                transformEditorDataEventPerformed(e);
            }
        });

        renderStateEditor.addDataEventListener(new DataEventListener() {
            @Override
            public void dataEventPerformed(DataEvent e) {
                renderStateEditorDataEventPerformed(e);
            }
        });

        // A hint at the top of the panel tells the user that the panel can be dragged.
        JComponent dragHint = Utils.newDragHint(
                "You can drag this model in the <font color=red>Model Archive</font> panel",
                Color.yellow,
                2);
        JPanel dragHintContainer = new JPanel(new FlowLayout(FlowLayout.LEFT));
        dragHintContainer.add(dragHint);

        // Layout: the hint and the transform editor are stacked over the fx editor at the top, and
        // the render state editor fills the rest.
        JPanel topContainer = new JPanel(new BorderLayout());
        topContainer.add(dragHintContainer, BorderLayout.NORTH);
        topContainer.add(transformEditor.getComponent(), BorderLayout.CENTER);
        topContainer.add(fxSettingsEditor.getComponent(), BorderLayout.SOUTH);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(topContainer, BorderLayout.NORTH);
        mainPanel.add(renderStateEditor.getComponent(), BorderLayout.CENTER);
        mainPanel.setName(title);

        contentPane = mainPanel;

        // A drag gesture anywhere on the panel starts a link drag; the recognizer is bound to
        // contentPane, so contentPane must be assigned before this point.
        DragSource ds = DragSource.getDefaultDragSource();
        ds.createDefaultDragGestureRecognizer(
                contentPane,
                DnDConstants.ACTION_LINK,
                new DragGestureListener() {
            @Override
            public void dragGestureRecognized(DragGestureEvent dge) {
                createModelForSpatial(dge);
            }
        });

    }

    private void fxSettingsEditorDataEventPerformed(DataEvent e) {
        final FXSettings newSettings = e.get(FXSettings.class);

        // The request carries this module as sender, together with the edited name and the new
        // settings. Its call() only prints a debug message, so no undo entry is recorded for fx
        // changes.
        SetFXSettings request = new SetFXSettings(this, getEditedSpatialName(), newSettings) {
            @Override
            public void call() {
                DebugPrinter.print(this,
                                   "TODO: generate undoable");
            }
        };

        getModule(SceneGraphModule.class).setSpatialSettings(request);
    }

    private void createModelForSpatial(DragGestureEvent e) {

        // The transferable carries only the name of the edited spatial, not the spatial itself;
        // with nothing selected yet, that name is null.
        SpatialInfoTransferable t = SpatialInfoTransferable.newInstance(getEditedSpatialName());
        e.startDrag(DragSource.DefaultLinkDrop, t);
    }

    private void acquireValues(Spatial s, boolean transform, boolean renderState) {
        // The name is stored before the editors are filled, so later requests and update filters
        // address this spatial.
        setEditedSpatialName(s.getName());

        // FX SETTINGS
        SpatialInfo info = (SpatialInfo) s.getUserData("info");
        // FX settings are rebuilt from the "info" user data on every call, whichever flags are
        // set.
        fxSettingsEditor.set(FXSettings.newInstance(info));

        //TRANSFORM PANEL
        if (transform) {
            Vector3f translation = s.getLocalTranslation();
            Vector3f scale = s.getLocalScale();
            Quaternion rotation = s.getLocalRotation();
            transformEditor.setRotation(rotation);
            transformEditor.setScale(scale);
            transformEditor.setTranslation(translation);
        }
        //RENDERSTATE PANEL
        if (renderState) {
            renderStateEditor.set(s);
        }
    }

    private void transformEditorDataEventPerformed(DataEvent e) {
        SceneGraphModule sg = getModule(SceneGraphModule.class);

        // When called, the callback passes itself to the undo module, so the keys set below, plus
        // any keys added before call() runs, become the data of a TransformSpatialUndoable.
        Callback transformRequest = new Callback(this) {
            @Override
            public void call() {
                getModule(UndoRedoModule.class).generateSpatialTransformUndoable(this);
            }
        };

        Vector3f translation = e.get(TransformEditor.Translation.class);
        // The editor works in degrees and the request in radians, so 90 becomes about 1.5708.
        // multLocal changes the event's own vector, and the copies below keep the request apart
        // from the editor's objects.
        Vector3f rotation = e.get(TransformEditor.Rotation.class).multLocal(FastMath.DEG_TO_RAD);
        Vector3f scale = e.get(TransformEditor.Scale.class);
        transformRequest.set("translation", new Vector3f(translation));
        transformRequest.set("rotation", new Vector3f(rotation));
        transformRequest.set("scale", new Vector3f(scale));
        transformRequest.set("name", getEditedSpatialName());

        sg.transformElement(transformRequest);
    }

    private void renderStateEditorDataEventPerformed(DataEvent event) {
        RenderStateEditor.Event eventType = event.get(RenderStateEditor.Event.class);
        // There are two event kinds. A single state change records an undo entry when its callback
        // runs. A rebuild of a whole collection of states has a call() that only prints a debug
        // message.
        if (eventType == RenderStateEditor.Event.RENDER_STATE_CHANGE) {

            RenderStateDataWrapper newState = event.get(RenderStateDataWrapper.class);

            Callback callback = new Callback(this) {
                @Override
                public void call() {
                    getModule(UndoRedoModule.class).generateRenderStateUndoable(this);
                }
            };
            callback.set("name", getEditedSpatialName());

            callback.set("renderStateData", newState);
            callback.set("renderStateType", newState.getTargetStateType());

            getModule(SceneGraphModule.class).setElementRenderState(callback);
        } else if (eventType == RenderStateEditor.Event.RENDER_STATE_REBUILD) {
            Collection<?> renderStates = event.get(Collection.class);
            RebuildRenderStateRequest request = new RebuildRenderStateRequest(this,
                                                                              renderStates, getEditedSpatialName()) {

                @Override
                public void call() {
                    DebugPrinter.print("SpatialControllerModuleImpl, TODO: ", "generate undoable");
                }
            };

            getModule(SceneGraphModule.class).setElementRenderState(request);
        }
    }

    private void show() {
        // The same component is handed to the main window on every activation, always at the east
        // location.
        MainWindowModule m = getModule(MainWindowModule.class);
        m.popupComponent(contentPane, MainWindowModule.PopupComponentLocation.EAST);
    }

    private String getEditedSpatialName() {
        return editedSpatialName;
    }

    private void setEditedSpatialName(String value) {
        this.editedSpatialName = value;
    }
}
