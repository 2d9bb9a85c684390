/*
 * Keeps an archive of 3D models in the database module and shows it as a group tree beside a model
 * list. It also moves models between that archive and the scene graph. Startup runs on the Swing
 * event thread: it loads the groups, fills the list for the selected group, attaches listeners and
 * docks the split panel in the main window. Group-menu and model-list events are routed by their
 * enum value to handlers that import files, capture scene spatials, regroup, rename, trash or
 * insert models. Imported spatials have their textures copied into the image archive and info tags
 * attached, then are serialized to bytes and stored under a fresh uid. List updates that follow a
 * store are posted back to the event thread.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.image.Texture;
import com.jme.scene.Geometry;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.state.GLSLShaderObjectsState;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.TextureState;
import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.export.binary.BinaryImporter;

import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.ds.Function1;
import it.beltevo.jupiter.ds.SynchronizedWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.DatabaseModule;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.ModelArchiveManager;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.UndoRedoModule;
import it.beltevo.jupiter.modules.basic.common.UIDGenerator;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;
import it.beltevo.jupiter.modules.basic.modelarchivemanager.GroupMenu;
import it.beltevo.jupiter.modules.basic.modelarchivemanager.ModelData;
import it.beltevo.jupiter.modules.basic.modelarchivemanager.ModelGroup;
import it.beltevo.jupiter.modules.basic.modelarchivemanager.ModelImporter;
import it.beltevo.jupiter.modules.basic.modelarchivemanager.ModelList;
import it.beltevo.jupiter.spatials.SpatialInfo;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class ModelArchiveManagerImpl
extends DefaultModule
implements ModelArchiveManager {

  /**
   * GROUPDB holds the ModelGroup records and also the UIDGenerator record under the UIDGENERATOR
   * key; MODELDB holds ModelData records keyed by their uid.
   */
  private static final String GROUPDB="modelgroupmenudatabase";
  private static final String UIDGENERATOR="uidgenerator";
  private static final String MODELDB="3dmodels";

  /**
   * These three fields are set in edtStartModule on the event thread, and every event handler
   * below relies on them being there.
   */
  private ModelList modelList;
  private GroupMenu groupMenu;
  private JPanel container;

  @Override
  public void startModule() {
    // Swing components are built on the event dispatch thread, so startModule returns before the
    // panel or either widget exists.
    EventQueue.invokeLater(new Runnable(){public void run(){edtStartModule();}});
  }

  private void edtStartModule() {
    groupMenu = GroupMenu.newInstance();
    // Groups are loaded first because the list below asks the menu for its selected group.
    loadGroups(groupMenu);
    groupMenu.addDataEventListener(new DataEventListener(){
      public void dataEventPerformed(DataEvent e){groupMenuEventPerformed(e);}
    });

    modelList = ModelList.newInstance();
    modelList.loadModelTokens(getModule(DatabaseModule.class),
                              groupMenu.getSelectedGroup(),MODELDB);
    modelList.addDataEventListener(new DataEventListener(){
      public void dataEventPerformed(DataEvent e){modelListEventPerformed(e);}
    });

    container = new JPanel(new BorderLayout());
    container.setName("Models");
    final JSplitPane splitter =
      new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                     groupMenu.getComponent(),modelList.getComponent());
    container.add(splitter);

    // Root selection happens after both listeners are attached, so a resulting selection event
    // reaches groupMenuEventPerformed.
    groupMenu.selectRoot();

    getModule(MainWindowModule.class)
      .popupComponent(container,MainWindowModule.PopupComponentLocation.CENTER);
  }

  /**
   * The event's String value is the model uid. The model is deserialized and passed to the scene
   * graph in a callback that asks for placement 2 units from the camera and generated names. When
   * the scene graph invokes call, the insertion is registered with the undo module.
   */
  private void insertModelInScene(final DataEvent e) {
    final String modelId = e.get(String.class);
    final Spatial s = loadModel(modelId);
    {
      // loadModel reports every failure as null, so here it becomes an unchecked exception naming
      // the uid.
      if(s == null) throw new RuntimeException("Spatial cannote be null "+modelId);
    }
    // Imported models get this "info" entry from generateSpatialInfos; the debug lines read the
    // shader keys from it.
    final SpatialInfo info = (SpatialInfo)s.getUserData("info");
    DebugPrinter.print(this,"Checking Loaded Spatial Info");
    DebugPrinter.print("GLSLShader Id: ",info.getString("shaderid"));
    DebugPrinter.print("GLSLShader Label:",info.getString("shaderlabel"));
    {
      final Callback addSpatial = new Callback(this){
        public void call() {
          getModule(UndoRedoModule.class)
            .generateAddModelUndoable(this);
        }
      };
      addSpatial.set("distanceFromCamera",new Float(2));
      addSpatial.set("spatial",s);
      addSpatial.set("generateNames",true);
      getModule(SceneGraphModule.class)
        .insertSpatial(addSpatial);
    }
  }

  /**
   * Returns null on any failure. If db.load finds no record, data.getData() throws a
   * NullPointerException, which the catch below swallows.
   */
  private Spatial loadModel(String modelId) {
    final DatabaseModule db = getModule(DatabaseModule.class);
    final ModelData data = db.load(MODELDB,modelId,ModelData.class);
    try{
      {
        final Spatial s = (Spatial)BinaryImporter.getInstance().load(data.getData());
        return s;
      }
    }catch(Exception ex){
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Collects every ModelGroup record through foreach; the Void result is ignored. The whole list
   * is then handed to the menu in one call.
   */
  private void loadGroups(GroupMenu menu) {
    final DatabaseModule db = getModule(DatabaseModule.class);
    final List<ModelGroup> groups = new LinkedList<ModelGroup>();
    db.<ModelGroup,Void>foreach(GROUPDB,
                           ModelGroup.class,
                           new Function1<ModelGroup,Void>(){
                             public Void apply(ModelGroup g) {groups.add(g);return null;}
                           });
    menu.load(groups);
  }

  /**
   * Events not listed in the switch are ignored.
   */
  private void groupMenuEventPerformed(final DataEvent e) {
    switch(e.get(GroupMenu.Event.class)){
      case NEW_GROUP: createGroup(e);break;
      case REMOVE_GROUP: removeGroup(e);break;
      case FILE_LIST_DROP: importModels(e);break;
      case SELECTED_GROUP_CHANGED: displayGroupElements(e);break;
      case SPATIAL_DROP: requestSpatialDataFromSceneGraph(e);break;
      case REGROUP_MODEL: regroupModel(e);break;
      default:break;
    }
  }

  /**
   * The event carries the model uid and the target group. If the model is already in that group,
   * nothing is stored. If the target is the group on display, the model is left in the list;
   * otherwise it is removed from the display, since it no longer belongs to the shown group.
   */
  private void regroupModel(final DataEvent e) {
    DebugPrinter.print(this,"Regroup request caught...");
    final String modelUid = e.get(String.class);
    final ModelGroup group = e.get(ModelGroup.class);
    final ModelData modelData = loadModelData(modelUid);
    if(modelData.getGroupUid().equals(group.getUid())) return;
    modelData.setGroupUid(group.getUid());
    storeModelData(modelData);
    final ModelGroup showingGroup = groupMenu.getSelectedGroup();
    if(showingGroup.getUid().equals(group.getUid())) return;
    modelList.removeFromDisplay(modelData.getUid());
  }

  /**
   * Both RENAME_MODEL values are Strings, so they are read by key name rather than by type.
   */
  private void modelListEventPerformed(final DataEvent e) {
    switch(e.get(ModelList.Event.class)){
      case INSERT_MODEL: insertModelInScene(e);break;
      case FILE_LIST_DROP:importModelsInCurrentGroup(e);break;
      case SPATIAL_DROP:importSpatialInCurrentGroup(e);break;
      case TRASH_DATA:trashModelData(e);break;
      case RENAME_MODEL:{
        final String uid = (String)e.get("uid");
        final String name = (String)e.get("name");
        renameModel(uid,name);
      }break;
      default: break;
    }
  }

  private void renameModel(String uid, String newName) {
    final ModelData data = loadModelData(uid);
    data.setLabel(newName);
    storeModelData(data);
  }

  /**
   * Trashing only sets the flag and stores the record again; the record stays in MODELDB.
   */
  private void trashModelData(final DataEvent e) {
    final String uid = e.get(String.class);
    final ModelData data = loadModelData(uid);
    data.setTrashed(true);
    storeModelData(data);
  }

  private ModelData loadModelData(String uid) {
    final DatabaseModule db = getModule(DatabaseModule.class);
    return db.load(MODELDB,uid,ModelData.class);
  }

  /**
   * Stores the record under its own uid, the key loadModelData reads it back with.
   */
  private void storeModelData(ModelData data) {
    final DatabaseModule db = getModule(DatabaseModule.class);
    db.store(MODELDB,data,data.getUid());
  }

  /**
   * Sets the selected group as the target so the shared handler sees the same event shape as a
   * drop on the group menu.
   */
  private void importSpatialInCurrentGroup(final DataEvent e) {
    e.set(ModelGroup.class,groupMenu.getSelectedGroup());
    requestSpatialDataFromSceneGraph(e);
  }

  private void importModelsInCurrentGroup(final DataEvent e) {
    e.set(ModelGroup.class,groupMenu.getSelectedGroup());
    importModels(e);
  }

  /**
   * The spatial is found by id through a callback. The callback reads the found spatial from its
   * "spatial" entry and reads the target group from the original event only when it runs.
   */
  private void requestSpatialDataFromSceneGraph(final DataEvent e) {
    final String spatialId = e.get(String.class);
    final Callback call = new Callback(this){
      public void call() {
        storeSpatialAsModel((Spatial)get("spatial"),
                            e.get(ModelGroup.class));
      }
    };
    call.set("spatialId",spatialId);
    getModule(SceneGraphModule.class).findSpatial(call);
  }

  private void storeSpatialAsModel(Spatial s,final ModelGroup g) {
    // The spatial and group are wrapped before being handed to the event thread, where the modal
    // label dialog runs.
    final SynchronizedWrapper<Spatial> spatial = SynchronizedWrapper.newInstance(s);
    final SynchronizedWrapper<ModelGroup> group = SynchronizedWrapper.newInstance(g);
    EventQueue.invokeLater(new Runnable(){public void run(){
      final Frame parent =
        JOptionPane.getFrameForComponent(modelList.getComponent());
      final String name = JOptionPane.showInputDialog(parent,
                                                      "Type a label for the new model",
                                                      "Insert model label",
                                                      JOptionPane.QUESTION_MESSAGE);
      // A null result means the dialog was cancelled; an empty label is rejected too, and nothing
      // is stored.
      if(name == null || name.length() <= 0) return;
      archiveModel(spatial.get(),name,group.get());
    }});
  }

  /**
   * Reloads the list from MODELDB for the newly selected group.
   */
  private void displayGroupElements(final DataEvent e) {
    ModelGroup group = e.get(ModelGroup.class);
    modelList.loadModelTokens(getModule(DatabaseModule.class),group,MODELDB);
  }

  private void importModels(DataEvent e) {
    final ModelGroup group = e.get(ModelGroup.class);
    final List<?> files = e.get(List.class);
    // Every element is cast to File. A file that fails to import throws, and files after it in the
    // list are not reached.
    for(Object o : files) importModel((File)o,group);
  }

  /**
   * Textures are resolved before archiving, so the serialized bytes refer to archived image uids
   * rather than to file paths.
   */
  private void importModel(final File file, final ModelGroup group) {
    final ModelImporter mi = ModelImporter.newInstance();
    final Spatial s = mi.importModel(file);
    if(s == null) throw new RuntimeException("Cannot import model "+file);
    resolveExternalReferences(s,file);
    generateSpatialInfos(s);
    archiveModel(s,file,group);
  }

  /**
   * Walks the tree breadth-first, using the list as a queue whose end grows while i advances. For
   * example, a root with 2 child nodes that each hold 3 geometries ends with 9 entries. Nodes get
   * type "node" and geometries type "model"; an "info" entry that already exists is left as it is.
   */
  void generateSpatialInfos(Spatial s) {
    final ArrayList<Spatial> buffer = new ArrayList<Spatial>(100);
    buffer.add(s);
    for(int i=0;i<buffer.size();i++){
      final Spatial spatial = buffer.get(i);
      if(spatial instanceof Node){
        final Node node = (Node)spatial;
        // Childless nodes are skipped here but still get their info below.
        if(node.getQuantity() != 0){
          buffer.addAll(node.getChildren());
        }
        {
          SpatialInfo info = (SpatialInfo)node.getUserData("info");
          if(info == null){
            info = SpatialInfo.newInstance();
            info.setString("type","node");
            node.setUserData("info",info);
          }
        }
      }else if(spatial instanceof Geometry){
        SpatialInfo info = (SpatialInfo)spatial.getUserData("info");
        if(info == null){
          info = SpatialInfo.newInstance();
          info.setString("type","model");
          spatial.setUserData("info",info);
        }
      }
    }
  }

  /**
   * Uses the same breadth-first walk. Every spatial with a texture state has its images archived,
   * and the root's render state is refreshed after each one so the changed textures are applied.
   */
  void resolveExternalReferences(Spatial spatial, final File modelFile) {
    final List<Spatial> buffer=new ArrayList<Spatial>(100);
    buffer.add(spatial);
    for(int i=0;i<buffer.size();i++){
      final Spatial s = buffer.get(i);
      if(s instanceof Node){
        if(((Node)s).getQuantity() != 0){
          buffer.addAll(((Node)s).getChildren());
        }
      }
      {
        final TextureState ts = (TextureState)s.getRenderState(RenderState.StateType.Texture);
        if(ts != null){
          resolveExternalTextureState(s,ts,modelFile);
          spatial.updateRenderState();
        }
      }
    }
  }

  /**
   * The shader check is debug output for the root only. The spatial is serialized into memory,
   * stored as a new ModelData, and then added to the list if its group is still selected.
   */
  private void archiveModel(final Spatial s, String name, ModelGroup group) {
    {
      final GLSLShaderObjectsState ss =
        (GLSLShaderObjectsState)s.getRenderState(RenderState.StateType.GLSLShaderObjects);
      if(ss!= null){
        DebugPrinter.print(this,"GLSLShaderObjectsState Found, uniform count "+ss.getShaderUniforms().size());
      }
    }
		final BinaryExporter be = BinaryExporter.getInstance();
		final ByteArrayOutputStream mem = new ByteArrayOutputStream();
    try {
      be.save(s,mem);
      final byte[] data = mem.toByteArray();
      // The uid is drawn only after save succeeds, so a failed export uses up no uid and stores
      // nothing.
      final String id = generateUid();
      final String groupId = group.getUid();
      final ModelData modelData=new ModelData();
      modelData.setUid(id);
      modelData.setData(data);
      modelData.setGroupUid(groupId);
      modelData.setLabel(name);
      {
        final DatabaseModule db=getModule(DatabaseModule.class);
        db.store(MODELDB,modelData,id);
      }{
        final SynchronizedWrapper<ModelData> wrapper=SynchronizedWrapper.newInstance(modelData);
        EventQueue.invokeLater(new Runnable(){public void run(){
          // The check runs on the event thread because the selection may change between the store
          // and this runnable.
          if(groupId.equals(groupMenu.getSelectedGroup().getUid()))
          modelList.addModelToken(wrapper.get());
        }});
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The label is the file name with its extension removed, as computed by Utils.getFileNameNoExt.
   */
  private void archiveModel(final Spatial s, final File file, final ModelGroup group) {
    archiveModel(s,Utils.getFileNameNoExt(file),group);
  }

  /**
   * For each texture slot, the image location is tried first as a URL and then as a file. The
   * bytes are stored in the image archive, and the location is replaced with the archived uid.
   */
  private void resolveExternalTextureState(Spatial s, TextureState ts, File modelFile) {
    for(int i=0;i<ts.getNumberOfSetTextures();i++){
      final Texture tex = ts.getTexture(i);
      if(tex != null){
        final String imageResource = tex.getImageLocation();
        DebugPrinter.print("this","Texture Image Required: "+imageResource);
        if(imageResource == null) continue;
        InputStream input = null;
        try {
          // A plain path such as "tex/wood.png" has no protocol, so the URL constructor throws
          // MalformedURLException and input stays null.
          input = new URL(imageResource).openStream();
        } catch (MalformedURLException ex) {
          ex.printStackTrace();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
        if(input == null){
          File file = new File(imageResource);
          // A relative path is resolved against the model file's directory: "tex/wood.png" beside
          // /models/chair.obj becomes /models/tex/wood.png.
          if(!file.isAbsolute()){
            file = new File(modelFile.getParentFile(),imageResource);
          }
          try {
            input = new FileInputStream(file);
          } catch (FileNotFoundException ex) {
            ex.printStackTrace();
          }
        }
        if(input != null){
          try{
            final byte[] data = readFully(input);
            // The archive entry is named after the model file, not after the image.
            final ImageArchiveImage archivedData =
              getModule(ImageArchiveModule.class).storeImage(modelFile.getName(),
                                                             data);
            tex.setImageLocation(archivedData.getUid());
            ts.setTexture(tex,i);
          }catch(IOException ex){ex.printStackTrace();}
        }
      }
    }
  }

  /**
   * Reads one byte at a time through a buffer until -1. The stream is closed in finally, including
   * when a read fails.
   */
  private byte[] readFully(InputStream inputStream) throws IOException {
    ByteArrayOutputStream mem = new ByteArrayOutputStream();
    BufferedInputStream in = new BufferedInputStream(inputStream);
    try{
      for(int i=in.read();i!=-1;i=in.read()){
        mem.write(i);
      }
    }finally{
      in.close();
    }
    return mem.toByteArray();
  }

  /**
   * The counter is kept in GROUPDB and written back after each call, so uids continue across runs;
   * the first call creates a new generator. Groups and models draw from this one generator.
   */
  private String generateUid() {
    DatabaseModule db = getModule(DatabaseModule.class);
    UIDGenerator gen = db.load(GROUPDB,UIDGENERATOR,UIDGenerator.class);
    if(gen == null) gen = new UIDGenerator();
    final String value = gen.generateNextUID();
    db.store(GROUPDB,gen,UIDGENERATOR);
    return value;
  }

  /**
   * The event carries the menu, the label and the parent group, and the parent must be non-null.
   * The new group is stored and then added to the menu directly, without reloading the tree.
   */
  private void createGroup(DataEvent e) {
    final GroupMenu menu = e.get(GroupMenu.class);
    final String name = e.get(String.class);
    final ModelGroup parent = e.get(ModelGroup.class);
    final String uid = generateUid();
    final ModelGroup newGroup = new ModelGroup();
    newGroup.setLabel(name);
    newGroup.setParentUid(parent.getUid());
    newGroup.setUid(uid);
    final DatabaseModule db = getModule(DatabaseModule.class);
    db.store(GROUPDB,newGroup,uid);
    menu.addGroup(newGroup);
  }

  /**
   * Groups have no trashed flag, so the record is deleted and the tree reloaded; its subgroups
   * then find no parent and stay out of the tree.
   */
  private void removeGroup(DataEvent e) {
    getModule(DatabaseModule.class).delete(GROUPDB,e.get(ModelGroup.class).getUid());
    loadGroups(e.get(GroupMenu.class));
  }

}
