/*
 * Builds a side panel of HTML links that adds primitive shapes, plain or billboard nodes, spot,
 * directional and point lights, or a model loaded from a file to the scene. initializeModule fills
 * a map from link descriptions to actions, startModule loads the HTML menu into a read-only editor
 * pane and shows it, and linkListener dispatches each clicked link through that map. Each action
 * hands a Callback to the scene graph module, which calls it back once the element exists; six of
 * the nine callbacks then ask the undo module to record a step. The panel is shown again whenever
 * a spatial is removed and nothing is left selected.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.light.DirectionalLight;
import com.jme.light.Light;
import com.jme.light.PointLight;
import com.jme.light.SpotLight;
import com.jme.scene.BillboardNode;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Box;
import com.jme.scene.shape.Quad;
import com.jme.scene.shape.Sphere;

import it.beltevo.jupiter.comm.GetSelectedSpatial;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.AudioSystemModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.ModelArchiveManager;
import it.beltevo.jupiter.modules.SavableBuilderModule;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.UndoRedoModule;
import it.beltevo.jupiter.modules.UtilitiesModule;
import it.beltevo.jupiter.modules.basic.modelarchivemanager.ModelImporter;
import it.beltevo.jupiter.spatials.LightToken;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class SavableBuilderModuleImpl extends DefaultModule implements SavableBuilderModule {

    /**
     * The popup panel; null until the runnable queued by startModule has run, then reused by every
     * later activate call.
     */
    private JComponent container;
    /**
     * Keys are the link descriptions (the href text) in SavableBuilderMenu.html; each value calls
     * the matching private action.
     */
    private Map<String, Runnable> hyperlinkListeners;


    @Override
    public void initializeModule() {
        // Filled on the Swing event thread, the thread that also delivers hyperlink events, so the
        // map is read and written on one thread only. That queue runs in order, so if
        // initializeModule is called before startModule, the map exists before the panel that
        // raises clicks is built.
        EventQueue.invokeLater(new Runnable(){

            @Override
            public void run() {
                hyperlinkListeners = new HashMap<String,Runnable>();
                hyperlinkListeners.put("addQuad", new Runnable(){
                    @Override
                    public void run() {
                        addQuad();
                    }
                });
                hyperlinkListeners.put("addBillboard", new Runnable(){
                    @Override
                    public void run() {
                        addBillboard();
                    }
                });
                hyperlinkListeners.put("addNode", new Runnable(){
                    @Override
                    public void run() {
                        addNode();
                    }
                });
                hyperlinkListeners.put("addSphere", new Runnable(){
                    @Override
                    public void run() {
                        addSphere();
                    }
                });
                hyperlinkListeners.put("addBox", new Runnable(){
                    @Override
                    public void run() {
                        addBox();
                    }
                });
                hyperlinkListeners.put("addSpotLight", new Runnable() {
                    @Override
                    public void run() {
                        addSpotLight();
                    }
                });
                hyperlinkListeners.put("addDirectionalLight", new Runnable() {
                    @Override
                    public void run() {
                        addDirectionalLight();
                    }
                });
                hyperlinkListeners.put("addPointLight", new Runnable() {
                    @Override
                    public void run() {
                        addPointLight();
                    }
                });
                hyperlinkListeners.put("loadModel", new Runnable(){
                    @Override
                    public void run() {
                        loadModel();
                    }
                });
            }

        });
    }

    @Override
    public void startModule() {
        getModule(SceneGraphModule.class).addDataEventListener(new DataEventListener(){
            @Override
            public void dataEventPerformed(DataEvent e) {
                // After a removal the current selection is queried; a null selection means nothing
                // is selected, and the builder panel is popped up again.
                if(e.get(SceneGraphModule.Event.class) == SceneGraphModule.Event.SPATIAL_REMOVE) {
                    getModule(SceneGraphModule.class).getSelectedSpatial(
                        new GetSelectedSpatial(SavableBuilderModuleImpl.this){

                            @Override
                            public void call(Spatial s) {
                                if(s==null)
                                    activate();
                            }
                });
                }
            }
        });
        EventQueue.invokeLater(new Runnable(){
            @Override
            public void run() {
                // The menu is a resource beside this class; its hrefs must match the keys in
                // hyperlinkListeners, or clicks on them do nothing.
                String document = getModule(UtilitiesModule.class).
                    readFully(getClass().getResource("SavableBuilderMenu.html"));
                JEditorPane controlBox = new JEditorPane("text/html",document);
                controlBox.addHyperlinkListener(linkListener);
                // JEditorPane fires hyperlink events only when it is not editable, so this line is
                // what makes the links clickable.
                controlBox.setEditable(false);
                JScrollPane scroller = new JScrollPane(controlBox);
                // A one-cell grid makes the scroll pane fill the whole panel.
                JPanel component = new JPanel(new GridLayout(1,1));
                component.add(scroller);
                container = component;
                container.setPreferredSize(new Dimension(380,300));
                container.setName("3D Element Builder");
                // First display of the panel; later displays come from the removal listener above.
                activate();
            }
        });
    }

    public void activate() {
        // Queued so that a call from any thread reaches Swing on the event thread; the EAST
        // location docks the panel on the right of the main window.
        EventQueue.invokeLater(new Runnable(){
            @Override
            public void run() {
                getModule(MainWindowModule.class).
                        popupComponent(container, MainWindowModule.PopupComponentLocation.EAST);
            }
        });
    }

    private final HyperlinkListener linkListener = new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks act; ENTERED and EXITED hover events are ignored, and so is any
                // description with no entry in the map.
                if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    Runnable runner = hyperlinkListeners.get(e.getDescription());
                    if(runner!=null)
                        runner.run();
                }
            }
    };

    private void addQuad() {
        // The callback run after creation only prints a debug message and records no undo step;
        // the node and billboard actions below behave the same way.
        Callback request = new Callback(this){
            @Override
            public void call() {
                DebugPrinter.print(this, "TODO: generate addQuad undoable");
            }
        };
        getModule(SceneGraphModule.class).createSpatial(Quad.class, request);
    }

    private void addBillboard() {
        Callback request = new Callback(this){
            @Override
            public void call() {
                DebugPrinter.print(this, "TODO: generate addBillboard undoable");
            }
        };
        getModule(SceneGraphModule.class).createSpatial(BillboardNode.class, request);
    }

    private void addNode() {
        Callback request = new Callback(this){
            @Override
            public void call() {
                DebugPrinter.print(this, "TODO: generate addNode undoable");
            }
        };
        getModule(SceneGraphModule.class).createSpatial(Node.class, request);
    }

    private void addSphere() {
        Callback callback = new Callback(this){
            @Override
            public void call() {
                // The callback passes itself, so whatever createSpatial stored in it reaches the
                // undo module together with the shape class.
                getModule(UndoRedoModule.class).generateSpatialCreationUndoable(
                        Sphere.class, this);
            }
        };
        getModule(SceneGraphModule.class).createSpatial(Sphere.class, callback);
    }

    private void addBox() {
        Callback callback = new Callback(this){
            @Override
            public void call() {
                getModule(UndoRedoModule.class).generateSpatialCreationUndoable(
                        Box.class, this);
            }
        };
        // The sound is started before the box is requested, so it plays even if creation then runs
        // asynchronously.
        getModule(AudioSystemModule.class).play("newbox");
        getModule(SceneGraphModule.class).createSpatial(Box.class, callback);
    }

    private void addSpotLight() {
        Callback callback = new Callback(this) {
            @Override
            public void call() {
                // Keys are class objects; insertLight is expected to have stored the node, light
                // and token here before calling back, and the undo module receives them through
                // this callback.
                Node node = get(Node.class);
                Light light = get(Light.class);
                LightToken token = get(LightToken.class);
                getModule(UndoRedoModule.class).generateLightSourceCreationUndoable(this);
            }
        };
        // The light is created and enabled here and travels to insertLight inside the callback
        // under the Light.class key; the directional and point light actions follow the same
        // steps.
        SpotLight light = new SpotLight();
        light.setEnabled(true);
        callback.set(Light.class, light);
        getModule(SceneGraphModule.class).insertLight(callback);
    }

    private void addDirectionalLight() {
        Callback callback = new Callback(this) {
            @Override
            public void call() {
                Node node = get(Node.class);
                Light light = get(Light.class);
                LightToken token = get(LightToken.class);
                getModule(UndoRedoModule.class).generateLightSourceCreationUndoable(this);
            }
        };
        DirectionalLight light = new DirectionalLight();
        light.setEnabled(true);
        callback.set(Light.class, light);
        getModule(SceneGraphModule.class).insertLight(callback);
    }

    private void addPointLight() {
        Callback callback = new Callback(this) {
            @Override
            public void call() {
                Node node = get(Node.class);
                Light light = get(Light.class);
                LightToken token = get(LightToken.class);
                getModule(UndoRedoModule.class).generateLightSourceCreationUndoable(this);
            }
        };
        PointLight light = new PointLight();
        light.setEnabled(true);
        callback.set(Light.class, light);
        getModule(SceneGraphModule.class).insertLight(callback);
    }

    /**
     * The chosen file is imported, its textures and infos set up as the model archive does on
     * import, then it is inserted as the archive inserts a model, with its undo step.
     */
    private void loadModel() {
        JFileChooser chooser = new JFileChooser();
        // Cancelling or closing the dialog adds nothing; the chooser is parented on the builder
        // panel.
        if (chooser.showOpenDialog(container) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        Spatial s = ModelImporter.newInstance().importModel(file);
        // A null result from the importer means the file could not be turned into a spatial, and
        // the action stops without touching the scene.
        if (s == null) {
            return;
        }
        // The cast ties this action to the basic archive implementation, since the two set-up
        // calls are not on the ModelArchiveManager interface; any other implementation would make
        // this throw ClassCastException.
        ModelArchiveManagerImpl archive = (ModelArchiveManagerImpl) getModule(ModelArchiveManager.class);
        // References are resolved against the chosen file, so textures named relative to the
        // model's folder can be found before the spatial enters the scene.
        archive.resolveExternalReferences(s, file);
        archive.generateSpatialInfos(s);
        Callback addSpatial = new Callback(this){
            @Override
            public void call() {
                getModule(UndoRedoModule.class).generateAddModelUndoable(this);
            }
        };
        // These string keys are read by insertSpatial; the distance is stored as a Float object,
        // and generateNames set to true asks for names to be given to the inserted spatial.
        addSpatial.set("distanceFromCamera", new Float(2));
        addSpatial.set("spatial", s);
        addSpatial.set("generateNames", true);
        getModule(SceneGraphModule.class).insertSpatial(addSpatial);
    }

}
