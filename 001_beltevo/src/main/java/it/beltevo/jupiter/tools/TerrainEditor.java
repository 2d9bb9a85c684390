/*
 * Runs a terrain editing tool inside the scene graph that either sculpts the height map or paints
 * texture splat layers onto a terrain. On install it either adopts the terrain and pass node
 * already held by the bindings, or it asks the scene graph module to build a flat terrain and sets
 * up its appearance once that request calls back. Public request methods and mouse events only
 * queue work on the game task queue, so every edit of the terrain, the pass node and the layer map
 * runs on the thread that drains that queue. In PAINT mode mouse buttons write weighted alpha into
 * the current layer's mask. In SCULPT mode dragging a gizmo arrow raises or lowers heights, and
 * otherwise the mouse steers the camera that process moves each frame. Each paint layer is a
 * PassLayer kept in PAINT_LAYERS under its tile id, and a matching SplatLayerDataList entry is
 * stored in the pass node's SpatialInfo so the layers can be rebuilt later.
 */
package it.beltevo.jupiter.tools;

import com.jme.bounding.BoundingBox;
import com.jme.image.Image;
import com.jme.image.Texture;
import com.jme.image.Texture2D;
import com.jme.input.MouseInputListener;
import com.jme.intersection.BoundingPickResults;
import com.jme.intersection.PickResults;
import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Ray;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.PassNode;
import com.jme.scene.PassNodeState;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Arrow;
import com.jme.scene.state.BlendState;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.GameTaskQueueManager;
import com.jme.util.TextureManager;
import com.jmex.terrain.TerrainPage;
import com.jmex.terrain.util.BresenhamTerrainPicker;

import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.event.BasicDataEventSource;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.event.UnicastDataEventSource;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.basic.common.StringList;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;
import it.beltevo.jupiter.modules.basic.scenegraphmodule.AddTerrainRequest;
import it.beltevo.jupiter.spatials.SpatialInfo;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class TerrainEditor implements SceneGraphModule.SceneGraphTool, UnicastDataEventSource {

    /**
     * TERRAIN_SET is fired, together with a StringList of the tile ids found in the texture
     * passes, whenever the layer map is rebuilt from a pass node.
     */
    public static enum Event {

	TERRAIN_SET;
    }

    /**
     * Carries the tile image in slot 0; its own call() does nothing, so the work happens only when
     * it is handed to createLayer(CreateLayer).
     */
    public static class CreateLayer extends Callback {

	public CreateLayer(ImageArchiveImage data) {
	    super("terraineditor");
	    set(0, data);
	}

	@Override
	public void call() {
	}

	public ImageArchiveImage getLayerImage() {
	    return (ImageArchiveImage) get(0);
	}
    }

    /**
     * Carries the tile id in slot 0 for deleteLayer(DeleteLayer); call() is empty.
     */
    public static class DeleteLayer extends Callback {

	public DeleteLayer(String tileId) {
	    super("terraineditor");
	    set(0, tileId);
	}

	@Override
	public void call() {
	}

	public String getTileId() {
	    return (String) get(0);
	}
    }

    /**
     * Carries the tile id in slot 0 for clearLayer(ClearLayer); call() is empty.
     */
    public static class ClearLayer extends Callback {

	public ClearLayer(String tileId) {
	    super("terraineditor");
	    set(0, tileId);
	}

	@Override
	public void call() {
	}

	public String getTileId() {
	    return (String) get(0);
	}
    }

    /**
     * Carries the tile id in slot 0 for fillLayer(FillLayer); call() is empty.
     */
    public static class FillLayer extends Callback {

	public FillLayer(String tileId) {
	    super("terraineditor");
	    set(0, tileId);
	}

	@Override
	public void call() {
	}

	public String getTileId() {
	    return (String) get(0);
	}
    }

    /**
     * Queues the work on the game task queue instead of running it here, so the pass node and
     * PAINT_LAYERS are only changed on the game thread. The private overload does nothing if the
     * tile already has a layer.
     */
    public void createLayer(final CreateLayer request) {
	GameTaskQueueManager.getManager().update(new Callable<Void>() {

	    @Override
	    public Void call() {
		createLayer(request.getLayerImage());
		return null;
	    }
	});
    }

    /**
     * Deferred to the game thread, like every public request handler; the tile must already have a
     * layer in PAINT_LAYERS.
     */
    public void deleteLayer(final DeleteLayer request) {
	GameTaskQueueManager.getManager().update(new Callable<Void>() {

	    @Override
	    public Void call() {
		deleteLayer(request.getTileId());
		return null;
	    }
	});
    }

    /**
     * Deferred to the game thread; the tile id must already map to a layer, because the private
     * method reads its mask without a null check.
     */
    public void clearLayer(final ClearLayer request) {
	GameTaskQueueManager.getManager().update(new Callable<Void>() {

	    @Override
	    public Void call() {
		clearLayer(request.getTileId());
		return null;
	    }
	});
    }

    /**
     * Deferred to the game thread; it has the same precondition as clearLayer, namely an existing
     * layer for the tile id.
     */
    public void fillLayer(final FillLayer request) {
	GameTaskQueueManager.getManager().update(new Callable<Void>() {

	    @Override
	    public Void call() {
		fillLayer(request.getTileId());
		return null;
	    }
	});
    }

    /**
     * Chooses whether button and move events paint masks or sculpt and steer the camera; the
     * default is SCULPT.
     */
    private enum Mode {

	PAINT,
	SCULPT;
    }

    public static class SetPaint extends Callback {

	public SetPaint(ImageArchiveImage image) {
	    super("terraineditor");
	    set("image", image);
	}

	@Override
	public void call() {
	}

	private ImageArchiveImage getImage() {
	    return (ImageArchiveImage) get("image");
	}
    }

    /**
     * Sets the mode to PAINT and makes the image's layer current, creating that layer with a fully
     * transparent mask if the tile has none yet.
     */
    public void setPaint(final SetPaint request) {
	GameTaskQueueManager.getManager().update(new Callable<Void>() {

	    @Override
	    public Void call() {
		ImageArchiveImage image = request.getImage();
		setCurrentMode(Mode.PAINT);
		setPaintTile(image);
		return null;
	    }
	});
    }

    public static class SetStrength extends Callback {

	public SetStrength(float value) {
	    super("terraineditor");
	    set(0, value);
	}

	private float getStrength() {
	    return (Float) get(0);
	}

	@Override
	public void call() {
	}
    }

    /**
     * Sets the height change applied per sculpt step; only the sign of the mouse delta is combined
     * with it.
     */
    public void setStrength(final SetStrength request) {
	GameTaskQueueManager.getManager().update(new Callable<Void>() {

	    @Override
	    public Void call() {
		currentStrength = request.getStrength();
		return null;
	    }
	});
    }

    public static class SetBrush extends Callback {

	public SetBrush(TerrainEditorBrush brush) {
	    super("terraineditor");
	    set(0, brush);
	}

	private TerrainEditorBrush getBrush() {
	    return (TerrainEditorBrush) get(0);
	}

	@Override
	public void call() {
	}
    }

    /**
     * Sets the mode to SCULPT with a brush, so each sculpt step is handed to the brush rather than
     * to a single height map vertex.
     */
    public void setBrush(final SetBrush request) {
	GameTaskQueueManager.getManager().update(new Callable<Void>() {

	    @Override
	    public Void call() {
		setCurrentMode(Mode.SCULPT);
		currentBrush = request.getBrush();
		return null;
	    }
	});
    }

    public static class SetPeak extends Callback {

	public SetPeak() {
	    super("terraineditor");
	}

	@Override
	public void call() {
	}
    }

    /**
     * A null brush makes changeCurrentHeight move only the one height map vertex under the picked
     * arrow.
     */
    public void setPeak(final SetPeak request) {
	GameTaskQueueManager.getManager().update(new Callable<Void>() {

	    @Override
	    public Void call() {
		setCurrentMode(Mode.SCULPT);
		currentBrush = null;
		return null;
	    }
	});
    }

    public static TerrainEditor newInstance(ImageArchiveModule imageArchiveModule) {
	return new TerrainEditor(imageArchiveModule);
    }

    /**
     * Delivers TERRAIN_SET events to the listeners registered through this editor.
     */
    private final BasicDataEventSource EVENT_SOURCE = BasicDataEventSource.newInstance();
    private final ImageArchiveModule IMAGE_ARCHIVE_MODULE;

    protected TerrainEditor(ImageArchiveModule imageArchiveModule) {
	IMAGE_ARCHIVE_MODULE = imageArchiveModule;
    }

    /**
     * These values are read only when install has to create a new terrain, so they must be set
     * before install for them to take effect; with the default mapSize of 33 the height map holds
     * 33 * 33 = 1089 values.
     */
    public void setMapData(int blockSize, int mapSize) {
	this.blockSize = blockSize;
	this.mapSize = mapSize;
    }

    @Override
    public void addDataEventListener(DataEventListener listener) {
	EVENT_SOURCE.addDataEventListener(listener);
    }

    @Override
    public void removeDataEventListener(DataEventListener listener) {
	EVENT_SOURCE.removeDataEventListener(listener);
    }

    private TerrainPage controlledTerrain;
    private PassNode passNodeTerrain;
    private SceneGraphModule.SceneGraphToolBindings bindings;

    /**
     * getAndSet(null) in notifyCreation runs a stored Runnable at most once, and it is cleared
     * even when nobody else has read it.
     */
    private AtomicReference<Runnable> postCreateNotifiable = new AtomicReference<Runnable>(null);

    public void setPostCreateNotifiable(Runnable r) {
	postCreateNotifiable.set(r);
    }

    private void notifyCreation() {
	Runnable r = postCreateNotifiable.getAndSet(null);
	if (r != null) {
	    r.run();
	}
    }
    private Node arrowNode;
    private Arrow arrow;

    /**
     * Camera speed is 5 world units per second on each axis, and rotation speed is PI/10 radians
     * per second; process scales both by tpf.
     */
    private final float LINEAR_VELOCITY = 5F;
    private final float ANGULAR_VELOCITY = FastMath.PI / 10f;
    private float rotX, rotY;
    private boolean move, rotate;
    private int xDirection, yDirection, zDirection;
    /**
     * Scratch buffers that process reuses; both are overwritten at the start of each frame.
     */
    private final Vector3f VBUFFER = new Vector3f();
    private final Quaternion RBUFFER = new Quaternion();
    private int screenWidth, screenHeight;

    /**
     * True only while the left button drags a picked gizmo arrow; sculptModeOnMove then edits
     * heights instead of moving the camera.
     */
    private boolean changingHeight;

    private PassLayer getCurrentPassLayer() {
	return currentPassLayer;
    }

    private void setCurrentPassLayer(PassLayer layer) {
	currentPassLayer = layer;
    }

    /**
     * The eight green arrows that mark the grid points around the blue centre arrow.
     */
    private Arrow[] arrows = new Arrow[8];
    private TerrainEditorBrush currentBrush;
    private float currentStrength = 0.1f;
    private Spatial pickedArrow;
    private Mode currentMode = Mode.SCULPT;
    /**
     * LinkedHashMap keeps layers in insertion order; keys are tile ids, which are also the image
     * locations of each pass's unit-0 texture.
     */
    private final Map<String, PassLayer> PAINT_LAYERS = new LinkedHashMap<String, PassLayer>();

    private PassLayer currentPassLayer;

    /**
     * Null when no button is held in paint mode, which stops paintModeOnMove from painting.
     */
    private Integer pressedButton;

    private volatile int blockSize = 100;
    private volatile int mapSize = 33;
    /**
     * Indexed by currentSizeValue - 1, so valid sizes are 1 to 3, giving kernels of 1, 3 and 5
     * texels; weights are stored row-major and scaled by the current alpha.
     */
    private final AlphaKernel[] ALPHA_BRUSHES = new AlphaKernel[]{
	new AlphaKernel(1, new float[]{1.0f}),
	new AlphaKernel(3, new float[]{
	    0f, 0.25f, 0f,
	    0.25f, 1f, 0.25f,
	    0f, 0.25f, 0f}),
	new AlphaKernel(5, new float[]{
	    0f, 0f, 0.25f, 0.1f, 0f,
	    0.1f, 0.25f, 0.5f, 0.25f, 0.1f,
	    0.25f, 0.5f, 1.0f, 0.5f, 0.25f,
	    0.1f, 0.25f, 0.5f, 0.25f, 0.1f,
	    0f, 0.1f, 0.25f, 0.1f, 0f
	})
    };

    private Mode getCurrentMode() {
	return currentMode;
    }

    private void setCurrentMode(Mode m) {
	currentMode = m;
    }

    private void setupDefaultAppearance() {
	//we want materialstate on the TOP of the terrain, and don't want it on the bottom pass.
	//superimposed on terrain normal texture

	SpatialInfo info = Utils.getSpatialInfo(passNodeTerrain);
	// The list is stored under "splatlayerlist" in the pass node's SpatialInfo, and it is what
	// lets mask pixels survive outside the GPU textures.
	SplatLayerDataList list = (SplatLayerDataList) info.getObject("splatlayerlist");

	// A terrain without a list gets an empty one, which is written back at once; otherwise the
	// paint layers are rebuilt from the passes already on the node.
	if (list == null) {
	    DebugPrinter.print(this, "Generating SplatLayerDataList as SpatialInfo entry");
	    list = new SplatLayerDataList();
	    info.setObject("splatlayerlist", list);
	    Utils.setSpatialInfo(passNodeTerrain, info);
	} else {
	    PAINT_LAYERS.clear();
	    int passCount = passNodeTerrain.nrPasses();

	    StringList tiles = StringList.newInstance();

	    for (int i = 0; i < passCount; i++) {
		PassNodeState state = passNodeTerrain.getPass(i);

		// Passes without a texture state, such as the material pass added below, are skipped.
		TextureState ts = (TextureState) state.getPassState(RenderState.StateType.Texture);
		if (ts != null) {
		    // Unit 0 holds the tile texture, whose image location is the tile id; unit 1 is the
		    // mask.
		    Texture tile = ts.getTexture(0);
		    ts.getTexture(1);

		    String tileId = tile.getImageLocation();
		    // The mask is rebuilt from the stored bytes and edge size, so edits painted earlier
		    // reappear in the writable image.
		    SplatLayerData data = list.getDataForTile(tileId);

		    RGBAWritableImage maskImage = RGBAWritableImage.newInstance(
			    data.getEdgeSize(),
			    data.getMaskData());

		    PassLayer layer = PassLayer.newInstance(ts, maskImage);
		    PAINT_LAYERS.put(tileId, layer);
		    DebugPrinter.print(this, "Paint Layer add for tile " + tileId);
		    tiles.add(tileId);
		}
	    }
	    // Listeners receive the tile ids in pass order, so the list of layers can be shown again.
	    DataEvent event = DataEvent.newInstance();
	    event.set(Event.class, Event.TERRAIN_SET);
	    event.set(StringList.class, tiles);
	    EVENT_SOURCE.fireEvent(event);
	}

	// The material pass has a black emissive and specular colour and a half-grey ambient and
	// diffuse colour; it is appended after any existing passes.
	MaterialState material = bindings.getRenderer().createMaterialState();
	material.setEmissive(new ColorRGBA(0f, 0f, 0f, 1f));
	material.setSpecular(new ColorRGBA(0f, 0f, 0f, 1f));
	material.setAmbient(new ColorRGBA(0.5f, 0.5f, 0.5f, 0.5f));
	material.setDiffuse(new ColorRGBA(0.5f, 0.5f, 0.5f, 0.5f));
	PassNodeState opaqueState = new PassNodeState();
	opaqueState.setPassState(material);

	passNodeTerrain.addPass(opaqueState);
    }
    private volatile int currentAlphaValue = 255;
    private volatile int currentSizeValue = 1;

    public void setCurrentAlphaValue(int alpha) {
	currentAlphaValue = alpha;
    }

    public void setCurrentSizeValue(int size) {
	currentSizeValue = size;
    }

    private int getCurrentAlphaValue() {
	return currentAlphaValue;
    }

    private int getCurrentSizeValue() {
	return currentSizeValue;
    }

    /**
     * Stamps the current kernel around the texel that matches normalized terrain coordinates (u,
     * v). Note that x comes from v and y from u. For example, with maskSize 128, u = 0.5, v = 0.25
     * and kernel size 5, the centre is x = 32, y = 64, and the stamp covers x 30..34 and y 62..66,
     * clamped to 0..127. Kernel offsets stay relative to the unclamped x0 and y0, so a stamp
     * clipped at an edge keeps its correct weights.
     */
    private void setPassLayerMaskValue(PassLayer layer, float terrainU, float terrainV, int value) {
	int maskSize = layer.getMaskSize();
	int alpha = getCurrentAlphaValue();
	AlphaKernel kernel = ALPHA_BRUSHES[getCurrentSizeValue() - 1];
	int x = Math.round(maskSize * terrainV);
	int y = Math.round(maskSize * terrainU);
	int x0 = x - kernel.getSize() / 2;
	int y0 = y - kernel.getSize() / 2;
	int x1 = x + kernel.getSize() / 2;
	int y1 = y + kernel.getSize() / 2;
	int minx = Math.max(0, x0);
	int miny = Math.max(0, y0);
	int maxx = Math.min(x1, maskSize - 1);

	int maxy = Math.min(y1, maskSize - 1);
	for (x = minx; x <= maxx; x++) {
	    for (y = miny; y <= maxy; y++) {
		// A value of 0 is an erase: the texel is set to zero outright instead of having weight
		// added to it.
		if (value == 0) {
		    layer.setMaskValue(x, y, 0);
		} else {
		    layer.addMaskValue(x, y, kernel.mul(x - x0, y - y0, alpha));
		}
	    }
	}
	// The changed pixels are only in the CPU image until this call uploads them to the mask
	// texture.
	layer.updateMaskTexture(bindings.getRenderer());

	Utils.getSpatialInfo(passNodeTerrain);

	controlledTerrain.updateRenderState();
	passNodeTerrain.updateRenderState();
    }
    /**
     * Used only when a new layer mask is created; existing masks keep their own edge size.
     */
    private volatile int maskSize = 128;

    public void setMaskSize(int size) {
	maskSize = size;
    }

    /**
     * Builds a new splat pass in which the mask is white with defaultAlpha, the texture state
     * combines the tile and the mask, and the blend state uses mask alpha. The pass is appended to
     * the node and the mask is recorded in the splat list. Both callers pass 0, so a new layer
     * starts invisible.
     */
    private PassLayer createNewLayer(BufferedImage image, int defaultAlpha, String tileId) {
	RGBAWritableImage mask = RGBAWritableImage.newInstance(maskSize);
	int argb = new Color(255, 255, 255, defaultAlpha).getRGB();
	mask.fill(argb);
	// The layer index is the pass count before the new pass is added, minus one, which matches the
	// PassLayer(i - 1) name that rebindMaskIdToLayers gives the pass at index i.
	TextureState layerAppearance = createSplatTextureState(tileId, image, passNodeTerrain.nrPasses() - 1, mask.getImage());
	PassNodeState layer = new PassNodeState();
	layer.setPassState(createSplatBlendState());
	layer.setPassState(layerAppearance);
	passNodeTerrain.addPass(layer);
	SpatialInfo info = Utils.getSpatialInfo(passNodeTerrain);
	SplatLayerDataList list = (SplatLayerDataList) info.getObject("splatlayerlist");

	if (list == null) {
	    DebugPrinter.print(this, "Creating new splat layer list");
	    list = new SplatLayerDataList();
	    info.setObject("splatlayerlist", list);
	}
	// Records the mask bytes, edge size and tile id so setupDefaultAppearance or notifyTileSet can
	// rebuild this layer later.
	list.appendLayer(mask.getImageData(), mask.getEdgeSize(), tileId);
	PassLayer passLayer = PassLayer.newInstance(layerAppearance, mask);

	return passLayer;
    }

    /**
     * Makes the whole mask opaque white so the tile covers the entire terrain, then uploads the
     * full edge-by-edge image, since masks are square.
     */
    private void fillLayer(String tileId) {
	PassLayer layer = PAINT_LAYERS.get(tileId);
	layer.getWritableMask().fill(Color.WHITE.getRGB());
	Renderer r = bindings.getRenderer();
	Texture maskTexture = layer.getMaskTexture();
	Image maskImage = layer.getWritableMask().getImage();
	int w = layer.getWritableMask().getEdgeSize();
	int h = w;
	r.updateTextureSubImage(maskTexture, 0, 0, maskImage, 0, 0, w, h);

	controlledTerrain.updateRenderState();
	passNodeTerrain.updateRenderState();
    }

    /**
     * Sets every mask pixel to zero alpha, which hides the tile everywhere, and re-uploads the
     * full square image.
     */
    private void clearLayer(String tileId) {
	PassLayer layer = PAINT_LAYERS.get(tileId);
	layer.getWritableMask().fill(0);
	Renderer r = bindings.getRenderer();
	Texture maskTexture = layer.getMaskTexture();
	Image maskImage = layer.getWritableMask().getImage();
	int w = layer.getWritableMask().getEdgeSize();
	int h = w;
	r.updateTextureSubImage(maskTexture, 0, 0, maskImage, 0, 0, w, h);

	controlledTerrain.updateRenderState();
	passNodeTerrain.updateRenderState();

    }

    /**
     * Finds the pass that owns this layer by comparing texture object identity against every unit
     * of each pass after pass 0; the labelled break exits both loops on the first match. Only when
     * a pass is found are the map entry, the pass and the splat list entry removed, and the
     * remaining masks renamed.
     */
    private void deleteLayer(String tileId) {
	PassLayer layer = PAINT_LAYERS.get(tileId);
	Texture maskTexture = layer.getMaskTexture();
	PassNodeState targetPass = null;
	search:
	for (int i = 1; i < passNodeTerrain.nrPasses(); i++) {
	    PassNodeState p = passNodeTerrain.getPass(i);
	    TextureState ts = (TextureState) p.getPassState(RenderState.StateType.Texture);
	    for (int j = 0; j < ts.getNumberOfSetTextures(); j++) {
		Texture t = ts.getTexture(j);
		if (t == maskTexture) {
		    targetPass = p;
		    break search;
		}
	    }
	}
	if (targetPass != null) {
	    PAINT_LAYERS.remove(tileId);
	    passNodeTerrain.removePass(targetPass);
	    passNodeTerrain.updateRenderState();

	    SpatialInfo info = Utils.getSpatialInfo(passNodeTerrain);
	    SplatLayerDataList list = (SplatLayerDataList) info.getObject("splatlayerlist");
	    SplatLayerData dataForTile = list.getDataForTile(tileId);
	    list.removeSplatLayerData(dataForTile);

	    rebindMaskIdToLayers();

	} else {
	    // With no matching pass, the map and the splat list are left unchanged and only a trace is
	    // printed.
	    DebugPrinter.stackPrint("No layer for tile " + tileId);
	}
    }

    /**
     * Renames unit 1 of each pass from index 1 upward so the mask names stay contiguous. For
     * example, after one of three layer passes is removed, the two left at indices 1 and 2 become
     * PassLayer0 and PassLayer1.
     */
    private void rebindMaskIdToLayers() {
	//once we remove a given texture layer, we also need to rebind the mask id of each successive layer
	for (int i = 1; i < passNodeTerrain.nrPasses(); i++) {
	    PassNodeState pass = passNodeTerrain.getPass(i);
	    TextureState ts = (TextureState) pass.getPassState(RenderState.StateType.Texture);
	    String oldName = ts.getTexture(1).getImageLocation();
	    String name = "PassLayer" + (i - 1);
	    ts.getTexture(1).setImageLocation(name);
	    DebugPrinter.print(this, oldName + " becomes " + name);
	}
    }

    /**
     * The layer becomes current whether it was found or newly created; a new one is registered
     * under the image uid so later calls reuse it.
     */
    private void setPaintTile(ImageArchiveImage tileData) {
	PassLayer layer = PAINT_LAYERS.get(tileData.getUid());
	if (layer == null) {
	    layer = createNewLayer(Utils.imageFromBytes(tileData.getData(), null, null), 0, tileData.getUid());
	    PAINT_LAYERS.put(tileData.getUid(), layer);
	    currentPassLayer = layer;
	}
	currentPassLayer = layer;
	setCurrentMode(Mode.PAINT);
    }

    /**
     * Unlike setPaintTile, this neither selects the layer nor changes the mode, and a uid that is
     * already present is ignored.
     */
    private void createLayer(ImageArchiveImage tileData) {
	DebugPrinter.print(this, "Creating Layer for tile " + tileData.getUid());
	if (!PAINT_LAYERS.containsKey(tileData.getUid())) {
	    PassLayer layer = createNewLayer(Utils.imageFromBytes(tileData.getData(), null, null), 0, tileData.getUid());
	    PAINT_LAYERS.put(tileData.getUid(), layer);
	}
    }

    /**
     * Used when install adopts an existing pass node. It rebuilds PAINT_LAYERS from the texture
     * passes, renames the masks and announces the tiles. It needs the splat list to be present
     * already, because the list is read without a null check.
     */
    private void notifyTileSet(PassNode owner) {
	SpatialInfo info = Utils.getSpatialInfo(passNodeTerrain);
	SplatLayerDataList list = (SplatLayerDataList) info.getObject("splatlayerlist");
	PAINT_LAYERS.clear();
	int passCount = passNodeTerrain.nrPasses();
	StringList tiles = StringList.newInstance();
	for (int i = 0; i < passCount; i++) {
	    PassNodeState state = passNodeTerrain.getPass(i);

	    TextureState ts = (TextureState) state.getPassState(RenderState.StateType.Texture);
	    if (ts != null) {
		Texture tile = ts.getTexture(0);
		ts.getTexture(1);

		String tileId = tile.getImageLocation();
		SplatLayerData data = list.getDataForTile(tileId);

		RGBAWritableImage maskImage = RGBAWritableImage.newInstance(
			data.getEdgeSize(),
			data.getMaskData());

		PassLayer layer = PassLayer.newInstance(ts, maskImage);
		PAINT_LAYERS.put(tileId, layer);
		DebugPrinter.print(this, "Paint Layer add for tile " + tileId);
		tiles.add(tileId);
	    }
	}
	rebindMaskIdToLayers();
	DataEvent event = DataEvent.newInstance();
	event.set(Event.class, Event.TERRAIN_SET);
	event.set(StringList.class, tiles);
	EVENT_SOURCE.fireEvent(event);
    }
    //
    // SECTION Model creation
    //

    @Override
    public void install(SceneGraphModule.SceneGraphToolBindings b) {
	// Stored first because the rest of install and every later handler read the renderer, the
	// camera and the scene from the bindings.
	bindings = b;

	if (b.getTerrainPassNode() != null) {
	    controlledTerrain = b.getTerrainPage();
	    passNodeTerrain = b.getTerrainPassNode();
	    notifyTileSet(passNodeTerrain);
	    notifyCreation();
	} else {
	    // An all-zero height map gives a flat terrain; step scale 2, 1, 2 makes each quad 2 units
	    // wide in x and z.
	    float[] heightMap = new float[mapSize * mapSize];
	    Vector3f stepScale = new Vector3f(2f, 1f, 2f);
	    AddTerrainRequest request = new AddTerrainRequest(this,
		    blockSize,
		    mapSize,
		    stepScale, heightMap) {

		// The fields must be assigned before setupDefaultAppearance, which reads passNodeTerrain,
		// and the post-create notifiable runs only after the appearance is set up.
		@Override
		public void call() {
		    controlledTerrain = getTerrainPage();
		    passNodeTerrain = getTerrainPassNode();
		    setupDefaultAppearance();
		    notifyCreation();
		}
	    };
	    bindings.getSceneGraphModule().insertSpatial(request);
	}

	/*
	 * "Gizmo"
	 */
	arrowNode = new Node("Terrain Arrow");
	// The blue arrow marks the centre grid point, and the eight green arrows from the loop mark
	// its neighbours; all of them sit under one node so pickSpatial can test them together.
	arrow = new Arrow("up", 0.5f, 0.1f);

	for (int i = 0; i < arrows.length; i++) {
	    arrows[i] = new Arrow("up", 0.5f, 0.1f);
	    arrows[i].setDefaultColor(ColorRGBA.green.clone());
	    arrowNode.attachChild(arrows[i]);
	}

	arrow.setDefaultColor(ColorRGBA.blue.clone());
	arrowNode.attachChild(arrow);

	bindings.attachToFxNode(arrowNode);

	Camera camera = bindings.getCamera();
	Vector3f location = camera.getLocation();
	// Starts the centre arrow just in front of the camera until the first mouse move snaps it onto
	// the terrain.
	arrow.setLocalTranslation(location.x, location.y + 1, location.z - 5);

	arrow.updateGeometricState(0, true);
	arrowNode.setModelBound(new BoundingBox());
	arrowNode.updateModelBound();

	bindings.installMouseInputListener(mouseInputListener);

	// Starting rotX and rotY from the camera's current axes stops the first process call from
	// snapping the view, because process rebuilds the orientation from these two angles with zero
	// roll on every frame.
	RBUFFER.fromAxes(bindings.getCamera().getLeft(),
		bindings.getCamera().getUp(),
		bindings.getCamera().getDirection());

	float[] euler = new float[3];
	RBUFFER.toAngles(euler);
	rotX = euler[0];
	rotY = euler[1];
    }

    @Override
    public void uninstall() {
	// Removes only the gizmo and the mouse listener; the terrain, its passes and PAINT_LAYERS stay
	// as they are.
	bindings.detachFromFxNode(arrowNode);
	bindings.uninstallMouseInputListener(mouseInputListener);
    }
    //
    // SECTION Input
    //

    @Override
    public void process(float tpf, int screenWidth, int screenHeight) {
	// The screen size is kept for mouse-y flipping in picking and for the edge zones in
	// moveCameraWithMouse.
	this.screenWidth = screenWidth;
	this.screenHeight = screenHeight;

	VBUFFER.set(0f, 0f, 0f);

	// For example, with tpf 0.02 and xDirection 1, dx = 5 * 1 * 0.02 = 0.1 units along the
	// camera's local x axis.
	if (move) {
	    float dx = LINEAR_VELOCITY * xDirection * tpf;
	    float dy = LINEAR_VELOCITY * yDirection * tpf;
	    float dz = LINEAR_VELOCITY * zDirection * tpf;
	    VBUFFER.set(dx, dy, dz);
	}

	if (rotate) {
	    // Horizontal mouse direction turns the yaw and vertical direction turns the pitch; with
	    // xDirection 1 and tpf 0.02, rotY falls by PI/10 * 0.02, about 0.0063 radians.
	    rotY += ANGULAR_VELOCITY * -xDirection * tpf;
	    rotX += ANGULAR_VELOCITY * zDirection * tpf;
	}

	RBUFFER.fromAngles(rotX, rotY, 0f);
	// The offset is given in camera-local axes, so rotating it by the current orientation moves
	// the camera relative to where it faces.
	RBUFFER.mult(VBUFFER, VBUFFER);

	bindings.getCamera().setLocation(bindings.getCamera().getLocation().addLocal(VBUFFER));
	bindings.getCamera().setAxes(RBUFFER);
    }

    private void updateArrowsLocation(Vector3f center) {
	// Places the eight arrows on the grid points one step away, going around the ring from (-dx,
	// -dz) through (+dx, +dz) back to (-dx, 0), each lifted to the terrain height at its point.
	Vector3f size = controlledTerrain.getStepScale();
	float dx = size.x;
	float dz = size.z;

	float x = center.x - dx;
	float z = center.z - dz;
	float y = controlledTerrain.getHeight(x, z);
	arrows[0].setLocalTranslation(x, y, z);

	x = center.x;
	z = center.z - dz;
	y = controlledTerrain.getHeight(x, z);
	arrows[1].setLocalTranslation(x, y, z);

	x = center.x + dx;
	z = center.z - dz;
	y = controlledTerrain.getHeight(x, z);
	arrows[2].setLocalTranslation(x, y, z);

	x = center.x + dx;
	z = center.z;
	y = controlledTerrain.getHeight(x, z);
	arrows[3].setLocalTranslation(x, y, z);

	x = center.x + dx;
	z = center.z + dz;
	y = controlledTerrain.getHeight(x, z);
	arrows[4].setLocalTranslation(x, y, z);

	x = center.x;
	z = center.z + dz;
	y = controlledTerrain.getHeight(x, z);
	arrows[5].setLocalTranslation(x, y, z);

	x = center.x - dx;
	z = center.z + dz;
	y = controlledTerrain.getHeight(x, z);
	arrows[6].setLocalTranslation(x, y, z);

	x = center.x - dx;
	z = center.z;
	y = controlledTerrain.getHeight(x, z);
	arrows[7].setLocalTranslation(x, y, z);
    }

    /**
     * Snaps x and z to a grid vertex by converting to a height map index and back. For example,
     * with step 2 and size 33, x = 5.3 gives 2.65 + 16, truncated to 18, then (18 - 16) * 2 = 4.
     */
    private void toNearestQuad(Vector3f v) {
	float stepX = controlledTerrain.getStepScale().x;
	float stepZ = controlledTerrain.getStepScale().z;
	int size = controlledTerrain.getSize();

	int x = getTerrainX(v) - size / 2;
	int z = getTerrainZ(v) - size / 2;

	v.x = x * stepX;
	v.z = z * stepZ;
    }

    /**
     * Clears only the map; the passes and the stored splat list are left as they are.
     */
    public void reset() {
	PAINT_LAYERS.clear();
    }

    /**
     * Casts a ray from the camera through the unprojected screen point at depth 1.0; with distance
     * checking on, result 0 is taken as the nearest bounding hit, and null is returned when
     * nothing is hit.
     */
    private Spatial pickSpatial(Node pickRoot, Camera camera, float screenX, float screenY) {
	Vector2f screenPosition = new Vector2f(screenX, screenY);
	Vector3f cameraLocation = camera.getLocation();
	Vector3f scenePoint = DisplaySystem.getDisplaySystem().getWorldCoordinates(screenPosition, 1.0f);
	Ray ray = new Ray(cameraLocation, scenePoint.subtractLocal(cameraLocation));
	ray.getDirection().normalizeLocal();
	PickResults picker = new BoundingPickResults();
	picker.setCheckDistance(true);
	pickRoot.findPick(ray, picker);
	return picker.getNumber() != 0 ? picker.getPickData(0).getTargetMesh() : null;
    }

    /**
     * Maps a world x to a height map column, with the terrain centred on the origin; the cast
     * truncates toward zero.
     */
    private int getTerrainX(Vector3f location) {
	return (int) (location.x / controlledTerrain.getStepScale().x + controlledTerrain.getSize() / 2);
    }

    private int getTerrainZ(Vector3f location) {
	return (int) (location.z / controlledTerrain.getStepScale().z + controlledTerrain.getSize() / 2);
    }

    /**
     * Only the sign of dy matters: any positive drag adds currentStrength, for example +0.1, and a
     * zero delta adds nothing. An index outside the map skips the edit, but the bounds and the
     * geometric state are still refreshed.
     */
    private void changeCurrentHeight(float dy, Vector3f location) {
	if (controlledTerrain != null) {
	    int size = controlledTerrain.getSize();

	    Vector3f step = controlledTerrain.getStepScale();
	    float quadSizeX = step.x;
	    float quadSizeZ = step.z;
	    int x0 = (int) (location.x / quadSizeX) + size / 2;
	    int z0 = (int) (location.z / quadSizeZ) + size / 2;
	    if (x0 >= 0 && x0 < size
		    && z0 >= 0 && z0 < size) {
		if (currentBrush != null) {
		    currentBrush.apply(controlledTerrain, x0, z0, currentStrength * Math.signum(dy), location);
		} else {
		    controlledTerrain.addHeightMapValue(x0, z0, currentStrength * Math.signum(dy));
		}
		controlledTerrain.updateFromHeightMap();
	    }
	    controlledTerrain.updateModelBound();
	    controlledTerrain.updateGeometricState(0, true);
	}

    }

    private Vector3f pickTerrainPoint(int mouseX, int mouseY) {
	Camera camera = bindings.getCamera();
	int screenX = mouseX;
	// The mouse y is converted by subtracting it from the stored screen height before
	// unprojecting.
	int screenY = screenHeight - mouseY;
	Vector2f screenPosition = new Vector2f(screenX, screenY);
	Vector3f cameraLocation = camera.getLocation();
	Vector3f scenePoint = DisplaySystem.getDisplaySystem().getWorldCoordinates(screenPosition, 1.0f);
	Ray pickRay = new Ray(cameraLocation, scenePoint.subtractLocal(cameraLocation));
	pickRay.getDirection().normalizeLocal();
	BresenhamTerrainPicker picker = new BresenhamTerrainPicker(controlledTerrain);
	// Null when the ray does not meet the terrain, and callers check for that before painting or
	// snapping.
	Vector3f intersection = picker.getTerrainIntersection(pickRay, null);
	return intersection;
    }

    private void gameThreadOnButton(int button, boolean pressed, int x, int y) {
	if (currentMode == Mode.PAINT) {
	    paintModeOnButton(button, pressed, x, y);
	} else {
	    sculptModeOnButton(button, pressed, x, y);
	}
    }

    /**
     * Button 0 paints and button 1 erases. The picked point is shifted by half the terrain extent
     * and divided by the span of size - 1 steps; for example, with scale 2 and size 33, x = -33
     * maps to u = 0 and x = 31 maps to u = 64 / 64 = 1. A current pass layer, set by setPaint, is
     * needed here.
     */
    private void paintModeOnButton(int button, boolean pressed, int x, int y) {
	if (pressed) {
	    pressedButton = button;
	    if (pressedButton.equals(0) || pressedButton.equals(1)) {
		Vector3f point = pickTerrainPoint(x, y);
		if (point != null) {
		    Vector3f scale = controlledTerrain.getStepScale();
		    float size = controlledTerrain.getTotalSize();
		    float offsetx = scale.x * size / 2;
		    float offsetz = scale.z * size / 2;

		    float u = (point.x + offsetx) / (scale.x * (size - 1));
		    float v = (point.z + offsetz) / (scale.z * (size - 1));

		    setPassLayerMaskValue(
			    getCurrentPassLayer(),
			    u, v,
			    getMaskForButton(pressedButton));
		}
	    }
	} else {
	    // Releasing any button stops the painting that paintModeOnMove would otherwise continue.
	    pressedButton = null;
	}
    }

    /**
     * Only direct children of the scene root whose names start with "grassnode#" are visited.
     */
    private void updateGrass() {
	DebugPrinter.print(this, "Updating Grass Patches Height...");
	Node node = bindings.getSceneRoot();
	for (Spatial s : node.getChildren()) {
	    if (s.getName().startsWith("grassnode#")) {
		updateGrass((Node) s);
	    }
	}
    }

    private void updateGrass(Node grassPatchNode) {
	for (Spatial s : grassPatchNode.getChildren()) {
	    if (s.getName().equals("grass")) {
		Vector3f location = s.getLocalTranslation();
		// Sets the patch centre to the terrain height plus the half-height of its world bounding
		// box, so the base rests on the surface; the world bound must be a BoundingBox.
		location.y = bindings.getTerrainPage().getHeight(location) + ((BoundingBox) s.getWorldBound()).yExtent;
		s.setLocalTranslation(location);
		s.updateModelBound();
	    }
	}
    }

    /**
     * Button 0 gives 0xFF, which paints; every other button gives 0, which setPassLayerMaskValue
     * treats as an erase.
     */
    private int getMaskForButton(int button) {
	return button == 0 ? 0xFF : 0x00;
    }

    private void sculptModeOnButton(int button, boolean pressed, int x, int y) {
	if (button == 0) {

	    // A left press that hits an arrow starts a height drag; pickedArrow keeps the result of
	    // the latest left press, including null on a miss.
	    if (pressed && (pickedArrow = pickSpatial(arrowNode, bindings.getCamera(), x, screenHeight - y)) != null) {
		DebugPrinter.print(this, "Height grabbed");
		changingHeight = true;
		setGrassNeedUpdate(true);
	    } else {
		// Releasing after an arrow press recomputes normals once instead of on every sculpt step.
		if (!pressed && pickedArrow != null) {
		    controlledTerrain.fixNormals();
		    DebugPrinter.print(this, "Recomputing normals");
		}
		// A left press that misses the arrows turns on camera movement, and a left release turns
		// it off.
		move = pressed;
		changingHeight = false;
	    }
	}
	if (button == 1) {
	    // The right button only toggles rotation, which process applies using the same direction
	    // values.
	    rotate = pressed;
	}

	if (!pressed && button == 0) {
	    // Grass is re-seated on every left release, because the heights may have changed under it.
	    updateGrass();
	    setGrassNeedUpdate(false);
	}
    }
    private boolean grassNeedUpdate = false;

    private boolean getGrassNeedUpdate() {
	return grassNeedUpdate;
    }

    private void setGrassNeedUpdate(boolean val) {
	grassNeedUpdate = val;
    }

    private void gameThreadOnMove(int xDelta, int yDelta, int newX, int newY) {
	if (getCurrentMode() == Mode.PAINT) {
	    paintModeOnMove(xDelta, yDelta, newX, newY);
	} else {
	    sculptModeOnMove(xDelta, yDelta, newX, newY);
	}
    }

    private void paintModeOnMove(int xDelta, int yDelta, int newX, int newY) {
	if (pressedButton != null && (pressedButton.equals(0) || pressedButton.equals(1))) {
	    Vector3f point = pickTerrainPoint(newX, newY);
	    if (point != null) {
		Vector3f scale = controlledTerrain.getStepScale();
		//the picked point is normalized by dividing it by scale*(size-1)

		float size = controlledTerrain.getTotalSize();
		float offsetx = scale.x * size / 2;
		float offsetz = scale.z * size / 2;

		float u = (point.x + offsetx) / (scale.x * (size - 1));
		float v = (point.z + offsetz) / (scale.z * (size - 1));
		setPassLayerMaskValue(
			getCurrentPassLayer(),
			u,
			v, getMaskForButton(pressedButton));
	    }
	}
    }

    /**
     * During an arrow drag, a tenth of the vertical delta is passed in, but only its sign is used,
     * at the arrow's world position. Otherwise the camera directions are always updated, while the
     * gizmo is snapped only when the move exceeds 10 pixels.
     */
    private void sculptModeOnMove(int xDelta, int yDelta, int newX, int newY) {
	if (changingHeight) {
	    float dy = yDelta / 10f;
	    changeCurrentHeight(dy, pickedArrow.getWorldTranslation());
	} else {
	    int dx = Math.abs(xDelta);
	    int dy = Math.abs(yDelta);
	    //on larger mouse moves, snap the arrows to the terrain quad under the cursor
	    if (dx > 10 || dy > 10) {
		Vector3f v = pickTerrainPoint(newX, newY);
		if (v != null) {
		    toNearestQuad(v);
		    v.y = controlledTerrain.getHeight(v);
		    arrow.setLocalTranslation(v);
		    updateArrowsLocation(v);
		}
	    }
	    moveCameraWithMouse(xDelta, yDelta, newX, newY);
	}
    }
    /**
     * Every callback only queues its event on the game task queue, so the editor state is read and
     * written on a single thread; wheel input is ignored.
     */
    private final MouseInputListener mouseInputListener = new MouseInputListener() {

	@Override
	public void onButton(final int button, final boolean pressed, final int x, final int y) {
	    GameTaskQueueManager.getManager().update(new Callable<Void>() {

		@Override
		public Void call() {
		    gameThreadOnButton(button, pressed, x, y);
		    return null;
		}
	    });
	}

	@Override
	public void onWheel(int wheelDelta, int x, int y) {
	}

	@Override
	public void onMove(final int xDelta, final int yDelta, final int newX, final int newY) {
	    GameTaskQueueManager.getManager().update(new Callable<Void>() {

		@Override
		public Void call() {
		    gameThreadOnMove(xDelta, yDelta, newX, newY);
		    return null;
		}
	    });
	}
    };

    private void moveCameraWithMouse(int xDelta, int yDelta, int newX, int newY) {
	// A dead zone 100 pixels wide around the screen centre gives no horizontal direction; for
	// example, on an 800-pixel-wide screen, x < 350 gives 1, x > 450 gives -1, and anything
	// between gives 0.
	if (newX < screenWidth / 2 - 50) {
	    xDirection = 1;
	} else if (newX > screenWidth / 2 + 50) {
	    xDirection = -1;
	} else {
	    xDirection = 0;
	}

	if (newY < screenHeight / 2 - 50) {
	    zDirection = 1;
	} else if (newY > screenHeight / 2 + 50) {
	    zDirection = -1;
	} else {
	    zDirection = 0;
	}

	// Bands 25 pixels high at the top and bottom override forward motion with vertical motion, so
	// y < 25 moves up and y above the height minus 25 moves down.
	if (newY < 25) {
	    zDirection = 0;
	    yDirection = 1;
	} else if (newY > screenHeight - 25) {
	    zDirection = 0;
	    yDirection = -1;
	} else {
	    yDirection = 0;
	}
    }

    /**
     * This function calculates a corresponding 2D index into a height map
     * being given a 3D position.
     *         
     * @param page The relevant TerrainPage object to extract scale and dimension
     *         information.
     * @param worldVec The XZ corresponding coordinates.
     * @return The row/col index as a Point (x is column index; y is row index)
     */
    public static Point getHeightMapIndexFromWorld(TerrainPage page, Vector3f worldVec) {

	Vector3f pos = new Vector3f(worldVec);
	Vector3f stepScale = page.getStepScale();
	int row = -1;
	int col = -1;

	int size = page.getSize();

	float temp;

	float fxp = pos.x;
	float fzp = pos.z;

	float fxs = stepScale.x;
	float fzs = stepScale.z;
	// based on actual size of map (aka, stepscale), calculate real row/col
	// based on center of terrain page being (0,0,0).

	if (fxs == 0 || fzs == 0) {
	    throw new IllegalArgumentException("page : " + page + "; has invalid step scale : " + stepScale);
	}
	// For example, with size 33 and step 2, z = 4 gives row (int) 2 + 16 - 1 = 17; NaN or infinite
	// ratios and indices outside 0..size-1 return null instead of a point.
	temp = fzp / fzs;
	if (!Float.isNaN(temp) && !Float.isInfinite(temp)) {
	    row = (int) temp + size / 2 - 1;
	} else {
	    DebugPrinter.stackPrint("numerical underflow or overflow calculating heightmap row");
	    return null;
	}
	temp = fxp / fxs;
	if (!Float.isNaN(temp) && !Float.isInfinite(temp)) {
	    col = (int) temp + size / 2 - 1;
	} else {
	    DebugPrinter.stackPrint("numerical underflow or overflow calculating heightmap col");
	    return null;
	}

	if (row < 0 || col < 0 || row >= size || col >= size) {
	    DebugPrinter.stackPrint("row or col outside height map bounds: row= " + row + ";col=" + col + ";size=" + size);
	    return null;
	}
	return new Point(col, row);
    }

    /**
     * How many times the tile texture repeats across the terrain; it is read only when a layer is
     * created, so a change affects only later layers.
     */
    private volatile float splatScale = 90f;

    public void setSplatScale(float value) {
	splatScale = value;
    }

    /**
     * Unit 0 holds the tile, and its image location is set to the uid, which is how
     * setupDefaultAppearance and notifyTileSet later recover tile ids. Wrapping is set to Repeat
     * so the scaled texture tiles, and the mask goes on the next free unit.
     */
    private TextureState createSplatTextureState(String imageUid, BufferedImage image, int layerIndex, Image alpha) {
	TextureState ts = bindings.getRenderer().createTextureState();
	// Load texture 1 - base texture
	Texture t0 = TextureManager.loadTexture(image, Texture.MinificationFilter.Trilinear, Texture.MagnificationFilter.Bilinear, false);
	t0.setImageLocation(imageUid);
	t0.setWrap(Texture.WrapMode.Repeat);
	t0.setApply(Texture.ApplyMode.Modulate); // so it modulates against the GouraudShaded model material
	t0.setScale(new Vector3f(splatScale, splatScale, 1f));
	ts.setTexture(t0, 0);

	if (alpha != null) {
	    addAlphaSplat(ts, layerIndex, alpha);
	}

	return ts;
    }

    /**
     * In the combiner, Replace takes the RGB from the previous unit, which is the tile colour,
     * while alpha also uses Replace. The name PassLayer plus the index lets rebindMaskIdToLayers
     * track it.
     */
    private void addAlphaSplat(TextureState ts, int layerIndex, Image alpha) {
	// Load texture 2 - alpha map

	Texture t1 = new Texture2D();

	t1.setMinificationFilter(Texture.MinificationFilter.Trilinear);
	t1.setMagnificationFilter(Texture.MagnificationFilter.Bilinear);
	t1.setImage(alpha);
	t1.setWrap(Texture.WrapMode.Repeat);
	t1.setApply(Texture.ApplyMode.Combine);
	t1.setCombineFuncRGB(Texture.CombinerFunctionRGB.Replace);
	t1.setCombineSrc0RGB(Texture.CombinerSource.Previous);
	t1.setCombineOp0RGB(Texture.CombinerOperandRGB.SourceColor);
	t1.setCombineFuncAlpha(Texture.CombinerFunctionAlpha.Replace);
	t1.setImageLocation("PassLayer" + layerIndex);
	ts.setTexture(t1, ts.getNumberOfSetTextures());
    }

    /**
     * Standard source-alpha blending over the passes below, with the alpha test enabled using
     * GreaterThan, so the mask alpha decides how much of the tile shows.
     */
    private BlendState createSplatBlendState() {
	BlendState as = bindings.getRenderer().createBlendState();
	as.setBlendEnabled(true);
	as.setSourceFunction(BlendState.SourceFunction.SourceAlpha);
	as.setDestinationFunction(BlendState.DestinationFunction.OneMinusSourceAlpha);
	as.setTestEnabled(true);
	as.setTestFunction(BlendState.TestFunction.GreaterThan);
	as.setEnabled(true);

	return as;
    }
}
