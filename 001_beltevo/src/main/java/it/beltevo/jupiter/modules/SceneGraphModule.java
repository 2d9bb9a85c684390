/*
 * Central scene-graph contract. It exposes the 3D view as a Swing component. Most editing
 * operations take a Callback that carries named request values such as "name" and "parent", while
 * the camera and reparent operations take their own request types. A SceneGraphTool chosen with
 * setCurrentTool reaches the camera, renderer, terrain, scene root and other modules through the
 * SceneGraphToolBindings passed to its install method. DataEventListener objects register through
 * addDataEventListener.
 */
package it.beltevo.jupiter.modules;

import com.jme.input.KeyInputListener;
import com.jme.input.MouseInputListener;
import com.jme.renderer.Camera;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.PassNode;
import com.jme.scene.Spatial;
import com.jmex.terrain.TerrainPage;

import it.beltevo.jupiter.comm.GetCameraLocation;
import it.beltevo.jupiter.comm.ReparentSpatial;
import it.beltevo.jupiter.comm.SetCameraLocation;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.framework.ApplicationModule;

import javax.swing.JComponent;

public interface SceneGraphModule extends ApplicationModule {

    /**
     * Kinds of scene change: spatials being loaded, added, removed, selected or rejected, plus
     * render-state and transform updates.
     */
    public static enum Event {
        SPATIAL_LOAD,
        SPATIAL_ADD,
        SPATIAL_REMOVE,
        SPATIAL_SELECT,
        SPATIAL_REJECT,
        RENDER_STATE_UPDATE,
        TRANSFORM_UPDATE
    }

    /**
     * Pluggable editing tool. install receives the bindings it works through, uninstall and reset
     * take no arguments, and process is given a frames-per-second value and an integer x, y
     * position.
     */
    public static interface SceneGraphTool {
        void install(final SceneGraphToolBindings bindings);
        void uninstall();
        void process(final float fps, final int x, final int y);
        void reset();
    }

    /**
     * This interface binds various interesting properties of the scene graph
     * engine to make them available to the abstract scene graph tool.
     * It also allows the tool to instruct the engine to perform some
     * operations, such as installing and uninstalling input listeners
     * and issuing commands.
     */
    public static interface SceneGraphToolBindings {
        TerrainPage getTerrainPage();
        PassNode getTerrainPassNode();
        Camera getCamera();
        Node getSceneRoot();
        Renderer getRenderer();
        SceneGraphModule getSceneGraphModule();
        /**
         * These install/uninstall pairs let a tool add mouse and key listeners through the engine
         * and later remove the same listener objects.
         */
        void installMouseInputListener(final MouseInputListener listener);
        void installKeyInputListener(final KeyInputListener listener);
        void uninstallMouseInputListener(final MouseInputListener listener);
        void uninstallKeyInputListener(final KeyInputListener listener);
        /**
         * A tool adds and removes its own spatials through the node reached by these two methods,
         * not through the node returned by getSceneRoot.
         */
        void attachToFxNode(final Spatial spatial);
        void detachFromFxNode(final Spatial spatial);
        <T extends ApplicationModule> T getModule(final Class<T> type);
    }

    public JComponent getScreen();

    /**
     * AddBoxUndoable calls this with Box.class and a Callback holding "name", "parent" and
     * "localTranslation".
     */
    public <T extends Spatial> void createSpatial(final Class<T> spatialClass,
                                                  final Callback callback);

    public void setCurrentTool(final SceneGraphTool tool);

    public void selectElement(final Callback callback);
    public void rejectElement(final Callback callback);
    public void transformElement(final Callback callback);
    /**
     * AddLightSourceUndoable passes the target node in "name", the state kind in "renderStateType"
     * and a NullStateDataWrapper in "renderStateData".
     */
    public void setElementRenderState(final Callback callback);
    public void getSelectedSpatial(final Callback callback);
    /**
     * AddModelUndoable passes "parent", "spatial", "name" and "generateNames" set to false.
     */
    public void insertSpatial(final Callback callback);
    /**
     * Callers in this code put the Light under the Light.class key and add "parent",
     * "localTranslation" and "uid".
     */
    public void insertLight(final Callback callback);
    public void removeLight(final Callback callback);
    public void updateLight(final Callback callback);
    /**
     * Callers in this code name the spatial to remove with "name" and its parent with "parent".
     */
    public void removeSpatial(final Callback callback);
    public void saveData(final Callback callback);
    public void loadData(final Callback callback);
    public void findSpatial(final Callback callback);

    public void addDataEventListener(final DataEventListener listener);
    public void setSpatialShadowingAttributes(final Callback callback);
    public void addScript(final Callback callback);
    public void removeScript(final Callback callback);
    public void setElementProperties(final Callback callback);
    public void setSpatialSettings(final Callback callback);

    /**
     * Camera and reparent operations take dedicated request objects instead of a Callback.
     */
    public void getCameraLocation(final GetCameraLocation request);
    public void setCameraLocation(final SetCameraLocation request);
    public void reparentSpatial(final ReparentSpatial request);
}
