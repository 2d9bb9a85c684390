/*
 * Runs a jME scene-graph editor. It builds an AWT canvas backed by LWJGL, owns a root node with
 * fog plus water, shadow and bloom render passes, and serves scene requests from other application
 * modules. Almost every public request method puts its work on the jME update task queue, so the
 * scene is changed by the frame loop and not on the caller's thread. Each handler dispatches on
 * the callback's concrete type, changes the graph, fires a DataEvent through DES and then calls
 * the callback back. Handlers share the root and fx nodes, the SPATIALS/OCTREE registry, the
 * current selection and the terrain, skybox and pass references. initializeModule must run first,
 * and setupEngine must have run inside the canvas setup before any queued request touches those
 * fields.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.bounding.BoundingBox;
import com.jme.bounding.BoundingVolume;
import com.jme.image.Image;
import com.jme.image.Texture;
import com.jme.image.Texture2D;
import com.jme.input.KeyInput;
import com.jme.input.KeyInputListener;
import com.jme.input.MouseInput;
import com.jme.input.MouseInputListener;
import com.jme.light.Light;
import com.jme.math.Plane;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.renderer.pass.BasicPassManager;
import com.jme.renderer.pass.ShadowedRenderPass;
import com.jme.scene.BillboardNode;
import com.jme.scene.Geometry;
import com.jme.scene.Node;
import com.jme.scene.PassNode;
import com.jme.scene.PassNodeState;
import com.jme.scene.Skybox;
import com.jme.scene.Spatial;
import com.jme.scene.TriMesh;
import com.jme.scene.VBOInfo;
import com.jme.scene.shape.Box;
import com.jme.scene.shape.Quad;
import com.jme.scene.shape.Sphere;
import com.jme.scene.state.FogState;
import com.jme.scene.state.GLSLShaderObjectsState;
import com.jme.scene.state.LightState;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.RenderState.StateType;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.system.canvas.CanvasConstructor;
import com.jme.system.canvas.JMECanvas;
import com.jme.system.canvas.SimplePassCanvasImpl;
import com.jme.util.GameTaskQueueManager;
import com.jme.util.TextureManager;
import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.export.binary.BinaryImporter;
import com.jme.util.shader.ShaderVariable;
import com.jme.util.shader.uniformtypes.ShaderVariableInt;
import com.jmex.audio.AudioSystem;
import com.jmex.awt.input.AWTMouseInput;
import com.jmex.awt.lwjgl.LWJGLAWTCanvasConstructor;
import com.jmex.effects.glsl.BloomRenderPass;
import com.jmex.effects.water.WaterRenderPass;
import com.jmex.terrain.TerrainPage;

import it.beltevo.jupiter.comm.AddForest;
import it.beltevo.jupiter.comm.AddGrassNode;
import it.beltevo.jupiter.comm.AddScript;
import it.beltevo.jupiter.comm.AddTree;
import it.beltevo.jupiter.comm.CreateSkybox;
import it.beltevo.jupiter.comm.GetCameraLocation;
import it.beltevo.jupiter.comm.GetSelectedSpatial;
import it.beltevo.jupiter.comm.GetTerrainPassNode;
import it.beltevo.jupiter.comm.LoadData;
import it.beltevo.jupiter.comm.RedoRemoveLight;
import it.beltevo.jupiter.comm.RejectSpatial;
import it.beltevo.jupiter.comm.RemoveLight;
import it.beltevo.jupiter.comm.RemoveScript;
import it.beltevo.jupiter.comm.ReparentSpatial;
import it.beltevo.jupiter.comm.SaveData;
import it.beltevo.jupiter.comm.SetBloomSettings;
import it.beltevo.jupiter.comm.SetBookmarkList;
import it.beltevo.jupiter.comm.SetCameraLocation;
import it.beltevo.jupiter.comm.SetCameraTransform;
import it.beltevo.jupiter.comm.SetElementProperties;
import it.beltevo.jupiter.comm.SetElementRenderState;
import it.beltevo.jupiter.comm.SetFXSettings;
import it.beltevo.jupiter.comm.SetShadowingAttributes;
import it.beltevo.jupiter.comm.SetSkyBoxTexture;
import it.beltevo.jupiter.comm.SetWaterSettings;
import it.beltevo.jupiter.comm.TransformSpatial;
import it.beltevo.jupiter.datawrappers.BloomSettings;
import it.beltevo.jupiter.datawrappers.FXSettings;
import it.beltevo.jupiter.datawrappers.TextureDataWrapper;
import it.beltevo.jupiter.datawrappers.WaterSettings;
import it.beltevo.jupiter.datawrappers.renderstates.GLSLShaderObjectsStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.LightStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.RenderStateDataWrapper;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.ds.SynchronizedWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.event.MulticastDataEventSource;
import it.beltevo.jupiter.framework.ApplicationModule;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.GLSLShaderArchive;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.RenderStateFactory;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.SceneGraphViewer;
import it.beltevo.jupiter.modules.ScriptManagerModule;
import it.beltevo.jupiter.modules.ToolManagerModule;
import it.beltevo.jupiter.modules.UndoRedoModule;
import it.beltevo.jupiter.modules.basic.common.ByteBufferChannel;
import it.beltevo.jupiter.modules.basic.common.FXSettingsRegistry;
import it.beltevo.jupiter.modules.basic.common.UIDGenerator;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderData;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;
import it.beltevo.jupiter.modules.basic.scenegraphmodule.AddTerrainRequest;
import it.beltevo.jupiter.modules.basic.scenegraphmodule.AddTriMeshRequest;
import it.beltevo.jupiter.modules.basic.scenegraphmodule.RebuildRenderStateRequest;
import it.beltevo.jupiter.script.Bindings;
import it.beltevo.jupiter.script.BookmarkList;
import it.beltevo.jupiter.script.OctNode;
import it.beltevo.jupiter.script.SavableProperties;
import it.beltevo.jupiter.script.Script;
import it.beltevo.jupiter.script.ScriptExecutor;
import it.beltevo.jupiter.spatials.LightToken;
import it.beltevo.jupiter.spatials.Outline3D;
import it.beltevo.jupiter.spatials.SpatialInfo;
import it.beltevo.jupiter.tools.CameraControllerTool;
import it.beltevo.jupiter.tools.RGBAWritableImage;
import it.beltevo.jupiter.tools.SplatLayerData;
import it.beltevo.jupiter.tools.SplatLayerDataList;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ShadowPassGraphModule extends DefaultModule implements SceneGraphModule {

    /**
     * Created in setupEngine. Each setFXSettings call records the latest FXSettings for the
     * spatial it changes.
     */
    private FXSettingsRegistry fxSettingsRegistry;
    
    private void setFXSettingsRegistry(FXSettingsRegistry s){
    	this.fxSettingsRegistry = s;
    }
    
    private FXSettingsRegistry getFXSettingsRegistry(){
    	return this.fxSettingsRegistry;
    }
    
    /**
     * The module view handed to a SceneGraphTool when it is installed. Each method forwards to the
     * enclosing module, so a tool reaches the terrain, input devices, fx node, camera, renderer
     * and other modules without touching private fields.
     */
    private final SceneGraphToolBindings TOOL_BINDINGS = new SceneGraphToolBindings() {

        public TerrainPage getTerrainPage() {
            return ShadowPassGraphModule.this.getTerrainPage();
        }

        public PassNode getTerrainPassNode() {
            return ShadowPassGraphModule.this.getTerrainPassNode();
        }




        // Listeners go onto the KeyInput/MouseInput instances captured in setupEngine. Those stay
        // null until setupEngine has run, so a tool installed earlier would fail here.
        public void installMouseInputListener(MouseInputListener mi) {
            ShadowPassGraphModule.this.getMouseInput().addListener(mi);
        }

        public void installKeyInputListener(KeyInputListener ki) {
            ShadowPassGraphModule.this.getKeyInput().addListener(ki);
        }

        public void uninstallMouseInputListener(MouseInputListener mi) {
            ShadowPassGraphModule.this.getMouseInput().removeListener(mi);
        }

        public void uninstallKeyInputListener(KeyInputListener ki) {
            ShadowPassGraphModule.this.getKeyInput().removeListener(ki);
        }

        // Spatials under the fx node are drawn by simpleRender after the main passes, each with a
        // fresh depth buffer. updateRenderState makes the spatial take its states from its new
        // parent chain.
        public void attachToFxNode(Spatial s) {
            ShadowPassGraphModule.this.getFxNode().attachChild(s);
            s.updateRenderState();
        }

        public void detachFromFxNode(Spatial s) {
            ShadowPassGraphModule.this.getFxNode().detachChild(s);
            s.updateRenderState();
        }

        public <T extends ApplicationModule> T getModule(Class<T> type) {
            return ShadowPassGraphModule.this.getModule(type);
        }

        public SceneGraphModule getSceneGraphModule() {
            return ShadowPassGraphModule.this;
        }

        public Camera getCamera() {
            return ShadowPassGraphModule.this.getCamera();
        }

        public Node getSceneRoot() {
            return ShadowPassGraphModule.this.getRootNode();
        }

        public Renderer getRenderer() {
            return ShadowPassGraphModule.this.getRenderer();
        }
    };
    /**
     * Every add, remove, select, reject, transform, render-state and load event is multicast from
     * here to the listeners registered through addDataEventListener.
     */
    private final MulticastDataEventSource DES = MulticastDataEventSource.newInstance();
    /**
     * The display system and canvas constructor used by initializeModule to register and create
     * the AWT canvas.
     */
    private final String DISPLAY_SYSTEM_ID = "LWJGL";
    private final Class<? extends CanvasConstructor> CANVAS_CONSTRUCTOR_CLASS = LWJGLAWTCanvasConstructor.class;
    /**
     * Volatile because componentResized writes the size on the AWT event thread, while update and
     * updateCameraPerspective read it from the frame loop. Both fields start at 640x480.
     */
    private volatile int canvasWidth = 640;
    private volatile int canvasHeight = 480;

    /**
     * The Bindings given to ScriptExecutor. Scripts reach the camera, the root, spatials by id,
     * region queries, property search and terrain height, plus the frame time that simpleUpdate
     * stores just before scripts run.
     */
    private final class CustomBindings implements Bindings {

        /**
         * Written by simpleUpdate each frame before executeScripts, so getTimePerFrame returns the
         * current frame's time.
         */
        private float timePerFrame;

        private void setTimePerFrame(float tpf) {
            this.timePerFrame = tpf;
        }

        public Camera getCamera() {
            return ShadowPassGraphModule.this.getCamera();
        }

        public Node getSceneRoot() {
            return ShadowPassGraphModule.this.getRootNode();
        }

        /**
         * Looks only in SPATIALS. Box, sphere, acquireChildren and addTriMesh results are
         * registered there; nodes, quads, trees, lights and generic insertions are not, so their
         * ids give null.
         */
        public Spatial getSpatial(String id) {
            return SPATIALS.get(id);
        }

        public float getTimePerFrame() {
            return this.timePerFrame;
        }

        public Collection<Spatial> getSpatials(Vector3f from, Vector3f to) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * Fills a new list with whatever OCTREE reports for the region. The list is empty when
         * nothing lies there.
         */
        public Collection<Spatial> getSpatials(BoundingVolume region) {
            LinkedList<Spatial> r = new LinkedList<Spatial>();
            OCTREE.get(region, r);
            return r;
        }

        public String createSpatial(Spatial s) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void removeSpatial(String id) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * Delegates to findSpatialByProperty, so matching uses the "properties" user data that
         * setElementProperties stores.
         */
        public List<Spatial> findSpatial(String propertyName, Object propertyValue) {
            return findSpatialByProperty(propertyName, propertyValue);
        }

		/**
		 * Returns 0 when no terrain page exists (see getTerrainHeightAt).
		 */
		public float getTerrainHeight(Vector3f location) {
			return getTerrainHeightAt(location);
		}
    }

    /**
     * Collects every spatial under the root whose "properties" map holds propertyValue under
     * propertyName. propertyValue must not be null, because equals is called on it. A spatial
     * without properties, or whose map lacks the key, does not match.
     */
    private List<Spatial> findSpatialByProperty(String propertyName, Object propertyValue) {
        LinkedList<Spatial> results = new LinkedList<Spatial>();
        LinkedList<Spatial> stack = new LinkedList<Spatial>();
        // push and pop work on the head while addAll appends to the tail. After the root, the list
        // therefore acts as a queue and the walk is breadth-first, so results come level by level.
        stack.push(getRootNode());
        while (stack.size() != 0) {
            Spatial s = stack.pop();
            SavableProperties prop = (SavableProperties) s.getUserData("properties");

            if (prop != null) {

                Object pValue = prop.get(propertyName);

                // The comparison uses the requested value's equals. For example, an Integer 3 does
                // not match a stored Long 3.
                if (propertyValue.equals(pValue)) {
                    results.add(s);
                }
            }

            if (s instanceof Node) {
                Node n = (Node) s;
                // The child list is read only when the count is nonzero, guarding against a
                // childless node whose list is absent.
                if (n.getQuantity() != 0) {
                    stack.addAll(n.getChildren());
                }
            }
        }
        return results;
    }
    /**
     * Declared before SCRIPT_EXECUTOR, because field initialisers run in text order and the
     * executor is built with these bindings.
     */
    private final CustomBindings BINDINGS = new CustomBindings();
    /**
     * Scripts are added and removed by addScript/removeScript and run once per frame from
     * simpleUpdate.
     */
    private final ScriptExecutor SCRIPT_EXECUTOR = ScriptExecutor.newInstance(BINDINGS);
    /**
     * Built while the module is constructed. canvasWidth/canvasHeight are declared earlier, so the
     * implementor starts at 640x480.
     */
    private final SimplePassCanvasImpl CANVAS_IMPL = new SimplePassCanvasImpl(getCanvasWidth(), getCanvasHeight()) {

        @Override
        public void simpleSetup() {
            // super.simpleSetup creates the canvas root, camera and pass manager that setupEngine
            // relies on, so the order cannot be swapped.
            super.simpleSetup();
            setupEngine();
        }

        @Override
        public void simpleUpdate() {
            // Input, audio, skybox and the active tool are updated first. The frame time is then
            // stored and scripts run, so scripts see this frame's tool changes and tpf.
            super.simpleUpdate();
            update(this.tpf);
            BINDINGS.setTimePerFrame(tpf);
            SCRIPT_EXECUTOR.executeScripts();
        }

        @Override
        public void simpleRender() {
            // After the pass manager has rendered the scene, each fx child is drawn on top.
            super.simpleRender();
            if (getFxNode().getQuantity() != 0) {
                Collection<Spatial> fxSpatials = getChildren(getFxNode());
                Renderer r = getRenderer();
                for (Spatial s : fxSpatials) {
                    // The depth buffer is cleared before each fx child, so outlines are never
                    // hidden behind scene geometry or each other.
                    r.clearZBuffer();
                    // Only children whose render queue mode is 2 are drawn here; any other fx
                    // child is skipped by this loop.
                    if (s.getRenderQueueMode() == 2) {
                        r.draw(s);
                    }
                }
            }
        }
    };
    /**
     * Region index behind getSpatials(region). addWorldElement fills it and removeWorldElement
     * empties it.
     */
    private final OctNode OCTREE = new OctNode(0, 0, 0, 10000);
    /**
     * Keyed by spatial name. A second spatial with the same name replaces the first entry, which
     * is why removeSpatial checks identity before unregistering.
     */
    private final HashMap<String, Spatial> SPATIALS = new HashMap<String, Spatial>();
    /**
     * selectElement clears this set and adds one spatial, so it holds at most the latest
     * selection. rejectElement by name leaves it unchanged.
     */
    private final HashSet<Spatial> SELECTED_ELEMENTS = new HashSet<Spatial>();
    /**
     * Supplies the numeric suffix after '#' in generated names. resetUidGenerator reseeds it from
     * a loaded scene's names.
     */
    private final UIDGenerator UIDGENERATOR = new UIDGenerator();
    private Spatial currentNode;
    private KeyInput keyInput;
    private MouseInput mouseInput;
    private SceneGraphTool currentTool;
    private Node rootNode;
    private Node waterReflectionNode; //the node that will be reflected onto the water
    private Node fxNode;
    private Spatial selectedSpatial;
    private ShadowedRenderPass shadowPass;
    private Skybox skybox;
    private WaterRenderPass waterPass;
    private BloomRenderPass bloomRenderPass;
    private PassNode terrainPassNode; //the node that carries the terrain and its texture state
    private JComponent canvasContainer;
    private JMECanvas canvas;
    private TerrainPage terrainPage;

    private void setBloomRenderPass(BloomRenderPass p) {
        this.bloomRenderPass = p;
    }

    private BloomRenderPass getBloomRenderPass() {
        return this.bloomRenderPass;
    }

    private void setSkybox(Skybox box) {
        DebugPrinter.print(this,"Settings skybox " + box);
        this.skybox = box;
    }

    private Skybox getSkybox() {
        return this.skybox;
    }

    private void setWaterRenderPass(WaterRenderPass p) {
        this.waterPass = p;
    }

    private WaterRenderPass getWaterRenderPass() {
        return this.waterPass;
    }

    private ShadowedRenderPass getShadowPass() {
        return this.shadowPass;
    }

    private void setShadowPass(ShadowedRenderPass pass) {
        this.shadowPass = pass;
    }

    /**
     * The pass manager belongs to the canvas implementor. setupEngine adds the water, shadow and
     * bloom passes in that order.
     */
    private BasicPassManager getPassManager() {
        return this.CANVAS_IMPL.getManager();
    }

    /**
     * Runs once from simpleSetup, when the GL context exists. Every other method assumes the
     * nodes, passes, registry and inputs it sets.
     */
    private void setupEngine() {
    	this.setFXSettingsRegistry(FXSettingsRegistry.newInstance());
        // The fx node holds highlight outlines and tool overlays. It is a sibling of the root
        // under the canvas root, so it is never saved, searched by findNodeByName, or covered by
        // the shadow pass.
        this.fxNode = new Node("fx node");
        this.rootNode = new Node("root");
        this.setWaterReflectionNode(new Node("water reflection"));
        
        // The root carries an info with type "root". saveData later stores the script list in this
        // info, and getCodeForSpatial reads "root" as code 0.
        SpatialInfo info = new SpatialInfo();
        info.setString("name", "root");
        info.setString("type", "root");
        Utils.setSpatialInfo(rootNode, info);

        // fxNode is attached before rootNode, but simpleRender draws fx children again after the
        // scene, so this order does not decide visibility.
        this.CANVAS_IMPL.getRootNode().attachChild(fxNode);
        this.CANVAS_IMPL.getRootNode().attachChild(rootNode);
        this.CANVAS_IMPL.getRootNode().updateRenderState();


        

        // Fog grows linearly from farPlane/10 to farPlane, which is 50 to 500 units. At the
        // camera's far plane of 250 (set in updateCameraPerspective), about (500-250)/(500-50) =
        // 0.56 of the surface colour remains under white fog.
        float farPlane = 500f;

        FogState fogState = getRenderer().createFogState();
        fogState.setDensity(1.0f);
        fogState.setEnabled(true);
        fogState.setColor(new ColorRGBA(1.0f, 1.0f, 1.0f, 1.0f));
        fogState.setEnd(farPlane);
        fogState.setStart(farPlane / 10.0f);
        fogState.setDensityFunction(FogState.DensityFunction.Linear);
        fogState.setQuality(FogState.Quality.PerVertex);
        // Fog sits on the root, so every spatial below inherits it unless it sets its own fog
        // state.
        this.getRootNode().setRenderState(fogState);
        this.getRootNode().updateRenderState();

        //SETUP RENDER PASS MANAGER
        this.getRootNode().attachChild(this.getWaterReflectionNode());//attach reflected scene to the graph
        // The water pass starts disabled. It is enabled only when a spatial becomes water through
        // setFXSettings, setWaterSettings or a load.
        this.setWaterRenderPass(new WaterRenderPass(getCamera(), 4, false, true));
        // The water plane has normal +Y and constant 0, so the reflecting surface is y = 0 in
        // world space.
        this.getWaterRenderPass().setWaterPlane(new Plane(new Vector3f(0, 1, 0), 0.0f));
        this.getWaterRenderPass().setEnabled(false);
        // Added first, so the water pass renders before the shadow and bloom passes.
        this.CANVAS_IMPL.getManager().add(getWaterRenderPass());

        //create the shadow pass
        this.setShadowPass(new ShadowedRenderPass());
        // The shadow pass renders the whole root. Only spatials later added as occluders cast
        // shadows; see insertSpatial, setSpatialShadowingAttributes, setFXSettings and
        // setupLogicalProperties.
        this.getShadowPass().add(this.getRootNode());
        this.getShadowPass().setRenderShadows(true);
        // Modulative lighting darkens shadowed areas toward the black shadow colour set below. The
        // stencil bits requested in initializeModule are needed for the shadow volumes.
        this.getShadowPass().setLightingMethod(ShadowedRenderPass.LightingMethod.Modulative);
        this.getShadowPass().setShadowColor(ColorRGBA.black.clone());
        this.CANVAS_IMPL.getManager().add(this.getShadowPass());

        //create the bloom effect
        this.setBloomRenderPass(new BloomRenderPass(getCamera(), 4));
        // With setUseCurrentScene(false), bloom works only on spatials added to the pass. It stays
        // disabled until the first spatial is flagged for bloom.
        this.getBloomRenderPass().setUseCurrentScene(false);
        this.getBloomRenderPass().setEnabled(false);
        this.getPassManager().add(this.getBloomRenderPass());

        // The camera starts at the origin. createNewTerrainData later lifts it above the terrain.
        getCamera().setLocation(Vector3f.ZERO);
        currentNode = rootNode;
        // KeyInput.get returns the AWT provider chosen in initializeModule, which was set before
        // the canvas, and so this setup, existed.
        this.setKeyInput(KeyInput.get());
        this.setMouseInput(MouseInput.get());

    }

    private Node getGlobalNode() {
        return this.CANVAS_IMPL.getRootNode();
    }

    /**
     * Called once per frame from simpleUpdate, before scripts run.
     */
    private void update(float timePerFrame) {
        // Polling input first delivers this frame's events to tool listeners before the tool's
        // process call below.
        getKeyInput().update();
        getMouseInput().update();
        com.jmex.audio.AudioSystem.getSystem().update();
        // Moves the skybox to the camera every frame, so the camera can never reach its faces.
        updateSkyboxLocation();
        
        // The tool gets the frame time and the current canvas size; with no tool installed nothing
        // else happens.
        if (this.currentTool != null) {
            this.currentTool.process(timePerFrame, getCanvasWidth(), getCanvasHeight());
        }
    }

    private void updateSkyboxLocation() {
        final Skybox box = getSkybox();
        if (box != null) {
            Camera camera = getCamera();
            Vector3f v = camera.getLocation();
            // Only translation is copied. The skybox's rotation stays fixed, so its faces keep
            // their world directions while following the camera.
            box.setLocalTranslation(v.x, v.y, v.z);
        }
    }

    /**
     * Comes from the DisplaySystem singleton rather than the canvas implementor. Render states
     * created with it serve the same GL context.
     */
    private Renderer getRenderer() {
        return DisplaySystem.getDisplaySystem().getRenderer();
    }

    private Camera getCamera() {
        return this.CANVAS_IMPL.getCamera();
    }

    protected Node getRootNode() {
        return this.rootNode;
    }

    private Node getFxNode() {
        return this.fxNode;
    }

    private Node getWaterReflectionNode() {
        return this.waterReflectionNode;
    }

    private void setWaterReflectionNode(Node n) {
        this.waterReflectionNode = n;
    }

    /**
     * Answers only GetSelectedSpatial requests, on the frame loop. Other callback types are logged
     * with a stack trace and never called back.
     */
    public void getSelectedSpatial(final Callback callback) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                // The answer may be null when nothing is selected.
                if (callback instanceof GetSelectedSpatial) {
                    getSelectedSpatial((GetSelectedSpatial) callback);
                } else {
                    DebugPrinter.stackPrint("Unrecognized callback " + callback);
                }
                return null;
            }
        });
    }

    private void getSelectedSpatial(GetSelectedSpatial request) {
        request.setAnswer(getSelectedSpatial());
        request.call();
    }

    private Spatial getSelectedSpatial() {
        return this.selectedSpatial;
    }

    /**
     * Picks the node that new content goes under. A selected Node is used as is, a selected leaf
     * gives its parent, and no selection gives the root. For example, with Box#7 under Node#3
     * selected, the result is Node#3.
     */
    public Node getSelectedNode() {
        Spatial s = getSelectedSpatial();
        DebugPrinter.print(this,"Selected element is " + s);
        if (s instanceof Node) {
            return (Node) s;
        }
        // If the root itself is selected, the first branch returns it, because the root is a Node.
        return (s == null) ? getRootNode() : s.getParent();
    }

    /**
     * Places new objects a fixed distance ahead of the camera. For example, a camera at (0.4, 2,
     * 0) looking along (0, 0, -1) with distance 2 gives (0.4, 2, -2), rounded to (0, 2, -2).
     */
    private Vector3f computeInsertionSlot(float distanceFromCamera) {
        Camera camera = getCamera();
        Vector3f cameraLocation = camera.getLocation();
        Vector3f cameraDirection = camera.getDirection();
        Vector3f displacement = cameraDirection.mult(distanceFromCamera);
        Vector3f slot = new Vector3f(cameraLocation);
        slot.addLocal(displacement);
        // Each coordinate is rounded to the nearest whole unit with Math.round, which rounds
        // halves upward: -2.5 becomes -2 and 2.5 becomes 3.
        slot.set(Math.round(slot.x), Math.round(slot.y), Math.round(slot.z));
        return slot;
    }

    /**
     * For example, prefix "Box" with generated uid 12 gives "Box#12". getCodeForSpatial reads the
     * part after the last '#' back when a scene loads.
     */
    private String generateIdentifier(String prefix) {
        return prefix + "#" + this.UIDGENERATOR.generateNextUID();
    }

    /**
     * Searches breadth-first from the root with getBranch and returns the first name match, so
     * with duplicates the shallowest wins. It returns null when nothing matches, including for a
     * null name. Every spatial under the root must have a non-null name, because equals is called
     * on it.
     */
    private Spatial findNodeByName(String name) {
        for (Spatial s : getBranch(getRootNode())) {
            // The fx node and canvas root are not searched, so outline spatials sharing a name are
            // never returned.
            if (s.getName().equals(name)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Optional "localTranslation" and "name" entries override the defaults of 2 units ahead and a
     * generated "Box#n". attachCreated writes them back, so passing the same callback again
     * rebuilds an identical box in the same place.
     */
    private void createBox(final Callback callback) {

        Vector3f localTranslation = (Vector3f) callback.get("localTranslation");
        if (localTranslation == null) {
            localTranslation = computeInsertionSlot(2.0f);
        }
        String requestedName = (String) callback.get("name");
        String newObjectName = (requestedName != null) ? requestedName : generateIdentifier("Box");
        // Extents of 0.5 on each axis give a unit cube centred on the box's local origin.
        attachCreated(callback, new Box(newObjectName, new Vector3f(), 0.5f, 0.5f, 0.5f), "box",
                newObjectName, localTranslation);
    }

    /**
     * The common part of createBox and createSphere: places the new geometry, attaches it under
     * its parent with an info of the given type, announces it and calls back.
     */
    private void attachCreated(final Callback callback, Geometry geometry, String type, String newObjectName,
            Vector3f localTranslation) {
        // The translation is applied before bounds are computed, so the first world bound already
        // reflects the position.
        geometry.setLocalTranslation(localTranslation);
        // A bounding box is assigned before updateModelBound, which fits a model bound only when
        // one is present.
        geometry.setModelBound(new BoundingBox());
        geometry.updateModelBound();
        geometry.updateGeometricState(0, true);

        // Without an explicit "parent", the new geometry goes under getSelectedNode. The name must
        // resolve to a Node under the root: an unknown name gives a null node and fails at
        // attachChild, and a non-Node fails the cast.
        String parentName = (String) callback.get("parent");
        if (parentName == null) {
            parentName = getSelectedNode().getName();
        }
        Node node = (Node) findNodeByName(parentName);
        node.attachChild(geometry);
        node.updateGeometricState(0, true);
        node.updateRenderState();
        // The info is set straight as user data with only a type, and no name key.
        SpatialInfo info = SpatialInfo.newInstance();
        info.setString("type", type);
        geometry.setUserData("info", info);

        // The event fires after attaching but before addWorldElement, so listeners see the spatial
        // in the graph but not yet in SPATIALS or OCTREE.
        DataEvent e = DataEvent.newInstance();
        e.set(Event.class, Event.SPATIAL_ADD);
        e.set(Spatial.class, geometry);
        e.set(Node.class, node);
        DES.fireEvent(e);

        // Writing back name, translation and parent records exactly what was created for the
        // caller.
        callback.set("name", newObjectName);
        callback.set("localTranslation", localTranslation);
        callback.set("parent", parentName);
        // Registers the geometry by name for script lookups and region queries.
        addWorldElement(geometry);
        callback.call();
    }

    /**
     * As createBox, with a sphere of radius 0.5 whose info type is "model".
     */
    private void createSphere(final Callback callback) {
        Vector3f localTranslation = (Vector3f) callback.get("localTranslation");
        if (localTranslation == null) {
            localTranslation = computeInsertionSlot(2.0f);
        }
        String requestedName = (String) callback.get("name");
        String newObjectName = (requestedName != null) ? requestedName : generateIdentifier("Sphere");
        // Sixteen is passed for both sphere subdivision arguments.
        attachCreated(callback, new Sphere(newObjectName, 16, 16, 0.5f), "model", newObjectName, localTranslation);
    }

    /**
     * Walks the branch breadth-first and reloads, for each spatial, texture images from the image
     * archive and shader programs from the shader archive. Branches then draw with archived data
     * whether they were just inserted or loaded.
     */
    private void resolveResources(Spatial spatial) {
        for (Spatial s : getBranch(spatial)) {
        	final SpatialInfo info = (SpatialInfo)s.getUserData("info");
        	// Water-typed spatials are skipped entirely: no texture or shader work is done for
        	// them.
        	if(info != null && "water".equals(info.getString("type"))){
        		DebugPrinter.print(this, "Skipping water...");
        		continue;
        	}
            TextureState ts = (TextureState) s.getRenderState(StateType.Texture);
            if (ts != null) {
                // Only units that actually hold a texture are visited, up to
                // getNumberOfSetTextures.
                for (int i = 0; i < ts.getNumberOfSetTextures(); i++) {
                    Texture tex = ts.getTexture(i);
                    DebugPrinter.print(this,"Resolving Texture Image for Texture Location " + (tex == null ? null : tex.getImageLocation()));
                    // Textures without an image location are left as they are. Any resolution
                    // failure other than decoding, such as an image missing from the archive,
                    // propagates out of this loop.
                    if (tex != null && tex.getImageLocation() != null) {
                        this.resolveTextureImage(tex);
                        // Reassigns the same texture to its unit after its image was replaced.
                        ts.setTexture(tex, i);
                    }
                }
            }
            
            GLSLShaderObjectsState sh = (GLSLShaderObjectsState)s.getRenderState(StateType.GLSLShaderObjects);
            // A spatial with a shader state must carry a SpatialInfo with "shaderid", as
            // rebuildRenderState records. The program is looked up in GLSLShaderArchive by that id
            // and loaded into the state.
            if( sh != null ){
            	sh.setEnabled(true);
            	int size = sh.getShaderUniforms().size();
            	DebugPrinter.print(this, "GLSLShaderObjectsState Detected...Uniform count: "+size);
            	DebugPrinter.print("Shader Id: ", info.getString("shaderid"));
            	DebugPrinter.print("Shader Label: ", info.getString("shaderlabel"));
            	GLSLShaderData archivedShaderData = this.getModule(GLSLShaderArchive.class).loadData(info.getString("shaderid"));
            	sh.load(archivedShaderData.getVertexProgram(), archivedShaderData.getFragmentProgram());
            	DebugPrinter.print(this,"Shader programs loaded and installed.");
            }
            
            // Called for every visited spatial, so replaced images and programs take effect before
            // the branch is next drawn.
            s.updateRenderState();
        }
    }

    /**
     * Replaces the texture's image with the archived bytes stored under its image location,
     * decoded through ImageIO.
     */
    private void resolveTextureImage(Texture texture) {
        String imageLocation = texture.getImageLocation();
        final ImageArchiveImage imageData = this.getModule(ImageArchiveModule.class).getImage(imageLocation);

        // An image location with no archive entry is treated as an error and aborts the caller.
        if (imageData == null) {
            throw new RuntimeException("Image Data should not be null here...");
        }
        // Decoding failures are printed. The texture then keeps whatever image it had, and the
        // caller goes on.
        ByteArrayInputStream in = new ByteArrayInputStream(imageData.getData());
        try {
            BufferedImage image = ImageIO.read(in);
            Image textureImage = TextureManager.loadImage(image, true);
            texture.setImage(textureImage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds or removes the green Outline3D that marks a spatial on screen. Outlines live under the
     * fx node and are linked to their spatial only by sharing its name.
     */
    private void setHighlight(final Spatial spatial, boolean state) {

        if (state) {
            String spatialName = spatial.getName();
            boolean hasHighlight = false;

            // Looks for an existing Outline3D with the same name so repeated highlighting never
            // stacks outlines.
            for (Spatial s : getChildren(getFxNode())) {
                if (s.getName() != null && s.getName().equals(spatial.getName()) && s instanceof Outline3D) {
                    hasHighlight = true;
                    break;
                }
            }


            if (!hasHighlight) {
                BoundingVolume bounds = spatial.getWorldBound();
                // A spatial without a world bound gets a zero-size box at its local translation,
                // so the outline is a point at that spot.
                if (bounds == null) {
                    bounds = new BoundingBox(spatial.getLocalTranslation(), 0, 0, 0);
                }

                // The outline is built from the world bound with 0.05 passed as its third
                // argument, and is named after the spatial so removeFxNodes can find it.
                Geometry shape = new Outline3D(spatial.getName(), bounds, 0.05f);
                shape.setDefaultColor(ColorRGBA.green);
                // Lighting is off so the outline shows its default green regardless of the lights
                // in the scene.
                shape.setLightCombineMode(Spatial.LightCombineMode.Off);
                getFxNode().attachChild(shape);
                getFxNode().updateGeometricState(0, true);
                getFxNode().updateRenderState();
            }
        } else {
            //remove the highlight
            removeFxNodes(spatial);
        }
    }

    /**
     * Returns the node's own child list, not a copy. Callers must not attach or detach while
     * iterating it. Leaves and empty nodes give an immutable empty list.
     */
    private Collection<Spatial> getChildren(Spatial root) {
        Collection<Spatial> result = Collections.emptyList();
        if (root instanceof Node) {
            Node node = (Node) root;
            if (node.getQuantity() != 0) {
                result = node.getChildren();
            }
        }
        return result;
    }

    /**
     * Returns a snapshot of parent plus all its descendants in breadth-first order. For example, a
     * root with children A and B, where A holds C, gives [root, A, B, C].
     */
    private Collection<Spatial> getBranch(Spatial parent) {
        ArrayList<Spatial> list = new ArrayList<Spatial>();
        list.add(parent);
        // The loop bound is re-read each pass, so children appended during the loop are visited in
        // turn.
        for (int i = 0; i < list.size(); i++) {
            Spatial s = list.get(i);

            if (s instanceof Node) {
                Node n = (Node) s;
                if (n.getQuantity() != 0) {
                    list.addAll(n.getChildren());
                }
            }
        }
        return list;
    }

    /**
     * Removes every fx element whose name matches any spatial in target's branch. Removing Node#3
     * thus also drops the outlines of all its descendants.
     */
    private void removeFxNodes(Spatial target) {
        // May be null for an fx node with no children, which the next check allows for.
        Collection<Spatial> fxElements = getFxNode().getChildren();
        if (fxElements != null) {
            Set<String> names = new HashSet<String>();
            for (Spatial s : getBranch(target)) {
                names.add(s.getName());
            }

            // The live child list is copied before detaching, since detaching while iterating it
            // would throw ConcurrentModificationException.
            fxElements = new ArrayList<Spatial>(fxElements);
            for (Spatial s : fxElements) {
                // Matching is by name alone, so an fx element that merely shares a name with a
                // removed spatial is removed too.
                if (names.contains(s.getName())) {
                    Node parent = s.getParent();
                    parent.detachChild(s);
                }
            }
            getFxNode().updateGeometricState(0, true);
            getFxNode().updateRenderState();
        }
    }

    /**
     * Walks everything under the fx node and recomputes each Outline3D found. There is no name
     * check, so each outline takes target's world bound.
     */
    private void updateFxNodes(Spatial target) {
        Node parent = getFxNode();
        ArrayList<Spatial> elements = new ArrayList<Spatial>();
        elements.add(parent);
        for (int i = 0; i < elements.size(); i++) {
            Spatial s = elements.get(i);
            if (s instanceof Node) {
                Node n = (Node) s;
                if (n.getQuantity() != 0) {
                    elements.addAll(n.getChildren());
                }
            }
            if (s instanceof Outline3D) {
                BoundingVolume vol = target.getWorldBound();
                // When target has no world bound, the outline collapses to a point at the
                // outline's own local translation.
                if (vol == null) {
                    vol = new BoundingBox(s.getLocalTranslation(), 0, 0, 0);
                }
                ((Outline3D) s).recompute(vol);
            }
        }
    }

    /**
     * Rejects only if elementName is the current selection. The highlight is removed and the
     * selection cleared, and the rejected spatial is returned, or null when the name did not
     * match.
     */
    private Spatial rejectElement(String elementName) {
        Spatial rejectedElement = null;

        if (selectedSpatial != null && selectedSpatial.getName().equals(elementName)) {
            this.setHighlight(selectedSpatial, false);
            rejectedElement = selectedSpatial;
            this.selectedSpatial = null;
        }
        return rejectedElement;
    }

    /**
     * Drops the highlight of every spatial ever collected in SELECTED_ELEMENTS since the last
     * clear, then empties the set.
     */
    private void rejectAllElements() {
        for (Spatial s : this.SELECTED_ELEMENTS) {
            setHighlight(s, false);
        }
        this.SELECTED_ELEMENTS.clear();
    }

    private KeyInput getKeyInput() {
        return keyInput;
    }

    private void setKeyInput(KeyInput k) {
        this.keyInput = k;
    }

    private int getCanvasWidth() {
        return canvasWidth;
    }

    private void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    private int getCanvasHeight() {
        return canvasHeight;
    }

    private void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    private MouseInput getMouseInput() {
        return mouseInput;
    }

    private void setMouseInput(MouseInput m) {
        this.mouseInput = m;
    }

    /**
     * Requests 8 stencil bits for the shadow pass, then builds the canvas and its container on the
     * AWT event thread.
     */
    @Override
    public void initializeModule() {

        // Set before any canvas is created, because the stencil size is fixed when the GL context
        // is made.
        DisplaySystem.getDisplaySystem().setMinStencilBits(8);

        // The canvas and panel are built later on the event thread. getScreen returns null until
        // this runnable has run.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                // The AWT key provider must be chosen before KeyInput.get below and before
                // setupEngine captures the instance.
                KeyInput.setProvider("com.jmex.awt.input.AWTKeyInput");
                DisplaySystem display = DisplaySystem.getDisplaySystem(DISPLAY_SYSTEM_ID);
                display.registerCanvasConstructor("AWT", CANVAS_CONSTRUCTOR_CLASS);
                // Created at the current size fields, which are 640x480 unless a resize already
                // ran.
                canvas = (JMECanvas) display.createCanvas(getCanvasWidth(), getCanvasHeight());
                canvas.setUpdateInput(true);
                // Asks the canvas for a target rate of 15.
                canvas.setTargetRate(15);
                Component awtCanvas = (Component) canvas;
                // The canvas prefers 640x480. The GridLayout container below stretches it to
                // whatever size the panel gets.
                awtCanvas.setPreferredSize(new Dimension(getCanvasWidth(), getCanvasHeight()));

                // keep the canvas size and the camera perspective in sync with the component
                awtCanvas.addComponentListener(new ComponentAdapter() {

                    @Override()
                    public void componentResized(ComponentEvent e) {
                        // Runs on the event thread. It stores the new size, resizes the
                        // implementor and queues the frustum change for the frame loop.
                        Component component = e.getComponent();

                        setCanvasWidth(component.getWidth());
                        setCanvasHeight(component.getHeight());
                        CANVAS_IMPL.resizeCanvas(getCanvasWidth(), getCanvasHeight());
                        updateCameraPerspective();
                    }
                });

                // The cast succeeds because the provider chosen above is the AWT one, which
                // implements KeyListener.
                KeyListener kl = (KeyListener) KeyInput.get();
                awtCanvas.addKeyListener(kl);
                // Mouse input is set up only for a java.awt.Canvas. Otherwise the problem is
                // logged and mouse input is left as it was.
                if (awtCanvas instanceof java.awt.Canvas) {
                    AWTMouseInput.setup((java.awt.Canvas) awtCanvas, false);
                } else {
                    Logger.getLogger(this.getClass().getName()).log(Level.OFF, "Cannot setup AWTMouseInput. Expected java.awt.Canvas, found " + awtCanvas.getClass());
                }

                // Hands the canvas its implementor. CANVAS_IMPL.simpleSetup, and with it
                // setupEngine, runs once the canvas initialises its GL context.
                canvas.setImplementor(CANVAS_IMPL);
                canvasContainer = new JPanel(new GridLayout(1, 1));
                canvasContainer.add(awtCanvas);

                // The panel prefers, and is at least, 320x240. It starts at that size until a
                // layout resizes it.
                canvasContainer.setPreferredSize(new Dimension(320, 240));
                canvasContainer.setMinimumSize(canvasContainer.getPreferredSize());
                canvasContainer.setSize(canvasContainer.getPreferredSize());
            }
        });
    }

    /**
     * Rebuilds the projection on the frame loop with a 45-degree field of view, near plane 1, far
     * plane 250 and aspect width/height. For example, 800x600 gives 1.333. A zero height gives an
     * infinite aspect, since float division does not throw.
     */
    private void updateCameraPerspective() {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                getCamera().setFrustumPerspective(
                        45.0f, (float) getCanvasWidth() / (float) getCanvasHeight(),
                        1, 250.0f);

                getCamera().update();
                return null;
            }
        });
    }

    /**
     * Swaps the active tool on the frame loop: the previous tool is uninstalled before the new one
     * is installed.
     */
    public void setCurrentTool(SceneGraphTool tool) {

        // The tool travels to the frame loop through SynchronizedWrapper rather than a plain
        // captured field.
        final SynchronizedWrapper<SceneGraphTool> swap = SynchronizedWrapper.newInstance(tool);
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                if (currentTool != null) {
                    currentTool.uninstall();
                }
                currentTool = swap.get();
                // With a null tool, currentTool stays null and ToolManagerModule is asked to set
                // its default tool.
                installTool(currentTool);
                return null;
            }
        });
    }

    /**
     * A non-null tool receives TOOL_BINDINGS, through which it can install input listeners and fx
     * overlays.
     */
    private void installTool(SceneGraphTool tool) {
        if (tool == null) {
            getModule(ToolManagerModule.class).setDefaultTool();

        } else {
            tool.install(this.TOOL_BINDINGS);
        }
    }

    /**
     * Null until the event-thread runnable in initializeModule has built the panel.
     */
    public JComponent getScreen() {
        return this.canvasContainer;
    }

    /**
     * Creates a primitive on the frame loop, chosen by exact class match, so subclasses do not
     * match. Any other class is ignored and the callback is never called.
     */
    public <T extends Spatial> void createSpatial(final Class<T> spatialType, final Callback callback) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                if (spatialType == Box.class) {
                    createBox(callback);
                } else if (spatialType == Sphere.class) {
                    createSphere(callback);
                } else if (spatialType == Node.class) {
                    createNode(callback);
                } else if (spatialType == BillboardNode.class) {
                    createBillboardNode(callback);
                } else if (spatialType == Quad.class) {
                    createQuad(callback);
                }
                return null;
            }
        });
    }

    /**
     * Ignores any "name" or "parent" in the request. It always uses a generated "Quad#n" under the
     * selected node, 3 units ahead unless "localTranslation" is given. The quad is not registered
     * in SPATIALS and nothing is written back before the call.
     */
    private void createQuad(Callback request) {
        String id = generateIdentifier("Quad");
        Vector3f localTranslation = (Vector3f) request.get("localTranslation");
        if (localTranslation == null) {
            localTranslation = computeInsertionSlot(3);
        }

        Node parent = getSelectedNode();

        // A 1x1 quad centred on its local origin.
        Quad quad = new Quad(id, 1, 1);
        quad.setLocalTranslation(localTranslation);
        SpatialInfo info = new SpatialInfo();
        info.setString("type", "quad");
        quad.setUserData("info", info);
        parent.attachChild(quad);
        quad.setModelBound(new BoundingBox());
        quad.updateModelBound();
        quad.updateWorldBound();

        quad.updateRenderState();

        DataEvent event = DataEvent.newInstance();
        event.set(Event.class, Event.SPATIAL_ADD);
        event.set(Node.class, parent);
        event.set(Spatial.class, quad);
        DES.fireEvent(event);
        request.call();
    }

    /**
     * Creates an empty billboard node under the selected node. It gets no translation, so it sits
     * at its parent's origin.
     */
    private void createBillboardNode(Callback request) {
        String id = generateIdentifier("BillboardNode");
        Node parent = getSelectedNode();

        BillboardNode child = new BillboardNode(id);
        // Alignment value 1 is passed to setAlignment.
        child.setAlignment(1);



        child.setModelBound(new BoundingBox());
        SpatialInfo info = new SpatialInfo();
        info.setString("type", "billboardNode");
        child.setUserData("info", info);

        // Attached without a bound update or registration in SPATIALS. Only the event and the
        // callback follow.
        parent.attachChild(child);
        DataEvent event = DataEvent.newInstance();
        event.set(Event.class, Event.SPATIAL_ADD);
        event.set(Node.class, parent);
        event.set(Spatial.class, child);
        DES.fireEvent(event);
        request.call();
    }

    /**
     * Creates an empty grouping node "Node#n" under the selected node. Requests for Node.class
     * come through createSpatial.
     */
    private void createNode(Callback request) {
        String id = generateIdentifier("Node");

        Node parent = getSelectedNode();
        Node child = new Node(id);
        child.setModelBound(new BoundingBox());
        SpatialInfo info = new SpatialInfo();
        info.setString("type", "node");
        child.setUserData("info", info);

        parent.attachChild(child);
        child.updateModelBound();
        child.updateWorldBound();

        DataEvent event = DataEvent.newInstance();
        event.set(Event.class, Event.SPATIAL_ADD);
        event.set(Node.class, parent);
        event.set(Spatial.class, child);
        DES.fireEvent(event);
        request.call();
    }

    /**
     * Builds the scene's single skybox the first time. Later requests get the existing one back
     * through request.setSkybox. The work is queued again, so it runs as a separate task after the
     * insertSpatial task that called it.
     */
    private void addSkybox(final CreateSkybox request) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                Skybox box = getSkybox();

                // Only one skybox exists per scene. resetSkybox clears it before a load, and
                // setupLogicalProperties adopts a loaded one.
                if (box == null) {
                    String id = generateIdentifier("Skybox");

                    // The box is 100 units on each side, centred on the camera every frame by
                    // updateSkyboxLocation.
                    box = new Skybox(id, 100, 100, 100);
                    box.setIsCollidable(false);

                    SpatialInfo info = new SpatialInfo();
                    info.setString("type", "skybox");
                    info.setString("name", id);
                    Utils.setSpatialInfo(box, info);

                    // Each face starts with an empty texture. setSkyboxTexture replaces them face
                    // by face.
                    Texture north = new Texture2D();
                    Texture south = new Texture2D();
                    Texture east = new Texture2D();
                    Texture west = new Texture2D();
                    Texture up = new Texture2D();
                    Texture down = new Texture2D();

                    box.setTexture(Skybox.Face.Down, down);
                    box.setTexture(Skybox.Face.Up, up);
                    box.setTexture(Skybox.Face.South, south);
                    box.setTexture(Skybox.Face.North, north);
                    box.setTexture(Skybox.Face.West, west);
                    box.setTexture(Skybox.Face.East, east);
                    // Placed under the reflection node, and given to the water pass, so water
                    // surfaces reflect the sky.
                    getWaterReflectionNode().attachChild(box);
                    getWaterRenderPass().setSkybox(box);
                }

                setSkybox(box);

                request.setSkybox(box);
                request.call();

                return null;
            }
        });
    }

    /**
     * Takes the caller's tree spatial, renames it "Tree#n" over any name it had, tags it "tree"
     * and attaches it directly under the root, ignoring the selection. It is not registered in
     * SPATIALS.
     */
    private void addTree(final AddTree request) {
        Spatial s = request.getTreeSpatial();
        s.setModelBound(new BoundingBox());
        String id = this.generateIdentifier("Tree");
        s.setName(id);
        SpatialInfo info = SpatialInfo.newInstance();
        info.setString("type", "tree");
        s.setUserData("info", info);

        // The bound is assigned before attaching and fitted after, so updateModelBound sees the
        // attached spatial's geometry.
        getRootNode().attachChild(s);
        s.updateModelBound();
        getRootNode().updateRenderState();
        DataEvent event = DataEvent.newInstance();
        event.set(Event.class, Event.SPATIAL_ADD);
        event.set(Spatial.class, s);
        event.set(Node.class, getRootNode());
        DES.fireEvent(event);
        request.call();
    }

    /**
     * Same pattern as addTree for a grass node named "grassnode#n" with type "grassnode", always
     * under the root.
     */
    private void addGrassNode(final AddGrassNode request) {
        Node node = request.getGrassNode();
        node.setName(this.generateIdentifier("grassnode"));
        node.setModelBound(new BoundingBox());
        node.updateModelBound();
        SpatialInfo info = SpatialInfo.newInstance();
        info.setString("type", "grassnode");
        node.setUserData("info", info);
        getRootNode().attachChild(node);
        getRootNode().updateRenderState();

        DataEvent event = DataEvent.newInstance();
        event.set(Event.class, Event.SPATIAL_ADD);
        event.set(Spatial.class, node);
        event.set(Node.class, getRootNode());
        DES.fireEvent(event);

        request.call();
    }

    /**
     * Wraps all requested tree spatials in a new node "forest#n" under the root. Each tree keeps
     * its own name and gets type "tree", and the wrapper gets type "node".
     */
    private void addForest(final AddForest request) {
        Node node = new Node();
        node.setName(this.generateIdentifier("forest"));
        // Elements are cast to Spatial, so the request's collection must hold only spatials.
        for (Object spatial : request.getTreeSpatials()) {
            Spatial s = (Spatial) spatial;
            SpatialInfo info = SpatialInfo.newInstance();
            info.setString("type", "tree");
            Utils.setSpatialInfo(s, info);
            node.attachChild(s);
        }
        node.setModelBound(new BoundingBox());
        SpatialInfo info = SpatialInfo.newInstance();
        info.setString("type", "node");
        Utils.setSpatialInfo(node, info);
        node.updateModelBound();
        getRootNode().attachChild(node);
        getRootNode().updateRenderState();

        DataEvent event = DataEvent.newInstance();
        event.set(Event.class, Event.SPATIAL_ADD);
        event.set(Spatial.class, node);
        event.set(Node.class, getRootNode());
        DES.fireEvent(event);

        request.call();
    }

    /**
     * Inserts content on the frame loop. Typed requests go to their own handlers; any other
     * callback takes the generic path using the keys "spatial", "distanceFromCamera",
     * "generateNames" and "parent".
     */
    public void insertSpatial(final Callback callback) {

        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {

                if (callback instanceof AddTriMeshRequest) {
                    addTriMesh((AddTriMeshRequest) callback);
                    return null;
                } else if (callback instanceof AddTerrainRequest) {
                    addTerrain((AddTerrainRequest) callback);
                    return null;
                } else if (callback instanceof CreateSkybox) {
                    addSkybox((CreateSkybox) callback);
                    return null;
                } else if (callback instanceof AddTree) {
                    addTree((AddTree) callback);
                    return null;
                } else if (callback instanceof AddGrassNode) {
                    addGrassNode((AddGrassNode) callback);
                    return null;
                } else if (callback instanceof AddForest) {
                    addForest((AddForest) callback);
                    return null;
                }
                // The generic path requires a spatial whose user data holds an "info" SpatialInfo,
                // since its flags are read after attaching.
                DebugPrinter.print(this,"Untypes insertSpatial request from "+callback.get("requestsender"));
                Spatial newSpatial = (Spatial) callback.get("spatial");
                // Images and shader programs are reloaded before attaching, so the first frame
                // draws archived data.
                resolveResources(newSpatial);
                newSpatial.setModelBound(new BoundingBox());
                newSpatial.updateModelBound();

                // A Float in "distanceFromCamera" repositions the spatial. For example, 5 puts it
                // 5 units ahead of the camera, rounded to whole units. Without it, the spatial
                // keeps its own translation.
                Float distanceFromCamera = (Float) callback.get("distanceFromCamera");
                if (distanceFromCamera != null) {
                    newSpatial.setLocalTranslation(computeInsertionSlot(distanceFromCamera));
                }

                boolean first = true;
                String mainName = null;
                Boolean generateNames = (Boolean) callback.get("generateNames");
                // Renames every spatial in the branch by class name in breadth-first order. For
                // example, a Node holding two TriMeshes becomes "Node#8", "TriMesh#9" and
                // "TriMesh#10". mainName is the first name, which is the inserted spatial itself.
                // Without the flag, mainName stays null.
                if (generateNames != null && generateNames.booleanValue()) {
                    for (Spatial s : getBranch(newSpatial)) {
                        String name = generateIdentifier(s.getClass().getSimpleName());
                        s.setName(name);
                        if (first) {
                            first = false;
                            mainName = name;
                        }
                    }
                }

                // An explicit parent name is looked up under the root. It must name a Node, or the
                // cast fails before the fallback below.
                String parent = (String) callback.get("parent");

                Node node;
                if (parent == null) {
                    node = getSelectedNode();
                } else {
                    node = (Node) findNodeByName(parent);
                }

                // An unknown parent name falls back to the root, and the callback's "parent" is
                // corrected to the root's name.
                if (node == null) {
                    node = getRootNode();
                    callback.set("parent", node.getName());
                }

                // The render state is refreshed first, then the parent's geometric state, so
                // bounds include the new child.
                node.attachChild(newSpatial);

                newSpatial.updateRenderState();
                node.updateGeometricState(0, true);

                SpatialInfo info = (SpatialInfo) newSpatial.getUserData("info");

                // Info flags restore pass membership: occluders join the shadow pass, bloom
                // spatials join the bloom pass, and "water" types get the water effect. These
                // passes are not enabled here.
                Boolean occluder = info.getBoolean("occluder");
                if (occluder != null && occluder.booleanValue()) {
                    getShadowPass().addOccluder(newSpatial);
                }

                Boolean bloom = info.getBoolean("bloom");
                if (Boolean.TRUE.equals(bloom)) {
                    getBloomRenderPass().add(newSpatial);
                }

                if ("water".equals(info.getString("type"))) {
                    getWaterRenderPass().setWaterEffectOnSpatial(newSpatial);
                }

                DataEvent event = DataEvent.newInstance();
                event.set(Event.class, Event.SPATIAL_ADD);
                event.set(Spatial.class, newSpatial);
                event.set(Node.class, node);
                DES.fireEvent(event);

                // The callback gets the possibly null generated main name, the actual parent's
                // name and the inserted spatial.
                callback.set("name", mainName);
                callback.set("parent", node.getName());
                callback.set("spatial", newSpatial);

                callback.call();
                return null;
            }
        });
    }

    private void setTerrainPassNode(PassNode node) {
        this.terrainPassNode = node;
    }

    /**
     * Keeps one terrain per scene. When both the page and its pass node exist, the existing pair
     * is handed back instead of building another. Queued again as its own task.
     */
    private void addTerrain(final AddTerrainRequest request) {

        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {

                if (getTerrainPage() == null || getTerrainPassNode() == null) {
                    createNewTerrainData(request);
                } else {
                    forwardExistingTerrainData(request);
                }
                return null;
            }
        });
    }

    /**
     * Hands back the current terrain. The parent reported is the page's parent, which is the
     * terrain pass node.
     */
    private void forwardExistingTerrainData(AddTerrainRequest request) {
        request.setTerrainPage(getTerrainPage());
        request.setTerrainPassNode(getTerrainPassNode());
        request.setParentNode(getTerrainPage().getParent());
        request.call();
    }

    /**
     * Builds a TerrainPage from the request's height map, block size, map size and step scale. The
     * page is wrapped in a PassNode, typed "terrainpassnode" in its info, under the selected node,
     * so texture splat passes on the PassNode apply to the page.
     */
    private void createNewTerrainData(AddTerrainRequest request) {
        float heightMap[] = request.getHeightMap();
        int blockSize = request.getBlockSize();
        int mapSize = request.getMapSize();
        Vector3f stepScale = request.getStepScale();
        String name = generateIdentifier("TerrainPage");

        // The name is generated as "TerrainPage#n" and also stored as the page's "uid" in its
        // info.
        TerrainPage page = new TerrainPage(name, blockSize, mapSize, stepScale, heightMap);

        page.setDetailTexture(1, 1);
        SpatialInfo info = SpatialInfo.newInstance();
        info.setString("type", "terrainpage");
        info.setString("uid", name);
        page.setUserData("info", info);

        Node node = getSelectedNode();

        // The pass node is named "terrain node" with no '#', so getCodeForSpatial reads it as 0.
        setTerrainPassNode(new PassNode("terrain node"));
        SpatialInfo passInfo = SpatialInfo.newInstance();
        passInfo.setString("type", "terrainpassnode");
        terrainPassNode.setUserData("info", passInfo);
        terrainPassNode.attachChild(page);
        node.attachChild(terrainPassNode);

        // The page must be stored before locateCameraOnTerrain, which reads it.
        setTerrainPage(page);
        //position camera over the newly created terrain page
        locateCameraOnTerrain();

        // The pass node's event fires before the page's, so listeners see a parent before its
        // child.
        DataEvent event = DataEvent.newInstance();
        event.set(Event.class, Event.SPATIAL_ADD);
        event.set(Spatial.class, terrainPassNode);
        event.set(Node.class, node);
        DES.fireEvent(event);

        event = DataEvent.newInstance();
        event.set(Event.class, Event.SPATIAL_ADD);
        event.set(Spatial.class, page);
        event.set(Node.class, terrainPassNode);
        DES.fireEvent(event);

        request.setTerrainPassNode(terrainPassNode);
        request.setParentNode(node);
        request.setTerrainPage(page);
        request.call();
    }

    /**
     * Keeps the camera's x and z and puts it 3 units above the terrain there. For example, a
     * height of 12.4 gives y = 15.4.
     */
    private void locateCameraOnTerrain() {
        Vector3f cameraLocation = getCamera().getLocation();
        float terrainHeight = getTerrainPage().getHeightFromWorld(cameraLocation);
        // Changes the camera's own location vector, which setLocation then applies.
        cameraLocation.y = terrainHeight + 3;
        getCamera().setLocation(cameraLocation);
    }

    /**
     * Returns 0 when there is no terrain. Scripts use it through CustomBindings.getTerrainHeight.
     */
    private float getTerrainHeightAt(Vector3f location) {
        return (terrainPage == null) ? 0.0f : terrainPage.getHeightFromWorld(location);
    }

    private void setTerrainPage(TerrainPage page) {
        this.terrainPage = page;
    }

    private TerrainPage getTerrainPage() {
        return this.terrainPage;
    }

    private PassNode getTerrainPassNode() {
        return this.terrainPassNode;
    }

    /**
     * Moves every child of carrier under the selected node. It runs directly on the calling
     * thread, not through the task queue, and an empty carrier returns at once.
     */
    public void acquireChildren(Node carrier) {
        if (carrier.getQuantity() == 0) {
            return;
        }
        // The child list is copied before detachAllChildren, which empties the live list.
        ArrayList<Spatial> children = new ArrayList<Spatial>(carrier.getChildren());
        carrier.detachAllChildren();
        Node parent = getSelectedNode();
        for (Spatial s : children) {
            // Every child is renamed "TriMesh#n" and typed "model" whatever its class, keeping any
            // other info entries it already had.
            String name = generateIdentifier("TriMesh");
            SpatialInfo info = Utils.getSpatialInfo(s);
            if (info == null) {
                info = SpatialInfo.newInstance();
            }
            info.setString("type", "model");
            info.setString("uid", name);
            s.setName(name);
            s.setModelBound(new BoundingBox());
            s.setUserData("info", info);
            parent.attachChild(s);
            s.updateGeometricState(0, true);
            s.updateRenderState();
            s.updateModelBound();
            // Registered in SPATIALS and OCTREE, so scripts can find the mesh by its new name.
            addWorldElement(s);

            DataEvent event = DataEvent.newInstance();
            event.set(Event.class, Event.SPATIAL_ADD);
            event.set(Spatial.class, s);
            event.set(Node.class, parent);
            DES.fireEvent(event);
        }
    }

    /**
     * Names the mesh "TriMesh#n", types it "model", attaches it under the selected node and
     * registers it. It is queued again as its own task.
     */
    private void addTriMesh(final AddTriMeshRequest request) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                String name = generateIdentifier("TriMesh");
                SpatialInfo info = SpatialInfo.newInstance();
                info.setString("type", "model");
                info.setString("uid", name);
                TriMesh newMesh = request.getMesh();
                newMesh.setModelBound(new BoundingBox());
                newMesh.setUserData("info", info);
                newMesh.setName(name);
                Node parent = getSelectedNode();
                parent.attachChild(newMesh);
                newMesh.updateGeometricState(0, true);
                newMesh.updateRenderState();
                newMesh.updateModelBound();
                newMesh.updateWorldBound();
                addWorldElement(newMesh);

                DataEvent event = DataEvent.newInstance();
                event.set(Event.class, Event.SPATIAL_ADD);
                event.set(Spatial.class, newMesh);
                event.set(Node.class, parent);
                DES.fireEvent(event);
                request.call();
                return null;
            }
        });

    }

    /**
     * Indexes s by its current name. Renaming afterwards leaves the old key in SPATIALS.
     */
    private void addWorldElement(Spatial s) {
        SPATIALS.put(s.getName(), s);
        OCTREE.add(s);
    }

    /**
     * Unregisters by current name and from OCTREE. Callers check identity first when names may be
     * shared.
     */
    private void removeWorldElement(Spatial s) {
        SPATIALS.remove(s.getName());
        OCTREE.remove(s);
    }

    /**
     * Detaches a named spatial from a named parent on the frame loop. It then cleans up, for the
     * whole removed branch, the outlines, registry entries, selection and shadow/bloom pass
     * membership.
     */
    public void removeSpatial(final Callback callback) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                String parentName = (String) callback.get("parent");
                String nodeName = (String) callback.get("name");

                // Both names are looked up under the root, so the child must still be attached to
                // be found.
                Spatial child = findNodeByName(nodeName);
                Node node = (Node) findNodeByName(parentName);

                // An unknown parent aborts the task with an exception, and the callback is not
                // called.
                if (node == null) {
                    throw new RuntimeException("Cannot find parent node " + parentName);
                }
                node.detachChild(child);
                // The removal event fires before cleanup, while the branch is detached but its
                // pass memberships still stand.
                DataEvent event = DataEvent.newInstance();
                event.set(Event.class, Event.SPATIAL_REMOVE);
                event.set(Spatial.class, child);
                event.set(Node.class, node);
                DES.fireEvent(event);
                callback.set("spatial", child);
                //remove fx nodes
                for (Spatial s : getBranch(child)) {
                    // The detached branch is still intact under child, so getBranch visits every
                    // descendant.
                    updateFxNodes(s);
                    setHighlight(s, false);
                    // Unregisters only when the map holds this very object, so another spatial
                    // with the same name stays registered.
                    if (SPATIALS.get(s.getName()) == s) {
                        removeWorldElement(s);
                    }

                    if (selectedSpatial == s) {
                        setHighlight(selectedSpatial, false);
                        selectedSpatial = null;
                    }

                    SpatialInfo info = (SpatialInfo) s.getUserData("info");

                    if (info != null) {
                        Boolean occluder = info.getBoolean("occluder");
                        if (occluder != null && occluder.booleanValue()) {
                            getShadowPass().removeOccluder(s);
                        }

                        Boolean bloom = info.getBoolean("bloom");
                        if (Boolean.TRUE.equals(bloom)) {
                            getBloomRenderPass().remove(s);
                        }
                    }
                }

                callback.call();
                return null;
            }
        });
    }

    /**
     * Makes the named spatial the single selection: the previous highlights are cleared, a select
     * event is fired and the new one is outlined. The name must exist under the root, because
     * equals is called on the result.
     */
    public void selectElement(final Callback callback) {

        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                String elementName = (String) callback.get("name");
                Spatial spatial = findNodeByName(elementName);

                // Selecting the current selection again returns early, and the callback is not
                // called.
                if (spatial.equals(getSelectedSpatial())) {
                    DebugPrinter.print(this,"Element already selected " + spatial.getName());
                    return null;
                }
                // Clears every earlier highlight before the set receives the new selection.
                rejectAllElements();
                SELECTED_ELEMENTS.add(spatial);
                setSelectedSpatial(spatial);
                if (getSelectedSpatial() != null) {

                    DataEvent event = DataEvent.newInstance();
                    event.set(Event.class, Event.SPATIAL_SELECT);
                    event.set(Spatial.class, getSelectedSpatial());
                    event.set(Node.class, getSelectedSpatial().getParent());
                    DES.fireEvent(event);
                }

                // The root can be selected but never gets an outline.
                if (spatial != getRootNode()) {
                    setHighlight(spatial, true);
                }
                callback.set("selectedElement", spatial);
                callback.call();
                return null;
            }
        });
    }

    private void setSelectedSpatial(Spatial s) {
        this.selectedSpatial = s;
    }

    /**
     * Clears the selection on the frame loop. A RejectSpatial request is always called back. Any
     * other callback is called only when the named spatial was actually selected.
     */
    public void rejectElement(final Callback callback) {

        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                if (callback instanceof RejectSpatial) {
                    rejectSpatial((RejectSpatial) callback);
                    return null;
                }

                String elementName = (String) callback.get("name");
                Spatial s = rejectElement(elementName);

                // A name that is not the current selection gives null: no event is fired and the
                // callback is not called.
                if (s != null) {
                    DataEvent event = DataEvent.newInstance();
                    event.set(Event.class, Event.SPATIAL_REJECT);
                    event.set(Spatial.class, s);
                    event.set(Node.class, s.getParent());
                    DES.fireEvent(event);
                    selectedSpatial = null;
                    callback.set("rejectedElement", s);
                    callback.call();
                }
                return null;
            }
        });
    }

    /**
     * Always calls back. setRejectedSpatial is filled only when the id matched the selection.
     */
    private void rejectSpatial(RejectSpatial request) {
        Spatial s = rejectElement(request.getRejectedSpatialId());
        if (s != null) {
            DataEvent event = DataEvent.newInstance();
            event.set(Spatial.class, s);
            event.set(Node.class, s.getParent());
            event.set(Event.class, Event.SPATIAL_REJECT);
            DES.fireEvent(event);
            request.setRejectedSpatial(s);
        }
        request.call();
    }

    /**
     * Applies a TransformSpatial request after first recording the current scale, translation and
     * Euler angles through setOldData. The outline follows the new bounds, and the request sender
     * is copied into the event.
     */
    private void transformSpatial(TransformSpatial request) {
        String id = request.getSpatialId();
        Vector3f trans = request.getTranslation();
        Vector3f scale = request.getScale();
        Vector3f euler = request.getEulerRotation();

        Spatial target = findNodeByName(id);
        Vector3f oldTrans = target.getLocalTranslation();
        Vector3f oldScale = target.getLocalScale();
        Vector3f oldEuler = Utils.getEulerRotation(target);

        // The old values are captured before any setter runs.
        request.setOldData(oldScale, oldTrans, oldEuler);

        DebugPrinter.print(this,"Rotation is: " + euler);

        target.setLocalScale(scale);
        target.setLocalTranslation(trans);
        // Euler angles are radians about x, y and z. For example, (0, 1.5708, 0) turns the spatial
        // 90 degrees about Y.
        target.setLocalRotation(new Quaternion().fromAngles(euler.x, euler.y, euler.z));

        target.updateGeometricState(0, true);
        target.updateModelBound();
        // Refreshes the outlines after the world bound changed.
        updateFxNodes(target);
        DataEvent event = DataEvent.newInstance();
        // Transform events carry the spatial under the string key "spatial", not under
        // Spatial.class as add events do, so listeners must read that key.
        event.set("spatial", target);
        event.set(Event.class, Event.TRANSFORM_UPDATE);
        event.set("requestsender", request.get("requestsender"));
        event.set("uid", target.getName());
        DES.fireEvent(event);
        request.call();
    }

    /**
     * Transforms a spatial from a generic callback or a TransformSpatial request. The generic path
     * needs "name", "translation", "rotation" and "scale", all set, because each is used directly.
     */
    public void transformElement(final Callback callback) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                if (callback instanceof TransformSpatial) {
                    transformSpatial((TransformSpatial) callback);
                    return null;
                }
                // The generic path stores copies of the old translation, scale and Euler angles in
                // the callback before changing anything.
                String name = (String) callback.get("name");

                Vector3f trans = (Vector3f) callback.get("translation");

                Vector3f euler = (Vector3f) callback.get("rotation");

                Vector3f scale = (Vector3f) callback.get("scale");

                Spatial spatial = findNodeByName(name);

                Vector3f oldTrans = spatial.getLocalTranslation();
                Vector3f oldScale = spatial.getLocalScale();
                float oldEuler[] = new float[3];
                Quaternion oldRot = spatial.getLocalRotation();
                oldRot.toAngles(oldEuler);

                // Copied with new Vector3f so later changes to the spatial cannot alter the stored
                // old values.
                callback.set("oldTranslation", new Vector3f(oldTrans));
                callback.set("oldScale", new Vector3f(oldScale));

                callback.set("oldRotation", new Vector3f(oldEuler[0], oldEuler[1], oldEuler[2]));
                
                // Boxes also report their old extent. A non-null extent that differs is applied by
                // rebuilding the geometry around the same centre.
                if( spatial instanceof Box ){
                	Box box = (Box)spatial;
                	Vector3f extent = (Vector3f)callback.get("extent");
                	Vector3f oldExtent = new Vector3f(box.getXExtent(),box.getYExtent(),box.getZExtent());
                	callback.set("oldExtent", oldExtent);
                	if(extent == null){
                		callback.set("extent",extent);
                	} else {
                		if( !extent.equals(oldExtent)){
                			box.updateGeometry(box.getCenter(), extent.x, extent.y, extent.z);
                		}
                	}
                	
                }
                
                // Scale, translation and rotation are applied in that order before the geometric
                // and bound updates.
                spatial.setLocalScale(scale);
                spatial.setLocalTranslation(trans);
                spatial.setLocalRotation(new Quaternion().fromAngles(euler.x, euler.y, euler.z));
                spatial.updateGeometricState(0, true);
                spatial.updateModelBound();
                updateFxNodes(spatial);

                DataEvent event = DataEvent.newInstance();
                event.set("spatial", spatial);
                event.set(Event.class, Event.TRANSFORM_UPDATE);
                event.set("requestsender", callback.get("requestsender"));
                event.set("uid", spatial.getName());
                DES.fireEvent(event);

                callback.call();
                return null;
            }
        });
    }

    /**
     * Applies each wrapped render state in order. setRenderState replaces any earlier state of the
     * same type, so for repeated types the last one wins.
     */
    private void rebuildRenderState(RebuildRenderStateRequest request) {
        RenderStateFactory factory = this.getModule(RenderStateFactory.class);
        String spatialId = request.getTargedId();
        Collection<?> wrappers = request.getRenderStates();
        Spatial spatial = this.findNodeByName(spatialId);
        SpatialInfo info = (SpatialInfo) spatial.getUserData("info");
        // Every element must be a RenderStateDataWrapper. Each is unwrapped with the spatial's
        // info.
        for (Object o : wrappers) {
            RenderStateDataWrapper wrapper = (RenderStateDataWrapper) o;
            RenderState state = factory.unwrap(wrapper, getRenderer(), info);
            spatial.setRenderState(state);
            // Texture states on geometry get their missing texture coordinate units filled from
            // unit 0.
            if (spatial instanceof Geometry && state.getStateType() == StateType.Texture) {
                setupTextureCoordinates((Geometry) spatial, (TextureState) state);
            } else if( state.getStateType() == StateType.GLSLShaderObjects ){
            	GLSLShaderObjectsStateDataWrapper w = (GLSLShaderObjectsStateDataWrapper)wrapper;
            	info.setString("shaderid", w.getShaderId());
            	info.setString("shaderlabel", w.getShaderLabel());
            	DebugPrinter.print("RebuildRenderSTate: ", info.getString("shaderid"));
            }
        }
        spatial.updateRenderState();
        request.call();
    }

    /**
     * Requires that a skybox exists. The face's texture is unwrapped from the request and
     * installed.
     */
    private void setSkyboxTexture(SetSkyBoxTexture request) {
        DebugPrinter.print(this,"Setting skybox texture...");
        TextureDataWrapper data = request.getTextureData();
        Skybox.Face face = request.getFace();
        Texture texture = this.getModule(RenderStateFactory.class).unwrapTextureData(data);
        // getSkybox returns null before addSkybox or a load has created one.
        this.getSkybox().setTexture(face, texture);
        this.getSkybox().updateRenderState();
        request.call();
    }

    /**
     * Sets or clears one render state on a named spatial. Typed requests go to their handlers. The
     * generic path reads "name", "renderStateData" and "renderStateType".
     */
    public void setElementRenderState(final Callback callback) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                // RebuildRenderStateRequest, SetSkyBoxTexture and SetElementRenderState each take
                // their own route. Only the generic path below fires an event.
                if (callback instanceof RebuildRenderStateRequest) {
                    rebuildRenderState((RebuildRenderStateRequest) callback);
                    return null;
                } else if (callback instanceof SetSkyBoxTexture) {
                    setSkyboxTexture((SetSkyBoxTexture) callback);
                    return null;
                } else if (callback instanceof SetElementRenderState) {
                    setElementRenderState((SetElementRenderState) callback);
                    return null;
                }
                RenderStateFactory factory = getModule(RenderStateFactory.class);
                String spatialName = (String) callback.get("name");
                RenderStateDataWrapper renderStateData = (RenderStateDataWrapper) callback.get("renderStateData");
                StateType stateType = (StateType) callback.get("renderStateType");

                Spatial spatial = findNodeByName(spatialName);
                SpatialInfo info = (SpatialInfo) spatial.getUserData("info");
                // The current state is wrapped before it is replaced. "oldRenderStateData" is set
                // only when wrapping gives a value.
                RenderStateDataWrapper oldRenderStateData = factory.wrap(spatial.getRenderState(stateType), Utils.getSpatialInfo(spatial));
                if (oldRenderStateData != null) {
                    callback.set("oldRenderStateData", oldRenderStateData);
                }
                // A null "renderStateData", or data that unwraps to null, clears that state type
                // from the spatial.
                RenderState newState = (renderStateData == null) ? null : factory.unwrap(renderStateData, getRenderer(), info);
                if (newState == null) {
                    spatial.clearRenderState(stateType);
                } else {
                    spatial.setRenderState(newState);
                    if (spatial instanceof Geometry && stateType == StateType.Texture) {
                        setupTextureCoordinates((Geometry) spatial, (TextureState) newState);
                    } else if( stateType == StateType.GLSLShaderObjects ){
                    	GLSLShaderObjectsState gstate = (GLSLShaderObjectsState)newState;
                    	
                    	DebugPrinter.print(this, "UPDATING GLSL RENDER_STATE");
                    }
                }
                spatial.updateRenderState();
                // The event repeats the new data, type, spatial, uid and sender, so listeners can
                // mirror the change.
                DataEvent event = DataEvent.newInstance();
                event.set(Event.class, Event.RENDER_STATE_UPDATE);
                event.set("renderStateType", stateType);
                event.set("renderStateData", renderStateData);
                event.set("spatial", spatial);
                event.set("uid", spatial.getName());
                event.set("requestsender", callback.get("requestsender"));
                DES.fireEvent(event);
                callback.call();
                return null;
            }
        });
    }

    /**
     * Typed form of the generic setter. It wraps the old state, unwraps the new one with the
     * spatial's info, clears the type when the new state is null and calls back with the old data.
     * No event is fired.
     */
    private void setElementRenderState(SetElementRenderState request) {
        RenderStateFactory factory = this.getModule(RenderStateFactory.class);
        String targetId = request.getTargetId();
        Spatial spatial = this.findNodeByName(targetId);
        StateType stateType = request.getStateType();
        RenderStateDataWrapper renderStateData = request.getRenderStateDataWrapper();

        // Taken before the change and stored on the request, and passed again to call.
        RenderStateDataWrapper oldRenderStateData = factory.wrap(spatial.getRenderState(stateType), Utils.getSpatialInfo(spatial));
        request.setOldRenderState(oldRenderStateData);

        // Unlike the generic path, the data is always unwrapped here, so a null wrapper is handed
        // to the factory as is.
        RenderState newState = factory.unwrap(renderStateData, getRenderer(), Utils.getSpatialInfo(spatial));

        if (newState == null) {
            spatial.clearRenderState(stateType);
        } else {
            spatial.setRenderState(newState);
            if (spatial instanceof Geometry && stateType == StateType.Texture) {
                setupTextureCoordinates((Geometry) spatial, (TextureState) newState);
            } else if( stateType == StateType.GLSLShaderObjects ){
        		GLSLShaderObjectsState gstate = (GLSLShaderObjectsState)newState;
        		DebugPrinter.print(this, "UPDATING GLSL RENDER_STATE");
        		for( ShaderVariable s : gstate.getShaderUniforms()){
        			if (s instanceof ShaderVariableInt) {
        				ShaderVariableInt i = (ShaderVariableInt)s;
        				DebugPrinter.print(i.name, " value "+i.value1);
        			}
        		}
        	}
        }
        spatial.updateRenderState();
        // The old state is passed to call in addition to setOldRenderState.
        request.call(oldRenderStateData);
    }

    /**
     * When the texture state uses more units than the geometry has coordinate sets, unit 0's
     * coordinates are copied into the next free unit at scale 1. For example, a mesh with 1 unit
     * and a state with 2 textures gets unit 0 copied into unit 1.
     */
    private void setupTextureCoordinates(Geometry geometry, TextureState renderState) {
        DebugPrinter.print(this,"Setup texture coordinates for spatial " + geometry.getName());

        int textureUnitCount = geometry.getNumberOfUnits();
        DebugPrinter.print(this,"Texture Coords Count " + textureUnitCount);
        int textureCount = renderState.getNumberOfSetTextures();
        DebugPrinter.print(this,"Texture Units Count " + textureCount);

        // Nothing changes when the geometry already has at least as many units as there are
        // textures.
        if (textureUnitCount < textureCount) {
            geometry.copyTextureCoordinates(0, textureUnitCount, 1.0f);
            geometry.updateGeometricState(0, true);
            DebugPrinter.print(this,"Texture units updated...");
        }
    }

    /**
     * Exports the root node with BinaryExporter into a byte buffer on the frame loop. The fx node
     * and canvas root are outside the root, so they are not saved.
     */
    public void saveData(final Callback callback) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                ScriptManagerModule module = getModule(ScriptManagerModule.class);
                Collection<String> installedScripts = module.getInstalledScripts();
                SpatialInfo info = Utils.getSpatialInfo(getRootNode());
                // The installed script ids are stored in the root's info before export, so
                // acquireRootNodeData can restore them on load. The root's info must exist, as
                // setupEngine sets it.
                info.setObject("scriptlist", (Serializable) installedScripts);

                BinaryExporter exporter = BinaryExporter.getInstance();
                ByteArrayOutputStream mem = new ByteArrayOutputStream();
                try {
                    // Everything under the root is exported, including the water reflection node,
                    // the skybox under it, terrain, lights and bookmarks.
                    exporter.save(getRootNode(), mem);
                    ByteBuffer buffer = ByteBuffer.wrap(mem.toByteArray());
                    // A SaveData request receives the buffer through its setter. Any other
                    // callback finds it under "data".
                    if (callback instanceof SaveData) {
                        SaveData request = (SaveData) callback;
                        request.setDataBuffer(buffer);
                    } else {
                        callback.set("data", buffer);
                    }
                    callback.call();
                } catch (Exception ex) {
                    // Any export failure is rethrown unchecked, and the callback is not called.
                    throw new RuntimeException("Unexpected", ex);
                }
                return null;
            }
        });
    }

    /**
     * Closes the display after the base module has stopped.
     */
    @Override
    public void stopModule() {
        super.stopModule();
        DisplaySystem.getDisplaySystem().close();

    }

    /**
     * Drops the terrain pass node's passes and children and forgets the page, so addTerrain builds
     * a fresh terrain afterwards.
     */
    private void resetTerrainPass() {
        if (getTerrainPassNode() != null) {
            //terrain has already been loaded, reset the terrain state.
            this.getTerrainPassNode().clearAll();
            this.getTerrainPassNode().detachAllChildren();
            setTerrainPassNode(null);
        }
        setTerrainPage(null);
    }

    /**
     * The skybox is detached from the reflection node and forgotten, so addSkybox creates a new
     * one.
     */
    private void resetSkybox() {
        if (getSkybox() != null) {
            //skybox has already been loaded, reset the skybox state.
            this.getWaterReflectionNode().detachChild(this.getSkybox());
            setSkybox(null);
        }
    }

    /**
     * Reads the buffer through a channel stream and replaces the scene with its content. An import
     * failure is printed and leaves the scene unchanged, but the request is still called back.
     */
    private void loadData(LoadData request) {
        BinaryImporter importer = BinaryImporter.getInstance();
        ByteBuffer buffer = request.getData();
        ByteBufferChannel channel = ByteBufferChannel.newInstance(buffer);
        // The request's buffer is read through ByteBufferChannel as an InputStream for
        // BinaryImporter.
        InputStream stream = Channels.newInputStream(channel);

        Node dataRoot;

        try {
            dataRoot = (Node) importer.load(stream);
        } catch (Exception ex) {
            ex.printStackTrace();
            dataRoot = null;
        }

        if (dataRoot != null) {
            acquireData(dataRoot);
        }

        // Called whether or not loading succeeded.
        request.call();
    }

    /**
     * Replaces the live scene with a loaded one. Order matters: ids are reseeded, all passes and
     * the registry are reset, the loaded children are moved over, and then pass memberships and
     * references are rebuilt from their info.
     */
    private void acquireData(Node dataRoot) {
        // Reseeded from the incoming names first, so ids generated after the load do not reuse any
        // loaded suffix.
        resetUidGenerator(dataRoot);
        resetShadowPass();
        resetTerrainPass();
        resetWaterPass();
        resetBloomPass();
        // Removes the previous children, registry entries and outlines before any loaded child is
        // attached.
        resetRootNode();
        resetSelection();
        resetSkybox();

        // The loaded root's children are copied before detaching, since detaching empties the live
        // list.
        ArrayList<Spatial> rootChildren = new ArrayList<Spatial>(dataRoot.getChildren());
        dataRoot.detachAllChildren();
        for (Spatial s : rootChildren) {
            attachNodeToRoot(s);
        }
        getRootNode().updateRenderState();
        getRootNode().updateGeometricState(0, true);

        // Runs after all children are attached and updated, so a skybox's parent is already the
        // loaded reflection node. The loaded spatials are not added to SPATIALS or OCTREE here.
        for (Spatial s : getBranch(getRootNode())) {
            setupLogicalProperties(s);
        }

        // Copies the loaded root's render states, script list and bookmarks onto the live root.
        acquireRootNodeData(dataRoot);
        // Called after setupLogicalProperties, so the water pass gets the loaded skybox and
        // reflection node.
        setupWaterPass();
        
        // The scene tree view is rebuilt before the load event fires.
        getModule(SceneGraphViewer.class).createTree(getRootNode());
        DataEvent loadEvent = DataEvent.newInstance();
        loadEvent.set(Event.class, Event.SPATIAL_LOAD);
        loadEvent.set(Spatial.class, getRootNode());
        DES.fireEvent(loadEvent);
    }

    /**
     * Points the water pass at the current skybox and reflection node and reloads its shader.
     */
    private void setupWaterPass() {
        this.getWaterRenderPass().setSkybox(this.getSkybox());
        this.getWaterRenderPass().setReflectedScene(getWaterReflectionNode());
        this.getWaterRenderPass().reloadShader();
    }

    /**
     * Copies every render state type present on the loaded root onto the live root. Types the
     * loaded root lacks keep their live state, such as setupEngine's fog.
     */
    private void acquireRootNodeData(Node sourceNode) {
        for (StateType t : StateType.values()) {
            RenderState rs = sourceNode.getRenderState(t);

            if (rs != null) {
                getRootNode().setRenderState(rs);
            }
        }
        getRootNode().updateRenderState();

        SpatialInfo info = Utils.getSpatialInfo(sourceNode);
        // The loaded root must carry an info with a "scriptlist" collection, as saveData writes.
        // Each element is cast to String.
        Collection<?> scripts = Collection.class.cast(info.getObject("scriptlist"));
        LinkedList<String> scriptIds = new LinkedList<String>();
        for (Object o : scripts) {
            scriptIds.add((String) o);
        }
        
        // Bookmarks are copied only when the loaded root had some. Otherwise the previous
        // bookmarks remain on the live root.
        BookmarkList bm = (BookmarkList) sourceNode.getUserData("bookmarks");
        if(bm != null){
        	getRootNode().setUserData("bookmarks", bm);
        }
        
        this.getModule(ScriptManagerModule.class).setInstalledScripts(scriptIds);
    }

    /**
     * Restores references and pass membership for one loaded spatial from its info "type" and
     * flags. Spatials without info are left untouched.
     */
    private void setupLogicalProperties(Spatial s) {
        SpatialInfo info = Utils.getSpatialInfo(s);

        if (info != null) {
            String type = info.getString("type");

            // A loaded skybox becomes the current one, and its parent becomes the reflection node.
            if ("skybox".equals(type)) {
                DebugPrinter.print(this, "Skybox found!");
                this.setSkybox((Skybox) s);
                this.setWaterReflectionNode(s.getParent());
            } else if ("terrainpassnode".equals(type)) {
                DebugPrinter.print(this, "Setup terrain pass node");
                rebuildTerrainPassState((PassNode) s);
                setTerrainPassNode((PassNode) s);
            } else if ("light".equals(type)) {
                DebugPrinter.print(this, "Setup light token node");
                setupLightToken((LightToken) s);
            } else if ("terrainpage".equals(type)) {
                setTerrainPage((TerrainPage) s);
            }

            // The water and bloom passes, disabled during the reset, are enabled again only when a
            // loaded spatial needs them.
            Boolean occluder = info.getBoolean("occluder");
            if (Boolean.TRUE.equals(occluder)) {
                getShadowPass().addOccluder(s);
            }

            // Water spatials get the effect again and re-enable the water pass.
            if ("water".equals(type)) {
                getWaterRenderPass().setWaterEffectOnSpatial(s);
                getWaterRenderPass().setEnabled(true);
                s.updateRenderState();
            }

            // Bloom spatials rejoin the bloom pass and switch it on.
            Boolean bloom = info.getBoolean("bloom");
            if (Boolean.TRUE.equals(bloom)) {
                getBloomRenderPass().add(s);
                getBloomRenderPass().setEnabled(true);
            }
        }

        if (s instanceof Skybox) {
            DebugPrinter.print(this, "Skybox found " + this.skybox);
            DebugPrinter.print(this, Utils.getSpatialInfo(s).getString("type"));
        }
    }

    private void setupLightToken(LightToken s) {
    }

    /**
     * Resolves images and shaders for a loaded top-level branch before attaching it under the live
     * root.
     */
    private void attachNodeToRoot(Spatial s) {
        // Runs before attaching, while the branch is still outside the root.
        resolveResources(s);
        getRootNode().attachChild(s);
        // The loaded reflection node takes the place of the live one that resetRootNode detached.
        if (s.getName().equals(getWaterReflectionNode().getName())) {
            setWaterReflectionNode((Node) s);
        }
    }

    private void resetSelection() {
        setSelectedSpatial(null);
    }

    /**
     * Detaches every root child, including the reflection node, and empties the registry and the
     * outlines.
     */
    private void resetRootNode() {
        getRootNode().detachAllChildren();
        // The map values are copied, since removeWorldElement changes SPATIALS while the loop
        // runs.
        for (Spatial s : new ArrayList<Spatial>(SPATIALS.values())) {
            removeWorldElement(s);
        }
        getFxNode().detachAllChildren();
    }

    /**
     * Cleans up the water pass and switches it off until a water spatial enables it again.
     */
    private void resetWaterPass() {
        this.getWaterRenderPass().cleanup();
        this.getWaterRenderPass().setEnabled(false);
    }

    /**
     * Empties the bloom pass and disables it.
     */
    private void resetBloomPass() {
        this.getBloomRenderPass().removeAll();
        this.getBloomRenderPass().setEnabled(false);
    }

    /**
     * Drops all occluders and cleans up the shadow pass, while the pass stays installed in the
     * manager.
     */
    private void resetShadowPass() {
        getShadowPass().clearOccluders();
        getShadowPass().cleanUp();
    }

    /**
     * Finds the largest numeric suffix among the loaded names and seeds the generator with it. For
     * example, "Box#12", "Node#40" and "root" give 40, and the generator is set to "40".
     */
    private void resetUidGenerator(Node dataRoot) {
        BigInteger max = BigInteger.ZERO;

        for (Spatial s : getBranch(dataRoot)) {
            BigInteger code = getCodeForSpatial(s);

            if (code.compareTo(max) > 0) { //we have a new max
                max = code;
            }
        }
        // Passed as a decimal string. With no numeric suffixes at all it is "0".
        this.UIDGENERATOR.setUid(max.toString());
    }

    /**
     * Gives the number after the last '#', or 0 for a null name or a non-numeric remainder.
     */
    private BigInteger getCodeForSpatial(Spatial s) {
        String name = s.getName();

        if (name == null) {
            return BigInteger.ZERO;
        }

        // Without '#', lastIndexOf is -1 and the whole name is parsed, so a name such as "42"
        // counts as 42 while "root" counts as 0.
        int start = name.lastIndexOf('#');

        String id = name.substring(start + 1, name.length());

        try {
            return new BigInteger(id);
        } catch (Exception ex) {
            return BigInteger.ZERO;
        }
    }

    /**
     * Handles only LoadData requests, on the frame loop. Others are logged and never called back.
     */
    public void loadData(final Callback callback) {

        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                if (callback instanceof LoadData) {
                    loadData((LoadData) callback);
                    return null;
                }
                DebugPrinter.print(this, "Request not understood " + callback);

                return null;
            }
        });
    }

    /**
     * Restores the splat layers of a loaded terrain pass node. For each pass with a texture state,
     * the tile image comes from the archive and the mask from the splat layer list stored in the
     * node's info.
     */
    private void rebuildTerrainPassState(PassNode p) {
        SpatialInfo info = Utils.getSpatialInfo(p);
        // The pass node's info must hold "splatlayerlist", whose entries are looked up by tile
        // image location.
        SplatLayerDataList splatLayers = (SplatLayerDataList) info.getObject("splatlayerlist");
        int passCount = p.nrPasses();
        for (int i = 0; i < passCount; i++) {
            PassNodeState pass = p.getPass(i);
            TextureState state = (TextureState) pass.getPassState(StateType.Texture);
            if (state != null) {
                DebugPrinter.print(this, "PassNode TextureState found " + state);

                int textureCount = state.getNumberOfSetTextures();
                // A textured pass must hold exactly two textures, tile then mask. Any other count
                // aborts the load with an exception.
                if (textureCount != 2) {
                    throw new UnsupportedOperationException("TextureCount should be 1 and is " + textureCount);
                }

                Texture tile = state.getTexture(0);
                Texture mask = state.getTexture(1);
                DebugPrinter.print(this, "Tile Texture Id " + tile.getImageLocation());
                DebugPrinter.print(this, "Mask Texture Id " + mask.getImageLocation());
                this.resolveTextureImage(tile);
                // Each tile location must have an entry in the list. Its edge size and mask data
                // become a new mask image.
                SplatLayerData layerData = splatLayers.getDataForTile(tile.getImageLocation());
                RGBAWritableImage maskImage = RGBAWritableImage.newInstance(layerData.getEdgeSize(), layerData.getMaskData());
                mask.setImage(maskImage.getImage());
            }
        }

        p.updateRenderState();



    }

    private void getTerrainPassNode(GetTerrainPassNode request) {
        request.setPassNode(this.getTerrainPassNode());
        request.call();
    }

    /**
     * GetTerrainPassNode requests always get an answer, possibly null. Generic callbacks are
     * called back only when "spatialId" names a spatial under the root.
     */
    public void findSpatial(final Callback callback) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                if (callback instanceof GetTerrainPassNode) {
                    getTerrainPassNode((GetTerrainPassNode) callback);
                } else {
                    String id = (String) callback.get("spatialId");
                    Spatial s = findNodeByName(id);
                    // A missing id leaves the callback uncalled.
                    if (s != null) {
                        callback.set("spatial", s);
                        callback.call();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Listeners receive every event fired through DES from here on.
     */
    public void addDataEventListener(DataEventListener del) {
        this.DES.addDataEventListener(del);
    }

    /**
     * Replaces the light state that drives a LightToken. The state lives on the token's parent, so
     * all lights on that node are replaced together. The old state is wrapped for the callback
     * first.
     */
    public void updateLight(final Callback callback) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                LightStateDataWrapper newLightStateData = callback.get(LightStateDataWrapper.class);
                String nodeUid = callback.getString("uid");

                // "uid" must name a LightToken under the root.
                LightToken lightToken = (LightToken) findNodeByName(nodeUid);
                Node lightStateHolder = lightToken.getParent();

                SpatialInfo info = (SpatialInfo) lightStateHolder.getUserData("info");

                // Wrapped before the new state is set, so the callback can carry both old and new
                // data.
                RenderState oldLightState = lightStateHolder.getRenderState(StateType.Light);
                RenderStateDataWrapper oldLightStateData = getModule(RenderStateFactory.class).wrap(oldLightState, Utils.getSpatialInfo(lightStateHolder));

                callback.set("renderStateData", newLightStateData);
                callback.set("oldRenderStateData", oldLightStateData);
                callback.set("uid", nodeUid);

                // Unwrapped with the parent's info, the same info that updateLight passes for the
                // holder node.
                RenderState newLightState = getModule(RenderStateFactory.class).unwrap(newLightStateData, getRenderer(), info);

                lightStateHolder.setRenderState(newLightState);
                lightStateHolder.updateRenderState();

                DebugPrinter.print("SceneGraphModule", "Updating Light State for node " + lightStateHolder.getName());
                DataEvent event = DataEvent.newInstance();
                event.set(Event.class, Event.RENDER_STATE_UPDATE);
                event.set("renderStateType", RenderState.StateType.Light);
                event.set("renderStateData", newLightStateData);
                event.set("spatial", lightToken);
                event.set("uid", lightToken.getName());
                event.set("requestsender", callback.get("requestsender"));
                DES.fireEvent(event);

                callback.call();
                return null;
            }
        });
    }

    /**
     * Adds a light to a node's light state, creating an enabled state if it has none, and makes
     * sure the node has one LightToken marker. Requests sent by UndoRedoModule take a separate
     * path that rebuilds a stored token.
     */
    public void insertLight(final Callback callback) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                // The branch is chosen by the type of "requestsender", not by the callback's
                // class.
                if (callback.get("requestsender") instanceof UndoRedoModule) {
                    executeAddLightRequestFromUndoRedoModule(callback);
                    return null;
                } else {
                    Light light = callback.get(Light.class);
                    String parentId = callback.getString("parent");

                    final Node parent = (parentId == null) ? getSelectedNode()
                            : (Node) findNodeByName(parentId);

                    // The parent is the selected node unless "parent" names one. A light state
                    // already on it is reused, so the new light joins its existing lights.
                    LightState ls = (LightState) parent.getRenderState(StateType.Light);

                    if (ls == null) {
                        ls = getRenderer().createLightState();
                        ls.setEnabled(true);
                        parent.setRenderState(ls);
                    } else {
                        DebugPrinter.print("insertLight", "There is a light state for the node " + parent.getName());
                    }

                    ls.attach(light);
                    parent.updateRenderState();

                    // A caller-supplied "uid" names a new token. Otherwise it is "Light Source#n".
                    String id = (String) callback.get("uid");

                    if (id == null) {
                        id = generateIdentifier("Light Source");
                    }

                    // Each node has at most one token. A second light on the same node reuses the
                    // first token, and the uid is then unused.
                    LightToken lightToken = findLightToken(parent);
                    Vector3f insertionPoint;

                    if (lightToken == null) {//the node doesn't have a light token

                        // New tokens go at "localTranslation" or 2 units ahead, cloned so the
                        // token does not share the caller's vector.
                        lightToken = LightToken.newInstance(id);
                        insertionPoint = (Vector3f) callback.get("localTranslation");
                        if (insertionPoint == null) {
                            insertionPoint = computeInsertionSlot(2.0f);
                        }
                        // White emissive material makes the token visible regardless of the
                        // scene's lights.
                        lightToken.setLocalTranslation(insertionPoint.clone());
                        lightToken.setRenderState(createLightTokenMaterialState());
                        lightToken.updateRenderState();
                        lightToken.updateModelBound();
                        parent.attachChild(lightToken);
                        parent.updateRenderState();
                        parent.updateGeometricState(0, true);
                        SpatialInfo info = SpatialInfo.newInstance();
                        info.setString("type", "light");
                        lightToken.setUserData("info", info);

                        DataEvent event = DataEvent.newInstance();
                        event.set(Event.class, Event.SPATIAL_ADD);
                        event.set(Spatial.class, lightToken);
                        event.set(Node.class, parent);
                        event.set(Vector3f.class, insertionPoint);
                        DES.fireEvent(event);
                    } else {
                        // For a reused token, the callback gets its world translation, not a new
                        // position.
                        insertionPoint = lightToken.getWorldTranslation();
                    }

                    // Parent, light, token and position are all written back before the call.
                    callback.set(Node.class, parent);
                    callback.set(Light.class, light);
                    callback.set(LightToken.class, lightToken);
                    callback.set(Vector3f.class, insertionPoint);
                    callback.call();
                    return null;
                }
            }
        });
    }

    /**
     * Returns the first LightToken among the node's direct children, or null. Deeper tokens are
     * not found.
     */
    private LightToken findLightToken(Node node) {
        if (node.getQuantity() > 0) {
            for (Spatial s : node.getChildren()) {
                if (s instanceof LightToken) {
                    return (LightToken) s;
                }
            }
        }
        return null;
    }

    /**
     * Ambient, diffuse and emissive are all white, so the token shows as flat white.
     */
    private MaterialState createLightTokenMaterialState() {
        MaterialState ms = getRenderer().createMaterialState();
        ColorRGBA white = ColorRGBA.white.clone();
        ms.setAmbient(white);
        ms.setDiffuse(white);
        ms.setEmissive(white);
        ms.setEnabled(true);
        return ms;
    }

    /**
     * Rebuilds a token from stored "name", "parent", "localTranslation" and "renderStateData", and
     * sets the unwrapped light state on the parent. Any light state the parent had is replaced,
     * not merged.
     */
    private void executeAddLightRequestFromUndoRedoModule(Callback request) {
        String tokenName = (String) request.get("name");
        String parentName = (String) request.get("parent");

        Vector3f tokenLocation = (Vector3f) request.get("localTranslation");
        LightStateDataWrapper lightStateData = (LightStateDataWrapper) request.get("renderStateData");

        Node parent = (Node) findNodeByName(parentName);
        SpatialInfo info = (SpatialInfo) parent.getUserData("info");
        // Unwrapped with the parent's info, which is then reused for the token's own new info.
        RenderState lightState = this.getModule(RenderStateFactory.class).unwrap(lightStateData, getRenderer(), info);

        LightToken lightToken = LightToken.newInstance(tokenName);
        lightToken.setLocalTranslation(tokenLocation);
        lightToken.setRenderState(createLightTokenMaterialState());
        lightToken.updateRenderState();
        lightToken.updateGeometricState(0, true);
        info = SpatialInfo.newInstance();
        info.setString("type", "light");
        lightToken.setUserData("info", info);
        parent.attachChild(lightToken);
        // The whole stored light state goes onto the parent after the token is attached.
        parent.setRenderState(lightState);
        parent.updateRenderState();

        DataEvent addEvent = DataEvent.newInstance();
        addEvent.set(Event.class, Event.SPATIAL_ADD);
        addEvent.set(Spatial.class, lightToken);
        addEvent.set(Node.class, parent);
        DES.fireEvent(addEvent);
        request.call();
    }

    /**
     * Only SetShadowingAttributes requests are queued. Anything else is logged at once on the
     * caller's thread and never called back.
     */
    public void setSpatialShadowingAttributes(final Callback callback) {
        if (callback instanceof SetShadowingAttributes) {
            GameTaskQueueManager.getManager().update(new Callable<Void>() {

                public Void call() {
                    setSpatialShadowingAttributes((SetShadowingAttributes) callback);
                    return null;
                }
            });
            return;
        }
        // Reached only when the callback was not a SetShadowingAttributes.
        DebugPrinter.print(this, "Unrecognized setSpatialShadowingAttributes request");
    }

    /**
     * Makes a spatial cast or stop casting shadows and records the choice in its info, so
     * setupLogicalProperties and insertSpatial can restore it.
     */
    private void setSpatialShadowingAttributes(SetShadowingAttributes request) {
        String spatialId = request.getSpatialId();
        boolean isOccluder = request.isOccluder();
        Spatial target = findNodeByName(spatialId);
        SpatialInfo info = Utils.getSpatialInfo(target);
        // The target must have an info, since the flag is written straight into it.
        info.setBoolean("occluder", isOccluder);

        if (isOccluder) {
            // A geometry that becomes an occluder gets a new VBOInfo before joining the shadow
            // pass.
            if (target instanceof Geometry) {
                ((Geometry) target).setVBOInfo(new VBOInfo());
            }
            getShadowPass().addOccluder(target);

        } else {
            // Removing an occluder that was never added is passed straight to the pass.
            getShadowPass().removeOccluder(target);
        }
        getRootNode().updateRenderState();
        request.call();
    }

    /**
     * Dispatches RemoveLight and RedoRemoveLight on the frame loop. Other types are logged and not
     * called back.
     */
    public void removeLight(final Callback callback) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                if (callback instanceof RemoveLight) {
                    removeLight((RemoveLight) callback);
                } else if (callback instanceof RedoRemoveLight) {
                    redoRemoveLight((RedoRemoveLight) callback);
                } else {
                    DebugPrinter.print(ShadowPassGraphModule.this, "Unrecognized request type " + callback);
                }

                return null;
            }
        });
    }

    /**
     * Removes a light token and clears its parent's whole light state. The state is wrapped first,
     * and the token's location cloned, so the request can restore both later.
     */
    private void removeLight(RemoveLight request) {
        String lightTokenId = request.getLightTokenId();
        String parentId = request.getParentId();
        LightToken token = (LightToken) this.findNodeByName(lightTokenId);

        // Deselects the token when it was selected. Its outline is removed below by removeFxNodes.
        if (token.equals(this.getSelectedSpatial())) {
            this.setSelectedSpatial(null);
        }

        Node parent = (Node) findNodeByName(parentId);
        // The parent must still hold its light state, which is wrapped with the parent's info
        // before being cleared.
        LightState lightState = (LightState) parent.getRenderState(StateType.Light);
        LightStateDataWrapper lightData = (LightStateDataWrapper) getModule(RenderStateFactory.class).wrap(lightState, Utils.getSpatialInfo(parent));
        parent.detachChild(token);
        // Clears the whole light state, so every light on that node goes with the token.
        parent.clearRenderState(StateType.Light);
        parent.updateRenderState();
        this.removeFxNodes(token);
        DataEvent event = DataEvent.newInstance();
        event.set(Event.class, SceneGraphModule.Event.SPATIAL_REMOVE);
        event.set(Spatial.class, token);
        this.fireDataEvent(event);
        request.setLighStateData(lightData);
        // Cloned so the stored location does not follow later changes to the detached token.
        request.setTokenLocation(token.getLocalTranslation().clone());
        request.call();
    }

    private void fireDataEvent(DataEvent event) {
        DES.fireEvent(event);
    }

    /**
     * Repeats a light removal without saving anything: the token is detached, the parent's light
     * state cleared and a remove event fired with the parent.
     */
    private void redoRemoveLight(RedoRemoveLight request) {
        String tokenId = request.getLightId();
        String parentId = request.getParentId();
        Node parentNode = (Node) findNodeByName(parentId);
        LightToken lightToken = (LightToken) findNodeByName(tokenId);
        parentNode.detachChild(lightToken);
        parentNode.clearRenderState(StateType.Light);
        parentNode.updateRenderState();

        DataEvent removeEvent = DataEvent.newInstance();
        removeEvent.set(Event.class, Event.SPATIAL_REMOVE);
        removeEvent.set(Spatial.class, lightToken);
        removeEvent.set(Node.class, parentNode);
        DES.fireEvent(removeEvent);
        request.call();
    }

    public void addScript(final Callback callback) {

        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                if (callback instanceof AddScript) {
                    ShadowPassGraphModule.this.addScript((AddScript) callback);
                    return null;
                }
                DebugPrinter.print("ShadowPassGraphModule", "Unrecognized addScript request " + callback);
                return null;
            }
        });
    }

    public void removeScript(final Callback callback) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                if (callback instanceof RemoveScript) {
                    ShadowPassGraphModule.this.removeScript((RemoveScript) callback);
                    return null;
                }
                DebugPrinter.print("ShadowPassGraphModule", "Unrecognized request type: " + callback);
                return null;

            }
        });
    }

    /**
     * Loads the script by id from ScriptManagerModule and hands it to the executor. An existing
     * script with the same id is replaced.
     */
    private void addScript(AddScript request) {
        DebugPrinter.print(this, "AddScript: " + request.getScriptId());
        Script script = this.getModule(ScriptManagerModule.class).loadScript(request.getScriptId());
        // The script starts running on the next frame's executeScripts.
        SCRIPT_EXECUTOR.addReplaceScript(script);
    }

    /**
     * Stops the script with that id in the executor.
     */
    private void removeScript(RemoveScript request) {
        DebugPrinter.print(this,"Remove Script");
        SCRIPT_EXECUTOR.removeScript(request.getScriptId());
    }

    /**
     * Only SetElementProperties requests are handled. Any other callback is ignored without a
     * call.
     */
    public void setElementProperties(final Callback request) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                if (request instanceof SetElementProperties) {
                    setElementProperties((SetElementProperties) request);
                }
                return null;
            }
        });
    }

    /**
     * Replaces the whole "properties" map of a named spatial. findSpatialByProperty matches
     * against this map.
     */
    private void setElementProperties(SetElementProperties request) {
        String id = request.getElementId();
        SavableProperties properties = request.getProperties();
        Spatial s = findNodeByName(id);
        // Any earlier map on the spatial is dropped, not merged.
        s.setUserData("properties", properties);
        DebugPrinter.print(this,"Properties set for spatial " + s.getName());
        DebugPrinter.print(this,"Set properties " + properties);

        properties = (SavableProperties) s.getUserData("properties");
        for (String x : properties.keySet()) {
            DebugPrinter.print("Stored property", properties.get(x));
        }
        request.call();
    }

    /**
     * Routes water, bloom, FX and bookmark requests on the frame loop. Any other type is ignored
     * and never called back.
     */
    public void setSpatialSettings(final Callback callback) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                if (callback instanceof SetWaterSettings) {
                    ShadowPassGraphModule.this.setWaterSettings((SetWaterSettings) callback);
                } else if (callback instanceof SetBloomSettings) {
                    ShadowPassGraphModule.this.setBloomSettings((SetBloomSettings) callback);
                } else if (callback instanceof SetFXSettings) {
                    ShadowPassGraphModule.this.setFXSettings((SetFXSettings) callback);
                } else if( callback instanceof SetBookmarkList ){
                	ShadowPassGraphModule.this.setBookmarkList((SetBookmarkList)callback);
                }
                return null;
            }
        });
    }

    /**
     * Bookmarks live on the root's user data, so saveData exports them and acquireRootNodeData
     * restores them.
     */
    private void setBookmarkList(SetBookmarkList request) {
    	getRootNode().setUserData("bookmarks", request.getBookmarkList());
    	request.call();
	}

	/**
	 * Each flag is mirrored into the spatial's info so setupLogicalProperties can restore it after
	 * a load. Every request sends all flags, so a spatial is taken out of a pass before it is
	 * added. Turning water off leaves the water effect and "type" unchanged.
	 */
	private void setFXSettings(SetFXSettings request) {
        Spatial s = findNodeByName(request.getSpatialId());

        SpatialInfo info = Utils.getSpatialInfo(s);

        FXSettings newSettings = request.getFXSettings();

        // The pass is enabled whenever any spatial asks for bloom. Turning bloom off for one
        // spatial leaves the pass enabled.
        if (newSettings.getBloom()) {
            this.getBloomRenderPass().remove(s);
            this.getBloomRenderPass().add(s);
            this.getBloomRenderPass().setEnabled(true);
            info.setBoolean("bloom", true);
        } else {
            this.getBloomRenderPass().remove(s);
            info.setBoolean("bloom", false);
        }

        if (newSettings.getLightOccluder()) {
            this.getShadowPass().removeOccluder(s);
            this.getShadowPass().addOccluder(s);
            this.getShadowPass().setEnabled(true);
            info.setBoolean("occluder", true);
        } else {
            this.getShadowPass().removeOccluder(s);
            info.setBoolean("occluder", false);
        }

        // Water on installs the effect and enables the pass. Water off only logs.
        if (newSettings.getWater()) {
            this.getWaterRenderPass().setWaterEffectOnSpatial(s);
            this.getWaterRenderPass().setEnabled(true);
            info.setString("type", "water");
        } else {
            DebugPrinter.print(this, "TODO: revert water tile to original spatial type...");
        }

        // "reflectonwater" records whether this spatial is reflected on water surfaces.
        if (newSettings.getWaterReflection()) {
            this.getWaterRenderPass().removeReflectedScene(s);
            this.getWaterRenderPass().addReflectedScene(s);
            info.setBoolean("reflectonwater", true);
        } else {
            this.getWaterRenderPass().removeReflectedScene(s);
            info.setBoolean("reflectonwater", false);
        }
        // The registry keeps the latest full settings for the spatial, after all passes were
        // updated.
        getFXSettingsRegistry().registerSettings(s, newSettings);
        s.updateRenderState();
        request.call();
    }

    /**
     * Adds or removes a spatial from the bloom pass and records "bloom" in its info. Unlike
     * setFXSettings, the spatial is added without first being removed.
     */
    private void setBloomSettings(SetBloomSettings request) {
        String id = request.getSpatialId();
        BloomSettings settings = request.getBloomSettings();

        Spatial target = findNodeByName(id);
        SpatialInfo info = Utils.getSpatialInfo(target);

        // Enabling also turns on the pass and keeps it limited to the spatials added to it.
        if (settings.getEnabled()) {
            info.setBoolean("bloom", true);
            getBloomRenderPass().add(target);
            getBloomRenderPass().setEnabled(true);
            getBloomRenderPass().setUseCurrentScene(false);
        } else {
            info.setBoolean("bloom", false);
            getBloomRenderPass().remove(target);
        }
        request.call();
    }

    /**
     * Turns a spatial into water, rewiring the water pass first, and adds or removes it from the
     * reflected scene. "type" and "reflectonwater" are recorded in its info.
     */
    private void setWaterSettings(SetWaterSettings request) {
        String id = request.getSpatialId();
        WaterSettings settings = request.getWaterSettings();

        Spatial target = findNodeByName(id);
        SpatialInfo info = Utils.getSpatialInfo(target);

        // The skybox and reflection node are given to the pass before the effect is applied, and
        // the shader is reloaded afterwards.
        if (settings.getIsWater()) {
            info.setString("type", "water");
            getWaterRenderPass().setEnabled(true);
            this.getWaterRenderPass().setSkybox(getSkybox());
            this.getWaterRenderPass().setReflectedScene(getWaterReflectionNode());
            getWaterRenderPass().setWaterEffectOnSpatial(target);
            getWaterRenderPass().reloadShader();
            target.updateRenderState();
        } else {
            DebugPrinter.print(this,"TODO: remove water effect.");
        }

        // Reflection membership is set whatever the water flag is, so a non-water spatial can
        // still be reflected.
        if (settings.getIsReflect()) {
            getWaterRenderPass().addReflectedScene(target);
            info.setBoolean("reflectonwater", true);
        } else {
            getWaterRenderPass().removeReflectedScene(target);
            info.setBoolean("reflectonwater", false);
        }
        target.updateRenderState();
        request.call();
    }

    /**
     * Gives the request the live camera plus cloned copies of its location and direction, so the
     * copies stay fixed as the camera moves.
     */
    public void getCameraLocation(final GetCameraLocation request) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                request.setCamera(getCamera());
                // The clones are taken on the frame loop, so they match a single frame.
                request.setCameraLocationValue(getCamera().getLocation().clone(),getCamera().getDirection().clone());
                request.call();
                return null;
            }
        });
    }

    /**
     * Moves the camera on the frame loop. A null coordinate keeps the current value. For example,
     * x=null, y=10, z=null from (4, 2, 7) gives (4, 10, 7).
     */
    public void setCameraLocation(final SetCameraLocation request) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                Float x = request.getX();
                Float y = request.getY();
                Float z = request.getZ();

                Vector3f oldLocation = getCamera().getLocation();

                // Each missing value is filled from the camera's current location before anything
                // is set.
                x = (x == null) ? oldLocation.x : x.floatValue();
                y = (y == null) ? oldLocation.y : y.floatValue();
                z = (z == null) ? oldLocation.z : z.floatValue();

                getCamera().setLocation(new Vector3f(x.floatValue(), y.floatValue(), z.floatValue()));

                // A SetCameraTransform also sets the orientation from three angles in radians.
                if (request instanceof SetCameraTransform) {
                    SetCameraTransform sct = (SetCameraTransform) request;
                    Quaternion rot = new Quaternion();
                    rot.fromAngles(sct.getRx(), sct.getRy(), sct.getRz());
                    Vector3f[] axes = {new Vector3f(), new Vector3f(), new Vector3f()};
                    // The rotation's three axes become the camera's left, up and direction vectors
                    // in setFrame.
                    rot.toAxes(axes);
                    System.out.println("SETUP CAMERA TRANSFORM "+sct.getRy());
                    getCamera().setFrame(new Vector3f(x.floatValue(), y.floatValue(), z.floatValue()), axes[0], axes[1], axes[2]);
                    
                    // The active tool is reset only when it is a CameraControllerTool.
                    if( currentTool instanceof CameraControllerTool ){
                    	currentTool.reset();
                    }
                }
                request.call();
                return null;
            }
        });
    }

    /**
     * Moves a spatial under a new parent on the frame loop. The child keeps its local transform,
     * so its world position changes with the parent's.
     */
    public void reparentSpatial(final ReparentSpatial request) {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                String childId = request.getChildId();
                String newParentId = request.getNewParentId();

                Spatial child = findNodeByName(childId);
                Spatial s = findNodeByName(newParentId);
                // A target that is not a Node stands for its parent, as getSelectedNode does.
                Node newParent = (s instanceof Node) ? (Node) s : s.getParent();

                Node oldParent = child.getParent();

                // Moving to the current parent does nothing, and the request is not called back.
                if (oldParent != newParent) {
                	// Both old and new parents get geometric, render and bound updates, because
                	// each subtree changed.
                	oldParent.detachChild(child);
                    newParent.attachChild(child);
                    child.updateGeometricState(0, true);
                    child.updateModelBound();
                    child.updateRenderState();
                    newParent.updateGeometricState(0, true);                    
                    newParent.updateRenderState();
                    newParent.updateModelBound();                    
                    oldParent.updateGeometricState(0, true);
                    oldParent.updateRenderState();
                    oldParent.updateModelBound();
                    request.setNewParent(newParent);
                    request.call(newParent);
                }

                return null;
            }
        });

    }
}
