/*
 * Runs the editor's toolbar tools: it builds each tool's Swing panel and toggle button on the
 * event thread. When a button fires, it installs the matching SceneGraphTool in the
 * SceneGraphModule and shows that tool's settings panel on the east side of the main window.
 * Panels report changes as DataEvents, whose kind is read as an enum from e.get. The handlers turn
 * each event into a call on a tool or a request object sent to the SceneGraphModule. The one
 * shared state is currentTool, which every install path assigns and several handlers read. Several
 * paths are asynchronous: they send a request and carry on in its call() callback, queuing back
 * onto the event queue before touching Swing. Most fields stay null until the runnable queued by
 * startModule has run, so every other entry point depends on it.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.scene.Skybox;
import com.jme.scene.Spatial;
import com.jme.scene.TriMesh;

import it.beltevo.jupiter.comm.CreateSkybox;
import it.beltevo.jupiter.comm.GetSelectedSpatial;
import it.beltevo.jupiter.comm.GetTerrainPassNode;
import it.beltevo.jupiter.comm.RejectSpatial;
import it.beltevo.jupiter.comm.SetBookmarkList;
import it.beltevo.jupiter.comm.SetCameraTransform;
import it.beltevo.jupiter.comm.SetSkyBoxTexture;
import it.beltevo.jupiter.datawrappers.TextureDataWrapper;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.icons.Icons;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.RenderStateFactory;
import it.beltevo.jupiter.modules.SavableBuilderModule;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.ToolBarModule;
import it.beltevo.jupiter.modules.ToolManagerModule;
import it.beltevo.jupiter.modules.UtilitiesModule;
import it.beltevo.jupiter.modules.basic.common.StringList;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;
import it.beltevo.jupiter.modules.basic.scenegraphmodule.AddTriMeshRequest;
import it.beltevo.jupiter.script.BookmarkList;
import it.beltevo.jupiter.spatials.LightToken;
import it.beltevo.jupiter.tools.BuilderTool;
import it.beltevo.jupiter.tools.CameraControllerTool;
import it.beltevo.jupiter.tools.ExtrusionTool;
import it.beltevo.jupiter.tools.GrassPainter;
import it.beltevo.jupiter.tools.SelectionTool;
import it.beltevo.jupiter.tools.SkyboxTool;
import it.beltevo.jupiter.tools.TerrainEditor;
import it.beltevo.jupiter.tools.TerrainEditorBrush;
import it.beltevo.jupiter.tools.TerrainSettingsDialog;
import it.beltevo.jupiter.tools.TranslatorTool;
import it.beltevo.jupiter.tools.TreeBuilder;
import it.beltevo.jupiter.treegen.TreeLevelData;
import it.beltevo.jupiter.uicomponents.BuilderToolPanel;
import it.beltevo.jupiter.uicomponents.CameraPanel;
import it.beltevo.jupiter.uicomponents.ExtrusionControlPanel;
import it.beltevo.jupiter.uicomponents.FloatEditor;
import it.beltevo.jupiter.uicomponents.GrassPainterPanel;
import it.beltevo.jupiter.uicomponents.GridBagPanel;
import it.beltevo.jupiter.uicomponents.LabeledBorder;
import it.beltevo.jupiter.uicomponents.RenderStateEditor;
import it.beltevo.jupiter.uicomponents.SkyboxControlPanel;
import it.beltevo.jupiter.uicomponents.TerrainEditorPanel;
import it.beltevo.jupiter.uicomponents.TreeBuilderPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * Keeps one long-lived instance of the camera, builder, extrusion, grass, tree and terrain tools
 * and their panels; the selection, skybox and translator tools are created new on each install
 * instead.
 */
public class ToolManagerModuleImpl extends DefaultModule implements ToolManagerModule{

    /**
     * Toolbar toggle buttons; startModule puts all nine in one ButtonGroup so only one stays
     * selected, and actionListener tells them apart by object identity.
     */
    private AbstractButton select;
    private AbstractButton camera;
    private AbstractButton translate;
    private AbstractButton assetsBuilder;
    private AbstractButton terrainEditor;
    private AbstractButton skyboxEditor;
    private AbstractButton grassPainterButton;
    private AbstractButton treeBuilderButton;
    private AbstractButton extrusionToolButton;    
    /**
     * Installed once at the end of startModule's setup; later returns to selection go through
     * installSelectorTool, which installs a fresh SelectionTool rather than this instance.
     */
    private final SceneGraphModule.SceneGraphTool DEFAULT_TOOL = new SelectionTool();
    private GrassPainter grassPainter;
    
    //terraineditor
    private TerrainEditor terrainEditorTool;

    /**
     * Built once and reused, so block type, level and sector state carry over between installs of
     * the assets builder.
     */
    private final BuilderTool builderTool = BuilderTool.newInstance();

    
    /**
     * The tool last handed to the SceneGraphModule; every install path assigns it inline inside
     * the setCurrentTool argument, so the field and the module stay in step.
     */
    private SceneGraphModule.SceneGraphTool currentTool = DEFAULT_TOOL;    
   
    /**
     * Holds the translation unit; its value seeds each new TranslatorTool, and its changes are
     * pushed to the translator while one is active.
     */
    private FloatEditor translatorStepEditor;

    private JComponent translatorPanel;
    private BuilderToolPanel builderToolPanel;
    private TerrainEditorPanel terrainEditorPanel;
    private SkyboxControlPanel skyboxControlPanel;
    private GrassPainterPanel grassPainterPanel;
    private TreeBuilderPanel treeBuilderPanel;
    private TreeBuilder treeBuilder;
    private CameraPanel cameraPanel;
    private final ExtrusionTool extrusionTool = new ExtrusionTool();
    private ExtrusionControlPanel extrusionToolControl;
    private CameraControllerTool cameraController;
    
    
    /**
     * Resets the terrain editor and queues a return to the selection tool; it dereferences
     * terrainEditorTool, so startModule's queued setup must already have run.
     */
    public void resetTools(){
        terrainEditorTool.reset();
        setDefaultTool();
    }
    

    @Override
    public void startModule() {
        // All Swing construction runs on the event dispatch thread; the fields it fills remain
        // null until this runnable has run.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The extrusion panel gets a render state editor built from the image archive and
                // render state factory, plus the shared extrusionTool it configures.
                extrusionToolControl = new ExtrusionControlPanel(RenderStateEditor.newInstance(
                        getModule(ImageArchiveModule.class), 
                        getModule(RenderStateFactory.class)), 
                        extrusionTool);
                cameraPanel =  new CameraPanel(getModule(SceneGraphModule.class));
                // The camera controller is built around the panel, so the panel must exist first.
                cameraController = new CameraControllerTool(cameraPanel);
                // Bookmark and transform edits in the camera panel become scene graph requests in
                // cameraPanelDataEventPerformed.
                cameraPanel.addDataEventListener(new DataEventListener() {

                    @Override
                    public void dataEventPerformed(DataEvent e) {
                        cameraPanelDataEventPerformed(e);
                    }
                });
                
                treeBuilderPanel = TreeBuilderPanel.newInstance();
                treeBuilder = TreeBuilder.newInstance();
                
                treeBuilderPanel.addDataEventListener(new DataEventListener() {

                    @Override
                    public void dataEventPerformed(DataEvent e) {
                        treeBuilderPanelDataEventPerformed(e);
                    }
                });
                grassPainter = GrassPainter.newInstance();
                grassPainterPanel = GrassPainterPanel.newInstance();
                
                terrainEditorTool = TerrainEditor.newInstance(getModule(ImageArchiveModule.class));
                skyboxControlPanel = SkyboxControlPanel.newInstance();
                terrainEditorPanel = TerrainEditorPanel.newInstance();
                // The name set on the component is shown as the title of the popped-up panel only
                // if MainWindowModule uses it; the same pattern is used for the translator panel.
                terrainEditorPanel.addDataEventListener(terrainEditorPanelListener);
                terrainEditorPanel.getComponent().setName("Terrain Editor");
                builderToolPanel = BuilderToolPanel.newInstance();
                builderToolPanel.addDataEventListener(builderToolListener);
                // Must run before any install of the translation tool, which reads
                // translatorStepEditor and translatorPanel.
                createTranslatorPanel();
                
                ImageIcon selectIcon = getModule(UtilitiesModule.class).loadPNGIcon("select");
                ImageIcon cameraIcon = getModule(UtilitiesModule.class).loadPNGIcon("camera");
                ImageIcon translateIcon = getModule(UtilitiesModule.class).loadPNGIcon("move");
                grassPainterPanel.addDataEventListener(new DataEventListener() {

                    @Override
                    public void dataEventPerformed(DataEvent e) {
                        grassPainterPanelDataEventPerformed(e);
                    }
                });
                select = new JToggleButton(selectIcon);
                select.setToolTipText("Selection tool [left click to select, right click to reject selection]");
                // Starts selected to match DEFAULT_TOOL, which is installed at the end of this
                // runnable.
                select.setSelected(true);
                
                camera = new JToggleButton(cameraIcon);
                camera.setToolTipText("Camera controller, [on universe screen, left click to move, right click to rotate]");
                
                translate = new JToggleButton(translateIcon);
                translate.setToolTipText("Move selected object, [on universe screen, drag arrows to move]");
                

                assetsBuilder = new JToggleButton(Icons.PAINTER);
                
                terrainEditor = new JToggleButton(Utils.loadIcon("14_sinus.png"));
                skyboxEditor = new JToggleButton(Utils.loadIcon("thumbnail.png"));
                grassPainterButton = new JToggleButton(Utils.loadIcon("grass.png"));
                treeBuilderButton = new JToggleButton(Utils.loadIcon("tree.png"));
                extrusionToolButton = new JToggleButton("extrusion");
                assetsBuilder.setToolTipText("Create simple geometries");
                terrainEditor.setToolTipText("Create and modify terrain geometry");
                skyboxEditor.setToolTipText("Create and modify the sekybox");
                grassPainterButton.setToolTipText("Create grass");
                treeBuilderButton.setToolTipText("Create trees");
                // Grouping makes the buttons mutually exclusive, so by the time actionListener
                // runs the pressed button is already selected; restorePreviousTool relies on this
                // to move the selection back.
                ButtonGroup group = new ButtonGroup();
                group.add(select);
                group.add(camera);
                group.add(translate);
                group.add(assetsBuilder);
                group.add(terrainEditor);
                group.add(skyboxEditor);
                group.add(grassPainterButton);
                group.add(treeBuilderButton);
                group.add(extrusionToolButton);
                
                //add listeners
                select.addActionListener(actionListener);
                // Every button shares one listener that dispatches on the event source.
                camera.addActionListener(actionListener);
                translate.addActionListener(actionListener);        
                assetsBuilder.addActionListener(actionListener);
                terrainEditor.addActionListener(actionListener);
                skyboxEditor.addActionListener(actionListener);
                grassPainterButton.addActionListener(actionListener);
                treeBuilderButton.addActionListener(actionListener);
                extrusionToolButton.addActionListener(actionListener);
                
                skyboxControlPanel.addDataEventListener(new DataEventListener() {

                    @Override
                    public void dataEventPerformed(DataEvent e) {
                        skyboxControlPanelDataEventPerformed(e);
                    }
                });
                
                // When the terrain editor reports a new terrain, the terrain panel's paint buttons
                // are rebuilt from the tile ids it sends.
                terrainEditorTool.addDataEventListener(terrainEditorToolListener);
                
                // The toolbar order differs from the group order: the extrusion button is placed
                // right after the assets builder.
                getModule(ToolBarModule.class).installButtons(
                        select, camera, translate, 
                        assetsBuilder, extrusionToolButton, terrainEditor, skyboxEditor, grassPainterButton, treeBuilderButton);
                // Installs the selection tool directly, without the selection-clearing round trip
                // done by installSelectorTool.
                getModule(SceneGraphModule.class).setCurrentTool(DEFAULT_TOOL);
            }
        });
    }
    
    /**
     * Reads the event kind, then its payload by class; any kind other than the two below is
     * ignored. For example, a TRANSFORM_CHANGE with a float array is passed unchanged inside a
     * SetCameraTransform to setCameraLocation.
     */
    private void cameraPanelDataEventPerformed(DataEvent e){
        switch(e.get(CameraPanel.Event.class)){
            case BOOKMARK_CHANGE:
                // The bookmark list reaches the scene graph as a spatial setting, not as a camera
                // request.
                BookmarkList b = e.get(BookmarkList.class);
                SetBookmarkList sbl = new SetBookmarkList(this, b);
                getModule(SceneGraphModule.class).setSpatialSettings(sbl);
                break;
            case TRANSFORM_CHANGE:
                float[] v = e.get(float[].class);
                SetCameraTransform req = new SetCameraTransform(this, v);
                getModule(SceneGraphModule.class).setCameraLocation(req);
                break;
        }
    }
    
    
    /**
     * Routes tree panel events to the shared treeBuilder; numeric settings arrive as Number and
     * are narrowed to float.
     */
    private void treeBuilderPanelDataEventPerformed(DataEvent e){
        switch(e.get(TreeBuilderPanel.Event.class)){
            case ADD_TREE:
                treeBuilder.addTree();
                break;
            case GENERATE_TREE:
               // Levels are set just before generating so the tree uses the panel's current level
               // data; GENERATE_FOREST does the same before generating a forest.
               treeBuilder.setTreeLevels(e.get(TreeLevelData.List.class));
               treeBuilder.generateTree();
                break;
            case SET_BARK_IMAGE:
                treeBuilder.setBranchImage(e.get(ImageArchiveImage.class));
                break;
            case SET_LEAVES_IMAGE:
                treeBuilder.setLeavesImage(e.get(ImageArchiveImage.class));
                break;
            case SET_LEAVES_HEIGHT:
                treeBuilder.setLeavesStartingHeight(e.get(Number.class).floatValue());
                break;
            case SET_BASE_RADIUS:
                treeBuilder.setTreeBaseRay(e.get(Number.class).floatValue());
                break;
            case SET_LEAVES_SIZE:
                treeBuilder.setLeafSize(e.get(Number.class).floatValue());
                break;
            case GENERATE_FOREST:
                treeBuilder.setTreeLevels(e.get(TreeLevelData.List.class));
                treeBuilder.generateForest();
                break;
            case ADD_FOREST:
                treeBuilder.addForest();
                break;
        }
    }
    
    /**
     * Routes grass panel events to the shared grassPainter; step and size arrive as Number and are
     * narrowed to float.
     */
    private void grassPainterPanelDataEventPerformed(DataEvent e){
        switch(e.get(GrassPainterPanel.Event.class)){
            case SET_IMAGE:
                ImageArchiveImage image = e.get(ImageArchiveImage.class);
                grassPainter.setCurrentImage(image);
                break;
                
            case SET_STEP:
                Number newStep = e.get(Number.class);
                grassPainter.setDropStep(newStep.floatValue());
                break;
                
            case SET_SIZE:
                Number newSize = e.get(Number.class);
                grassPainter.setQuadSize(newSize.floatValue());
                break;
                
            case ADD_NODE:
                // Handles the ADD_NODE event with no payload, taking what to add from the
                // painter's own state.
                grassPainter.addGrassNode();
                break;
        }
    }
    
    /**
     * Only TERRAIN_SET is handled; the rebuild is queued on the event queue so the Swing panel is
     * changed only from the event dispatch thread.
     */
    private DataEventListener terrainEditorToolListener = new DataEventListener() {

        @Override
        public void dataEventPerformed(DataEvent e) {
            if(e.get(TerrainEditor.Event.class) == TerrainEditor.Event.TERRAIN_SET){
                EventQueue.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        setupTerrainEditorPanelButtons(e.get(StringList.class));
                    }
                });
            }
        }
    };
    
    /**
     * Clears the old buttons first so repeated TERRAIN_SET events do not pile up duplicates; each
     * id is looked up in the image archive and gets one paint button, and an empty list leaves
     * none.
     */
    private void setupTerrainEditorPanelButtons(StringList tileIdList){
        terrainEditorPanel.clearPaintButtons();
        ImageArchiveModule iam = getModule(ImageArchiveModule.class);
        for(String id: tileIdList){
            ImageArchiveImage image = iam.getImage(id);
            terrainEditorPanel.addPaintButton(image);
        }
    }

    /**
     * Only SET_SKYBOXFACE_TEXTURE is handled: the face and its texture data are wrapped in one
     * SetSkyBoxTexture and sent as a render state change.
     */
    private void skyboxControlPanelDataEventPerformed(DataEvent e){
        switch(e.get(SkyboxControlPanel.Event.class)){
            case SET_SKYBOXFACE_TEXTURE:
                Skybox.Face face = e.get(Skybox.Face.class);
                TextureDataWrapper data = e.get(TextureDataWrapper.class);
                SetSkyBoxTexture request = new SetSkyBoxTexture(this, face, data);
                getModule(SceneGraphModule.class).setElementRenderState(request);
                break;
        }
    }
    
    /**
     * setSelected on a toggle button does not fire an ActionEvent, so the selector tool is
     * installed explicitly after selecting the button; both run later on the event queue.
     */
    public void setDefaultTool(){
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                select.setSelected(true);
                installSelectorTool();
            }
        });
    }

    /**
     * Builds the translator settings panel: one labeled float editor stretched across the width,
     * with a preferred size of 380 by 300.
     */
    private void   createTranslatorPanel(){
        translatorPanel = new JPanel(new BorderLayout());
        translatorPanel.setName("3D Translation Settings");
        translatorStepEditor = FloatEditor.newInstance(null, 1f, 0.1f, null, 0.1f);
        // Value changes reach the active translator through
        // translatorStepEditorDataEventPerformed.
        translatorStepEditor.addDataEventListener(new DataEventListener() {

            @Override
            public void dataEventPerformed(DataEvent e) {
                translatorStepEditorDataEventPerformed(e);
            }
        });
        GridBagPanel grid = new GridBagPanel();
        grid.weight(1, 0).fillHorizontal();
        grid.cell(0, 0).add(translatorStepEditor.getComponent());
        grid.closeVertical();
        translatorPanel.add(grid.getComponent());
        translatorStepEditor.getComponent().setBorder(LabeledBorder.newInstance("Translation Unit", 8));
        translatorPanel.setPreferredSize(new Dimension(380, 300));
    }
    
    /**
     * Clears any current selection before switching to a fresh SelectionTool: if a spatial is
     * selected it is first rejected by name, and the builder module is activated and the tool
     * installed only in the rejection's callback. With nothing selected, the same two steps run at
     * once.
     */
    private void installSelectorTool(){
        GetSelectedSpatial request = new GetSelectedSpatial(this) {

            @Override
            public void call(Spatial answer) {
                if(answer != null){
                    // Here this is the enclosing GetSelectedSpatial request, so that request, not
                    // the module, is passed to the RejectSpatial constructor.
                    getModule(SceneGraphModule.class).rejectElement(new RejectSpatial(this, answer.getName()) {

                        @Override
                        public void call() {
                            getModule(SavableBuilderModule.class).activate();
                            getModule(SceneGraphModule.class).setCurrentTool(currentTool = new SelectionTool());
                        }
                    });
                }
                else{
                    getModule(SavableBuilderModule.class).activate();
                    getModule(SceneGraphModule.class).setCurrentTool(currentTool = new SelectionTool());
                }
            }
        };
        getModule(SceneGraphModule.class).getSelectedSpatial(request);
    }


    /**
     * Changes made while another tool is active are not lost: the editor keeps the value and
     * installTranslationTool reads it when a translator is next created.
     */
    private void translatorStepEditorDataEventPerformed(DataEvent e){
        if(currentTool instanceof TranslatorTool){
            ((TranslatorTool)currentTool).setTranslationUnit(e.get(Float.class).floatValue());
        }
    }
    
    /**
     * Dispatches on which button fired; each branch starts an install path, several of them
     * asynchronous.
     */
    private ActionListener actionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            if(e.getSource() == select){
                installSelectorTool();
            }
            else if(e.getSource() == camera){
                // Pressing the camera button while the camera tool is active resets the controller
                // instead of installing it again.
                if(currentTool instanceof CameraControllerTool){
                    currentTool.reset();
                }
                else{
                    installCameraTool();
                }
            }
            else if(e.getSource() == translate){
                trySetTranslateTool();
            }
            else if(e.getSource() == assetsBuilder){
                installAssetsBuilderTool();
            }
            else if(e.getSource() == terrainEditor){
                installTerrainEditorTool();
            }
            else if(e.getSource() == skyboxEditor){
                installSkyboxEditorTool();
            }
            else if(e.getSource() == grassPainterButton){
                installGrassPainterTool();
            }
            else if(e.getSource() == treeBuilderButton){
                installTreeBuilderTool();
            }
            else if(e.getSource() == extrusionToolButton){
                installExtrusionTool();
            }
        }
    };
    
    /**
     * Installs the shared extrusion tool, then shows its control panel.
     */
    private void installExtrusionTool(){
        getModule(SceneGraphModule.class).setCurrentTool(currentTool = extrusionTool);
        getModule(MainWindowModule.class).popupComponent(extrusionToolControl.getComponent(), MainWindowModule.PopupComponentLocation.EAST);
    }
    /**
     * Installs the shared camera controller, then shows the camera panel it was built around.
     */
    private void installCameraTool(){
        getModule(SceneGraphModule.class).setCurrentTool(currentTool = cameraController);
        getModule(MainWindowModule.class).popupComponent(cameraPanel.getComponent(), MainWindowModule.PopupComponentLocation.EAST);
    }
    /**
     * Installs the shared tree builder, then shows the tree panel whose events drive it.
     */
    private void installTreeBuilderTool(){
        getModule(SceneGraphModule.class).setCurrentTool(currentTool = treeBuilder);
        getModule(MainWindowModule.class).popupComponent(treeBuilderPanel.getComponent(), MainWindowModule.PopupComponentLocation.EAST);        
    }
    /**
     * Installs the shared grass painter, then shows the grass panel whose events drive it.
     */
    private void installGrassPainterTool(){
        getModule(SceneGraphModule.class).setCurrentTool(currentTool = grassPainter);
        getModule(MainWindowModule.class).popupComponent(grassPainterPanel.getComponent(), MainWindowModule.PopupComponentLocation.EAST);        
    }
    /**
     * Asks the scene graph to insert a skybox and shows the editor panel from that request's
     * callback, with the box it returns. A new SkyboxTool is installed right after sending the
     * request, without waiting for the callback.
     */
    private void installSkyboxEditorTool(){
        CreateSkybox request = new CreateSkybox(this){

            @Override
            public void call() {
                Skybox box = getSkybox();
                showSkyboxEditorComponent(box);
            }
        };
        getModule(SceneGraphModule.class).insertSpatial(request);
        getModule(SceneGraphModule.class).setCurrentTool(currentTool = SkyboxTool.newInstance());
    }
    
    /**
     * Binds the control panel to the given box, passing the image archive along, and only then
     * pops the panel up.
     */
    private void showSkyboxEditorComponent(Skybox box){
        DebugPrinter.print("SkyBox", box);
        skyboxControlPanel.setSkybox(box, getModule(ImageArchiveModule.class));
        JComponent component = skyboxControlPanel.getComponent();
        getModule(MainWindowModule.class).popupComponent(component, MainWindowModule.PopupComponentLocation.EAST);
    }


    /**
     * Asks the scene graph for the terrain pass node and passes on only whether one exists; the
     * answer is queued on the event queue because the overload may open dialogs.
     */
    private void   installTerrainEditorTool(){
        GetTerrainPassNode request = new GetTerrainPassNode(this) {

            @Override
            public void call() {
                final boolean hasTerrain = getPassNode() != null;
                EventQueue.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        installTerrainEditorTool(hasTerrain);
                    }
                });
            }
        };
        getModule(SceneGraphModule.class).findSpatial(request);
    }
    
    /**
     * Without a terrain, a settings dialog collects the block, map and mask sizes and splat scale,
     * and on accept a terrain is generated; with one, the shared terrain editor is installed and
     * its panel shown.
     */
    private void   installTerrainEditorTool(boolean hasTerrain){
        if(!hasTerrain){
            // Finds the frame that owns the terrain button to parent both the settings dialog and
            // the progress dialog.
            final Frame parent = JOptionPane.getFrameForComponent(terrainEditor);
            
            new TerrainSettingsDialog().show(parent, new TerrainSettingsDialog.Accept() {

                @Override
                public void call(int blockSize, int mapSize, int maskSize, float splatScale) {
                    generateTerrainAndInstallTool(parent, blockSize, mapSize, maskSize, splatScale);
                }
            });
        }
        else{
            getModule(SceneGraphModule.class).setCurrentTool(currentTool = terrainEditorTool);
            getModule(MainWindowModule.class).popupComponent(terrainEditorPanel.getComponent(), MainWindowModule.PopupComponentLocation.EAST);
        }
    }
    
    /**
     * Configures the terrain editor with the chosen sizes, then shows a modal indeterminate
     * progress dialog until the editor's post-create callback closes it and pops up the terrain
     * panel.
     */
    private void   generateTerrainAndInstallTool(Frame parent, int blockSize, int mapSize, int maskSize, float splatScale){
        terrainEditorTool.setMapData(blockSize, mapSize);
        terrainEditorTool.setSplatScale(splatScale);
        terrainEditorTool.setMaskSize(maskSize);
        final JDialog dialog = new JDialog(parent, "Work in progress", Dialog.ModalityType.APPLICATION_MODAL);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        GridBagPanel contentPane = new GridBagPanel();
        contentPane.insets(10, 10, 10, 10);
        contentPane.cell(0, 0).add(new JLabel("Generating default terrain..."));
        contentPane.cell(0, 1).add(bar);
        dialog.add(contentPane.getComponent());
        dialog.pack();
        // The callback re-posts itself onto the event queue when called from another thread, so
        // disposing the dialog and showing the panel always happen on the event dispatch thread.
        terrainEditorTool.setPostCreateNotifiable(new Runnable() {

            @Override
            public void run() {
                if(!SwingUtilities.isEventDispatchThread()){
                    EventQueue.invokeLater(this);
                }
                else{
                    dialog.dispose();
                    getModule(MainWindowModule.class).popupComponent(terrainEditorPanel.getComponent(), MainWindowModule.PopupComponentLocation.EAST);
                }
            }
        });
        Utils.center(dialog, parent);
        // The tool is installed before setVisible because an application-modal dialog's
        // setVisible(true) does not return until the dialog is disposed, which here happens only
        // in the post-create callback.
        getModule(SceneGraphModule.class).setCurrentTool(currentTool = terrainEditorTool);
        dialog.setVisible(true);
    }
    
    /**
     * Here the panel is shown before the tool is installed, the reverse of the other install
     * methods.
     */
    private void   installAssetsBuilderTool(){
        getModule(MainWindowModule.class).popupComponent(builderToolPanel.getComponent(), MainWindowModule.PopupComponentLocation.EAST);
        getModule(SceneGraphModule.class).setCurrentTool(currentTool = builderTool);
    }

    /**
     * Translation needs a selected spatial that is not a LightToken; otherwise the translate
     * button, already selected by the group, is moved back by restorePreviousTool.
     */
    private void   trySetTranslateTool(){
        getModule(SceneGraphModule.class).getSelectedSpatial(new GetSelectedSpatial(this) {

            @Override
            public void call(Spatial s) {
                if(s == null || s instanceof LightToken){
                    restorePreviousTool();
                }
                else{
                    installTranslationTool();
                }
            }
        });
    }

    /**
     * Only the selection and camera tools have their buttons reselected; for any other current
     * tool no button changes. The check runs later on the event queue.
     */
    private void restorePreviousTool() {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                if(currentTool instanceof SelectionTool){
                    select.setSelected(true);
                }
                else if(currentTool instanceof CameraControllerTool){
                    camera.setSelected(true);
                }
            }
        });
    }


    /**
     * Each install creates a new TranslatorTool seeded with the step editor's current value, then
     * shows the translator panel.
     */
    private void   installTranslationTool(){
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                getModule(SceneGraphModule.class).setCurrentTool(currentTool = TranslatorTool.newInstance());
                ((TranslatorTool)currentTool).setTranslationUnit(translatorStepEditor.get());
                getModule(MainWindowModule.class).popupComponent(translatorPanel, MainWindowModule.PopupComponentLocation.EAST);
            }
        });

    }

    /**
     * Maps builder panel events to BuilderTool requests; the forward and back sector events become
     * NORTH and SOUTH. Every case goes through getBuilderTool, so the builder must be the current
     * tool.
     */
    private final DataEventListener builderToolListener = new DataEventListener() {

        @Override
        public void dataEventPerformed(DataEvent e) {
            switch(e.get(BuilderToolPanel.Event.class)){
                case LEVEL_UP:
                    builderToolLevelUp();
                    break;
                case LEVEL_DOWN:
                    builderToolLevelDown();
                    break;
                case MAKE_MESH:
                    builderToolMakeMesh();
                    break;
                case SECTOR_FOR:
                    builderToolSwitchSector(BuilderTool.Direction.NORTH);
                    break;
                case SECTOR_BACK:
                    builderToolSwitchSector(BuilderTool.Direction.SOUTH);
                    break;
                case SECTOR_EAST:
                    builderToolSwitchSector(BuilderTool.Direction.EAST);
                    break;
                case SECTOR_WEST:
                    builderToolSwitchSector(BuilderTool.Direction.WEST);
                    break;
                case CHANGE_BLOCK_TYPE:
                    builderToolChangeBlockType(e.get(BuilderTool.BlockType.class));
                    break;
            }
        }
    };

    /**
     * Sends a block type change; the callback is empty, so nothing follows its completion.
     */
    private void builderToolChangeBlockType(final BuilderTool.BlockType newType){
        BuilderTool.ChangeBlockType request = new BuilderTool.ChangeBlockType(this, newType) {

            @Override
            public void call() {
            }
        };
        getBuilderTool().changeBlockType(request);
    }

    /**
     * Moves the builder to the adjacent sector in the given direction; the callback only prints a
     * debug message.
     */
    private void builderToolSwitchSector(BuilderTool.Direction dir){
        BuilderTool.SwitchSectorRequest request = new BuilderTool.SwitchSectorRequest(this, dir) {

            @Override
            public void call() {
                DebugPrinter.print("ToolManager", "TODO: generate undoable");
            }
        };
        getBuilderTool().switchSector(request);
    }

    /**
     * Inserts a finished mesh into the scene graph as an AddTriMeshRequest; the callback only
     * prints a debug message.
     */
    private void addMeshToSceneGraph(TriMesh mesh){
        AddTriMeshRequest request = new AddTriMeshRequest(this, mesh) {

            @Override
            public void call() {
                DebugPrinter.print("ToolManager", "TODO: generate undoable");
            }
        };
        getModule(SceneGraphModule.class).insertSpatial(request);
    }

    /**
     * Two requests chained: the builder first makes the mesh, and its callback reads that mesh and
     * sends it to the scene graph through addMeshToSceneGraph.
     */
    private void builderToolMakeMesh(){
        BuilderTool.MakeMesh request = new BuilderTool.MakeMesh(this) {

            @Override
            public void call() {
                addMeshToSceneGraph(getMesh());
            }
        };
        getBuilderTool().makeMesh(request);
    }
    
    /**
     * Callers assume the builder tool is current; with any other current tool this cast throws
     * ClassCastException.
     */
    private BuilderTool getBuilderTool(){
        return (BuilderTool)currentTool;
    }
    

    /**
     * Raises the builder's working level; the request's callback is empty.
     */
    private void builderToolLevelUp() {
        BuilderTool.LevelUp request = new BuilderTool.LevelUp(this) {

            @Override
            public void call() {
            }
        };
        getBuilderTool().levelUp(request);
    }

    /**
     * Lowers the builder's working level; the request's callback is empty.
     */
    private void builderToolLevelDown() {
        BuilderTool.LevelDown request = new BuilderTool.LevelDown(this) {

            @Override
            public void call() {
                
            }
        };
        getBuilderTool().levelDown(request);
    }

    /**
     * Turns terrain panel events into TerrainEditor request objects; alpha and size are passed
     * straight through as Integer values.
     */
    private DataEventListener terrainEditorPanelListener = new DataEventListener() {

        @Override
        public void dataEventPerformed(DataEvent e) {
            switch(e.get(TerrainEditorPanel.Event.class)){
                case MODE_BRUSH:
                    // The brush chosen in the panel travels as the event payload and is wrapped
                    // unchanged in a SetBrush request.
                    TerrainEditor.SetBrush sb = new TerrainEditor.SetBrush(e.get(TerrainEditorBrush.class));
                    terrainEditorTool.setBrush(sb);
                    break;
                    
                case MODE_PEAK:
                    TerrainEditor.SetPeak sp = new TerrainEditor.SetPeak();
                    terrainEditorTool.setPeak(sp);
                    break;
                    
                case SET_STRENGTH:
                    // The strength payload is read as a Float and narrowed to float for the
                    // SetStrength request.
                    TerrainEditor.SetStrength ss = new TerrainEditor.SetStrength(e.get(Float.class).floatValue());
                    terrainEditorTool.setStrength(ss);
                    break;
                    
                //paint   
                case MODE_PAINT:
                    // The panel sends the tile's image id as a string, the same ids that
                    // setupTerrainEditorPanelButtons used to build the paint buttons; the image is
                    // looked up again here.
                    String imageUid = e.get(String.class);
                    ImageArchiveImage tile = getModule(ImageArchiveModule.class).getImage(imageUid);
                    TerrainEditor.SetPaint setPaintRequest = new TerrainEditor.SetPaint(tile);
                    terrainEditorTool.setPaint(setPaintRequest);
                    break;
                    
                case CLEAR_LAYER:
                    // The clear, delete and fill cases each take a layer id string from the event
                    // and wrap it in the matching request.
                    String clearLayerId = e.get(String.class);
                    TerrainEditor.ClearLayer clearLayerRequest = new TerrainEditor.ClearLayer(clearLayerId);
                    terrainEditorTool.clearLayer(clearLayerRequest);
                    break;
                    
                case DELETE_LAYER:
                    String deleteLayerId = e.get(String.class);
                    TerrainEditor.DeleteLayer deleteLayerRequest = new TerrainEditor.DeleteLayer(deleteLayerId);
                    terrainEditorTool.deleteLayer(deleteLayerRequest);
                    break;
                    
                case FILL_LAYER:    
                    String fillLayerId = e.get(String.class);
                    TerrainEditor.FillLayer fillLayerRequest = new TerrainEditor.FillLayer(fillLayerId);
                    terrainEditorTool.fillLayer(fillLayerRequest);
                    break;
                    
                case CREATE_LAYER:
                    // Creating a layer takes the image itself rather than an id, unlike the other
                    // layer events.
                    ImageArchiveImage layerImage = e.get(ImageArchiveImage.class);
                    TerrainEditor.CreateLayer createLayerRequest = new TerrainEditor.CreateLayer(layerImage);
                    terrainEditorTool.createLayer(createLayerRequest);
                    break;
                    
                case SET_ALPHA:
                    Integer alpha = e.get(Integer.class);
                    terrainEditorTool.setCurrentAlphaValue(alpha);
                    break;
                    
                case SET_SIZE:
                    Integer size = e.get(Integer.class);
                    terrainEditorTool.setCurrentSizeValue(size);
                    break;
            }
        }
    };
    
}
