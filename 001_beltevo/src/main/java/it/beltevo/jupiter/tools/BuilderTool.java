/*
 * A grid-based block builder for the scene graph: the user paints unit blocks onto a BLOCK_SIZE by
 * BLOCK_SIZE grid of outline cells, one integer height level at a time, and can merge every placed
 * block into one TriMesh. install stores the bindings, hooks the key and mouse listeners, builds
 * the pickable grid node (terrainBlock) and the lit node that holds placed blocks (terrainCube),
 * then aims the camera at the grid. Mouse drags cast a ray from the camera to pick a grid cell,
 * then add or remove a block in the Level found under the grid's integer y, keyed by the cell
 * centre's rounded x and z. The public request methods queue their work on GameTaskQueueManager's
 * update queue, so grid, level and block state change between frames; each then fires its
 * callback. createMesh concatenates the buffers of all placed blocks, offsetting indices, and then
 * clears every block.
 */
package it.beltevo.jupiter.tools;

import com.jme.bounding.BoundingBox;
import com.jme.input.KeyInput;
import com.jme.input.KeyInputListener;
import com.jme.input.MouseInputListener;
import com.jme.intersection.BoundingPickResults;
import com.jme.intersection.PickResults;
import com.jme.light.DirectionalLight;
import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Ray;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Geometry;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.TexCoords;
import com.jme.scene.TriMesh;
import com.jme.scene.shape.Box;
import com.jme.scene.shape.Cylinder;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.LightState;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.WireframeState;
import com.jme.system.DisplaySystem;
import com.jme.util.GameTaskQueueManager;
import com.jme.util.geom.BufferUtils;
import com.jme.util.geom.NormalGenerator;

import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.spatials.Outline3D;

import java.awt.Point;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class BuilderTool implements SceneGraphModule.SceneGraphTool {

	/**
	 * Sector step for switchSector: NORTH moves the grid by -BLOCK_SIZE on z, SOUTH by +BLOCK_SIZE
	 * on z, EAST by +BLOCK_SIZE on x, WEST by -BLOCK_SIZE on x.
	 */
	public static enum Direction {
		NORTH,
		SOUTH,
		EAST,
		WEST
	}

	/**
	 * Shape that createBlockSpatial builds for each new block; the current choice is held in
	 * blockType.
	 */
	public static enum BlockType {
		BOX, Y_CYLINDER, Z_CYLINDER, X_CYLINDER, QUAD_X, QUAD_Y, QUAD_Z
	}

	/**
	 * Carries the new type under the key "blockType"; changeBlockType reads it through
	 * getBlockType and does not fire the callback.
	 */
	public static abstract class ChangeBlockType extends Callback {
		public ChangeBlockType(Object sender, BlockType newType) {
			super(sender);
			set("blockType", newType);
		}

		public BlockType getBlockType() {
			return (BlockType) get("blockType");
		}
	}

	public static abstract class SwitchSectorRequest extends Callback {
		public SwitchSectorRequest(Object sender, Direction dir) {
			super(sender);
			set("dir", dir);
		}

		public Direction getDir() {
			return (Direction) get("dir");
		}
	}

	/**
	 * makeMesh stores the merged mesh under "mesh" before calling back, so getMesh is only
	 * meaningful inside that callback.
	 */
	public static abstract class MakeMesh extends Callback {
		public MakeMesh(Object sender) {
			super(sender);
		}

		public TriMesh getMesh() {
			return (TriMesh) get("mesh");
		}

		private void setMesh(TriMesh mesh) {
			set("mesh", mesh);
		}
	}

	public static abstract class LevelUp extends Callback {
		public LevelUp(Object sender) {
			super(sender);
		}
	}

	public static abstract class LevelDown extends Callback {
		public LevelDown(Object sender) {
			super(sender);
		}
	}

	/**
	 * Blocks of one height level, keyed by the rounded x and z of the picked cell's world centre,
	 * so each cell holds at most one block per level. get(int, int) overwrites one shared Point on
	 * every call instead of allocating a key.
	 */
	private static class Level extends HashMap<Point, Spatial> {
		private final Point cache = new Point();

		public Spatial get(int x, int y) {
			cache.x = x;
			cache.y = y;
			return get(cache);
		}
	}

	/**
	 * Levels keyed by the integer y returned by getCurrentLevelY; entries are created lazily by
	 * getCurrentLevel.
	 */
	private static class LevelMap extends HashMap<Integer, Level> {

	}

	public static BuilderTool newInstance() {
		return new BuilderTool();
	}

	private SceneGraphModule.SceneGraphToolBindings bindings;
	/**
	 * Cells per side of the grid, and also the distance switchSector moves the grid and camera.
	 */
	private final int BLOCK_SIZE = 10;
	/**
	 * Pickable grid of outline cells; switchSector, levelUp and levelDown move it, and its y
	 * selects the current Level.
	 */
	private Node terrainBlock;
	/**
	 * Parent of all placed block geometries, lit by one directional light; createMesh and F2 empty
	 * it along with levels.
	 */
	private Node terrainCube;
	/**
	 * Set in every process call; stays zero until the first one, and is used to flip mouse y
	 * before picking.
	 */
	private int canvasHeight;
	private final LevelMap levels = new LevelMap();
	private BlockType blockType = BlockType.BOX;

	/**
	 * Arrow up/down move the camera by one unit on world y, and A/D/W/S by one unit on world x and
	 * z, not along the view. Left/right and PgUp/PgDn turn by 22.5 degrees, and F1/F2 act on key
	 * release.
	 */
	private KeyInputListener keyListener = new KeyInputListener() {
		@Override
		public void onKey(char character, int keyCode, boolean pressed) {
			if (pressed && keyCode == KeyInput.KEY_UP) {
				Vector3f camLocation = bindings.getCamera().getLocation();
				camLocation.addLocal(0f, 1f, 0f);
				bindings.getCamera().setLocation(camLocation);
			}
			else if (pressed && keyCode == KeyInput.KEY_DOWN) {
				Vector3f camLocation = bindings.getCamera().getLocation();
				camLocation.addLocal(0f, -1f, 0f);
				bindings.getCamera().setLocation(camLocation);
			}
			else if (pressed && keyCode == KeyInput.KEY_A) {
				Vector3f camLocation = bindings.getCamera().getLocation();
				camLocation.addLocal(-1f, 0f, 0f);
				bindings.getCamera().setLocation(camLocation);
			}
			else if (pressed && keyCode == KeyInput.KEY_D) {
				Vector3f camLocation = bindings.getCamera().getLocation();
				camLocation.addLocal(1f, 0f, 0f);
				bindings.getCamera().setLocation(camLocation);
			}
			else if (pressed && keyCode == KeyInput.KEY_W) {
				Vector3f camLocation = bindings.getCamera().getLocation();
				camLocation.addLocal(0f, 0f, -1f);
				bindings.getCamera().setLocation(camLocation);
			}
			else if (pressed && keyCode == KeyInput.KEY_S) {
				Vector3f camLocation = bindings.getCamera().getLocation();
				camLocation.addLocal(0f, 0f, 1f);
				bindings.getCamera().setLocation(camLocation);
			}
			else if (pressed && keyCode == KeyInput.KEY_LEFT) {
				Vector3f up = bindings.getCamera().getUp();
				Vector3f left = bindings.getCamera().getLeft();
				Vector3f dir = bindings.getCamera().getDirection();

				// Rebuilds the orientation from the camera axes, converts it to Euler angles,
				// changes one angle, and writes the frame back at the same location. Index 1 is
				// the angle about y, so this is a yaw of 22.5 degrees, about 0.3927 rad.
				Quaternion quat = new Quaternion();
				quat.fromAxes(left, up, dir);

				float[] eu = new float[3];

				quat.toAngles(eu);

				eu[1] += FastMath.DEG_TO_RAD * 22.5f;

				quat.fromAngles(eu);

				bindings.getCamera().setFrame(bindings.getCamera().getLocation(), quat);
			}
			else if (pressed && keyCode == KeyInput.KEY_RIGHT) {
				Vector3f up = bindings.getCamera().getUp();
				Vector3f left = bindings.getCamera().getLeft();
				Vector3f dir = bindings.getCamera().getDirection();

				Quaternion quat = new Quaternion();
				quat.fromAxes(left, up, dir);

				float[] eu = new float[3];

				quat.toAngles(eu);

				eu[1] -= FastMath.DEG_TO_RAD * 22.5f;

				quat.fromAngles(eu);

				bindings.getCamera().setFrame(bindings.getCamera().getLocation(), quat);
			}
			else if (pressed && keyCode == KeyInput.KEY_PGUP) {
				Vector3f up = bindings.getCamera().getUp();
				Vector3f left = bindings.getCamera().getLeft();
				Vector3f dir = bindings.getCamera().getDirection();

				Quaternion quat = new Quaternion();
				quat.fromAxes(left, up, dir);

				float[] eu = new float[3];

				quat.toAngles(eu);

				// Index 0 is the angle about x, so PgUp and PgDn pitch the view in opposite
				// directions.
				eu[0] -= FastMath.DEG_TO_RAD * 22.5f;

				quat.fromAngles(eu);

				bindings.getCamera().setFrame(bindings.getCamera().getLocation(), quat);
			}
			else if (pressed && keyCode == KeyInput.KEY_PGDN) {
				Vector3f up = bindings.getCamera().getUp();
				Vector3f left = bindings.getCamera().getLeft();
				Vector3f dir = bindings.getCamera().getDirection();

				Quaternion quat = new Quaternion();
				quat.fromAxes(left, up, dir);

				float[] eu = new float[3];

				quat.toAngles(eu);

				eu[0] += FastMath.DEG_TO_RAD * 22.5f;

				quat.fromAngles(eu);

				bindings.getCamera().setFrame(bindings.getCamera().getLocation(), quat);
			}
			else if (!pressed && keyCode == KeyInput.KEY_F1) {
				// Runs createMesh directly from the listener, outside the update queue; the
				// returned mesh is not kept here, but all placed blocks are still cleared.
				createMesh();
			}
			else if (!pressed && keyCode == KeyInput.KEY_F2) {
				// Clears placed blocks without building a mesh; both the nodes and the level maps
				// must be emptied together, or stale keys would block placement.
				terrainCube.detachAllChildren();
				levels.clear();
			}
		}
	};

	/**
	 * Tracks button 0 as left and button 1 as right. While moving with left held it paints blocks,
	 * and with right held it erases them; if both are held, left wins.
	 */
	private MouseInputListener mouseListener = new MouseInputListener() {

		private boolean leftDown, rightDown;

		@Override
		public void onButton(int button, boolean pressed, int x, int y) {
			if (button == 0) leftDown = pressed;
			if (button == 1) rightDown = pressed;
		}

		@Override
		public void onWheel(int wheelDelta, int x, int y) { }

		@Override
		public void onMove(int xDelta, int yDelta, int newX, int newY) {
			if (leftDown) {
				// Mouse y is flipped against the canvas height before it reaches
				// getWorldCoordinates, e.g. height 600 and mouse y 100 give 500.
				Spatial spatial = pickSpatial(terrainBlock, bindings.getCamera(), newX, canvasHeight - newY);
				// The pick can return the grid node itself rather than a cell; that hit is
				// ignored.
				if (spatial != null && spatial != terrainBlock) {
					Level level = getCurrentLevel();
					Vector3f loc = spatial.getWorldBound().getCenter();
					// Rounding maps the float cell centre to a stable integer key, so repeated
					// drags over one cell find the same entry.
					Point p = new Point(Math.round(loc.x), Math.round(loc.z));
					Spatial box = level.get(p);
					// An existing block is left alone, so a drag that crosses a cell many times
					// adds only one block.
					if (box == null) {
						// The block is centred on a clone of the cell centre, so the new geometry
						// does not share that vector.
						box = createBlockSpatial(spatial.getWorldBound().getCenter().clone());
						terrainCube.attachChild(box);
						// The model and world bounds are set after attaching, so the new block has
						// a bounding box from the start.
						box.setModelBound(new BoundingBox());
						box.updateModelBound();
						box.updateWorldBound();
						level.put(p, box);
						box.updateRenderState();
					}
				}
			}
			else if (rightDown) {
				Spatial spatial = pickSpatial(terrainBlock, bindings.getCamera(), newX, canvasHeight - newY);
				if (spatial != null && spatial != terrainBlock) {
					Level level = getCurrentLevel();
					Vector3f loc = spatial.getWorldBound().getCenter();
					Point p = new Point(Math.round(loc.x), Math.round(loc.z));
					Spatial box = level.get(p);
					// Removal must detach the node and drop the key together to keep terrainCube
					// and the Level consistent.
					if (box != null) {
						terrainCube.detachChild(box);
						level.remove(p);
					}
				}
			}
		}
	};

	/**
	 * Queued so that blockType changes between frames, never during a drag that is building a
	 * block.
	 */
	public void changeBlockType(final ChangeBlockType request) {
		GameTaskQueueManager.getManager().update(new Callable<Void>() {
			@Override
			public Void call() {
				BuilderTool.this.blockType = request.getBlockType();
				return null;
			}
		});
	}

	public void switchSector(final SwitchSectorRequest request) {
		GameTaskQueueManager.getManager().update(new Callable<Void>() {
			@Override
			public Void call() {

				// The step starts at zero and only one axis changes, e.g. EAST gives (10, 0, 0).
				Vector3f trans = new Vector3f();
				switch (request.getDir()) {
					case NORTH: trans.z -= BLOCK_SIZE; break;
					case SOUTH: trans.z += BLOCK_SIZE; break;
					case EAST: trans.x += BLOCK_SIZE; break;
					case WEST: trans.x -= BLOCK_SIZE; break;
				}

				// The grid's bound is rebuilt after the move so later picks test the new location.
				Vector3f t = terrainBlock.getLocalTranslation().addLocal(trans);

				terrainBlock.setLocalTranslation(t);
				terrainBlock.setModelBound(new BoundingBox());
				terrainBlock.updateModelBound();
				terrainBlock.updateWorldBound();

				// The camera is shifted by the same vector, so the view over the grid looks
				// unchanged after the switch.
				t = bindings.getCamera().getLocation();
				t.addLocal(trans);
				bindings.getCamera().setLocation(t);

				request.call();
				return null;
			}
		});
	}

	/**
	 * The callback fires only when at least one block existed; with no blocks, only a debug line
	 * is printed and the request is never called back.
	 */
	public void makeMesh(final MakeMesh request) {
		GameTaskQueueManager.getManager().update(new Callable<Void>() {
			@Override
			public Void call() {
				TriMesh mesh = createMesh();
				if (mesh != null) {
					request.setMesh(mesh);
					request.call();
				}
				else DebugPrinter.print(this, "No mesh has been created.");
				return null;
			}
		});
	}

	/**
	 * After the one-unit move, getCurrentLevelY returns the next integer, so later painting uses a
	 * different Level while blocks on other levels stay in place.
	 */
	public void levelUp(final LevelUp request) {
		GameTaskQueueManager.getManager().update(new Callable<Void>() {
			@Override
			public Void call() {
				levelUp();
				request.call();
				return null;
			}
		});
	}

	public void levelDown(final LevelDown request) {
		GameTaskQueueManager.getManager().update(new Callable<Void>() {
			@Override
			public Void call() {
				levelDown();
				request.call();
				return null;
			}
		});
	}

	/**
	 * Builds a 1 by 1 Quad and places it against one face of the cell. QUAD_X is turned -90
	 * degrees about x and lifted by 0.5 on y, QUAD_Y is pushed +0.5 on z, and QUAD_Z is turned -90
	 * degrees about y and pushed +0.5 on x. The offset comes from the difference between the
	 * target centre and the bound centre.
	 */
	private Geometry createQuad(Vector3f center, BlockType quadType) {
		Geometry geom = new Quad("block", 1, 1);
		geom.setModelBound(new BoundingBox());
		geom.updateModelBound();

		if (quadType == BlockType.QUAD_X) {
			final Quaternion rot = new Quaternion();
			rot.fromAngles(-FastMath.PI*0.5f, 0f, 0f);
			geom.rotatePoints(rot);
			geom.rotateNormals(rot);
			// Refreshes the world bound after rotating the points, so the centre used for the
			// offset reflects the rotated shape.
			geom.updateGeometricState(0f, true);
			Vector3f dt = center.subtract(geom.getWorldBound().getCenter()).addLocal(0f, 0.5f, 0f);
			geom.translatePoints(dt);
		}
		else if (quadType == BlockType.QUAD_Y) {
			Vector3f dt = center.subtract(geom.getWorldBound().getCenter()).addLocal(0f, 0f, 0.5f);
			geom.translatePoints(dt);
		}
		else if (quadType == BlockType.QUAD_Z) {
			final Quaternion rot = new Quaternion();
			rot.fromAngles(0f, -FastMath.PI*0.5f, 0f);
			geom.rotatePoints(rot);
			geom.rotateNormals(rot);
			geom.updateGeometricState(0f, true);
			Vector3f dt = center.subtract(geom.getWorldBound().getCenter()).addLocal(0.5f, 0f, 0f);
			geom.translatePoints(dt);
		}

		return geom;
	}

	/**
	 * Closed cylinder with 10 axis samples, 16 radial samples, radius 0.5 and height 1. Y_CYLINDER
	 * is turned 90 degrees about x and X_CYLINDER 90 degrees about y, while Z_CYLINDER keeps the
	 * shape's own axis. All three are then moved so their bound centre lands on center.
	 */
	private Geometry createCylinder(Vector3f center, BlockType cylinderType) {
		Geometry geom = new Cylinder("block", 10, 16, 0.5f, 1, true);
		geom.setModelBound(new BoundingBox());
		geom.updateModelBound();
		if (cylinderType == BlockType.Y_CYLINDER) {
			final Quaternion rot = new Quaternion();
			rot.fromAngles(FastMath.PI*0.5f, 0f, 0f);
			geom.rotatePoints(rot);
			geom.rotateNormals(rot);
			geom.updateGeometricState(0f, true);
		}
		else if (cylinderType == BlockType.X_CYLINDER) {
			final Quaternion rot = new Quaternion();
			rot.fromAngles(0f, FastMath.PI*0.5f, 0f);
			geom.rotatePoints(rot);
			geom.rotateNormals(rot);
			geom.updateGeometricState(0f, true);
		}
		Vector3f dt = center.subtract(geom.getWorldBound().getCenter());
		geom.translatePoints(dt);
		return geom;
	}

	/**
	 * A half-extent of 0.5 gives a unit cube centred on the cell, the same footprint as the
	 * cylinders and quads.
	 */
	private Geometry createBox(Vector3f center) {
		float e = 0.5f;
		return new Box("block", center.clone(), e, e, e);
	}

	private Spatial createBlockSpatial(Vector3f center) {
		Geometry geom;

		switch (blockType) {

			case X_CYLINDER:
			case Y_CYLINDER:
			case Z_CYLINDER:
				geom = createCylinder(center, blockType);
				break;

			case BOX:
				geom = createBox(center);
				break;

			case QUAD_X:
			case QUAD_Y:
			case QUAD_Z:
				geom = createQuad(center, blockType);
				break;

			default:
				throw new IllegalArgumentException();
		}

		// Front faces get a grey emissive material, and back faces are drawn as a wireframe with
		// 5-pixel lines.
		MaterialState m = DisplaySystem.getDisplaySystem().getRenderer().createMaterialState();
		m.setEnabled(true);
		m.setMaterialFace(MaterialState.MaterialFace.Front);
		m.setEmissive(new ColorRGBA(0.5f, 0.5f, 0.5f, 0.5f));
		geom.setRenderState(m);

		WireframeState w = DisplaySystem.getDisplaySystem().getRenderer().createWireframeState();
		w.setEnabled(true);
		w.setFace(WireframeState.Face.Back);
		w.setLineWidth(5.0f);
		geom.setRenderState(w);

		geom.updateRenderState();
		geom.updateRenderState();
		return geom;
	}

	/**
	 * Casts a ray from the camera location through the world point under the screen position at
	 * depth 1.0, then bounding-tests it against sceneRoot. Distance checking sorts the hits, so
	 * index 0 is the nearest hit. Returns that hit's mesh, or null when nothing was hit.
	 */
	private Spatial pickSpatial(Node sceneRoot, Camera camera, float screenX, float screenY) {
		Vector2f screenPosition = new Vector2f(screenX, screenY);
		Vector3f cameraLocation = camera.getLocation();
		Vector3f scenePoint = DisplaySystem.getDisplaySystem().getWorldCoordinates(screenPosition, 1.0f);
		Ray ray = new Ray(cameraLocation, scenePoint.subtractLocal(cameraLocation));
		ray.getDirection().normalizeLocal();

		PickResults picker = new BoundingPickResults();
		picker.setCheckDistance(true);
		sceneRoot.findPick(ray, picker);

		return (picker.getNumber()!=0) ? picker.getPickData(0).getTargetMesh() : null;
	}

	/**
	 * Creates and registers an empty Level the first time a height is used, so callers never get
	 * null.
	 */
	private Level getCurrentLevel() {
		int y = getCurrentLevelY();
		Level level = levels.get(y);
		if (level == null) {
			levels.put(y, level = new Level());
		}
		return level;
	}

	/**
	 * Truncates toward zero, e.g. 2.7 gives 2; levels change by whole units from the integer y set
	 * in installBlocks, so the value normally stays integral.
	 */
	private int getCurrentLevelY() {
		return (int) terrainBlock.getLocalTranslation().y;
	}

	/**
	 * The world bound is refreshed after the move so picking follows the grid to its new height.
	 */
	private void levelUp() {
		Vector3f loc = terrainBlock.getLocalTranslation();
		loc.y += 1;
		terrainBlock.setLocalTranslation(loc);
		terrainBlock.updateGeometricState(0f, true);
		terrainBlock.updateModelBound();
		terrainBlock.updateWorldBound();
	}

	private void levelDown() {
		Vector3f loc = terrainBlock.getLocalTranslation();
		loc.y -= 1;
		terrainBlock.setLocalTranslation(loc);
		terrainBlock.updateGeometricState(0f, true);
		terrainBlock.updateModelBound();
		terrainBlock.updateWorldBound();
	}

	/**
	 * Protected constructor; instances come from newInstance.
	 */
	protected BuilderTool() { }

	@Override
	public void install(SceneGraphModule.SceneGraphToolBindings bindings) {
		this.bindings = bindings;
		Vector3f cameraPosition = bindings.getCamera().getLocation().clone();
		bindings.installKeyInputListener(keyListener);
		bindings.installMouseInputListener(mouseListener);
		installBlocks(cameraPosition);
		bindings.getCamera().setLocation(terrainBlock.getWorldBound().getCenter().clone().addLocal(0, 12, 17));
		bindings.getCamera().lookAt(terrainBlock.getWorldBound().getCenter().clone(), new Vector3f(0,1,0));
	}

	@Override
	public void uninstall() {
		bindings.uninstallKeyInputListener(keyListener);
		bindings.uninstallMouseInputListener(mouseListener);
		bindings.detachFromFxNode(terrainBlock);
		bindings.detachFromFxNode(terrainCube);
	}

	@Override
	public void process(float tpf, int screenWidth, int screenHeight) {
		// Only the height is needed, for flipping mouse y in picking.
		this.canvasHeight = screenHeight;
	}

	@Override
	public void reset() {

	}

	/**
	 * Picks the grid's origin from the camera position by integer division, e.g. x = 37 gives
	 * index 3 and origin x = 30, and x = -7 gives index 0 because division truncates toward zero.
	 * terrainCube is created only once, so a repeated install reuses it with a new light state.
	 */
	private void installBlocks(Vector3f position) {
		DebugPrinter.print(this, "Camera position is " + position);
		int x = (int) position.getX();
		int y = (int) position.getY();
		int z = (int) position.getZ();
		int blockIndexX = x / BLOCK_SIZE;
		int blockIndexZ = z / BLOCK_SIZE;

		terrainBlock = createQuadrant(blockIndexX, y, blockIndexZ);
		if (terrainCube == null) terrainCube = new Node("Block Cube");
		final DirectionalLight light = new DirectionalLight();
		light.setDirection(new Vector3f( -1.0f, -1.0f, 0 ).normalizeLocal());
		light.setEnabled(true);
		final LightState state = DisplaySystem.getDisplaySystem().getRenderer().createLightState();
		state.attach(light);
		state.setEnabled(true);
		terrainCube.setRenderState(state);

		terrainCube.updateRenderState();
		bindings.attachToFxNode(terrainBlock);
		bindings.attachToFxNode(terrainCube);

		terrainBlock.setModelBound(new BoundingBox());
		terrainBlock.updateModelBound();
		terrainBlock.updateWorldBound();

		terrainCube.updateRenderState();
	}

	/**
	 * Makes two passes over every placed block. The first sums buffer capacities and collects the
	 * buffers; the second copies them into merged buffers and offsets each block's indices by the
	 * number of vertices copied before it. Returns null with no blocks, and otherwise clears all
	 * blocks afterwards.
	 */
	private TriMesh createMesh() {

		final ArrayList<FloatBuffer> vertices = new ArrayList<FloatBuffer>();
		final ArrayList<FloatBuffer> normals = new ArrayList<FloatBuffer>();
		final ArrayList<FloatBuffer> texCoords = new ArrayList<FloatBuffer>();
		final ArrayList<IntBuffer> indices = new ArrayList<IntBuffer>();
		int vCount = 0;
		int nCount = 0;
		int tCount = 0;
		int iCount = 0;

		for (Level level : levels.values()) {
			for (Spatial s : level.values()) {
				// The cast holds for blocks built here, since Box, Cylinder and Quad are all
				// TriMesh types.
				TriMesh geom = (TriMesh) s;
				FloatBuffer vBuffer = geom.getVertexBuffer();
				IntBuffer iBuffer = geom.getIndexBuffer();
				FloatBuffer tBuffer = geom.getTextureCoords(0).coords;
				FloatBuffer nBuffer = geom.getNormalBuffer();

				vCount += vBuffer.capacity();
				iCount += iBuffer.capacity();
				tCount += tBuffer.capacity();
				nCount += nBuffer.capacity();

				vertices.add(vBuffer);
				normals.add(nBuffer);
				texCoords.add(tBuffer);
				indices.add(iBuffer);
			}
		}
		// With no blocks, nothing is allocated and the blocks and levels are left untouched.
		if (vertices.isEmpty()) return null;

		final FloatBuffer newVertices = BufferUtils.createFloatBuffer(vCount);
		final FloatBuffer newNormals = BufferUtils.createFloatBuffer(nCount);
		final FloatBuffer newTexCoords = BufferUtils.createFloatBuffer(tCount);
		final IntBuffer newIndices = BufferUtils.createIntBuffer(iCount);
		int indexShift = 0;
		for (int i = 0; i < vertices.size(); i++) {

			FloatBuffer vert = vertices.get(i);
			FloatBuffer norm = normals.get(i);
			FloatBuffer texc = texCoords.get(i);
			IntBuffer indi = indices.get(i);

			vert.rewind();
			norm.rewind();
			texc.rewind();
			indi.rewind();

			// The offset is written into the block's own index buffer, so the source geometry is
			// altered before it is discarded below.
			shift(indexShift, indi);

			// Three floats per vertex, e.g. a block with 72 floats holds 24 vertices, so the next
			// block's indices start at 24.
			indexShift += vert.capacity() / 3;

			newVertices.put(vert);
			newNormals.put(norm);
			newTexCoords.put(texc);
			newIndices.put(indi);
		}

		newVertices.rewind();
		newNormals.rewind();
		newTexCoords.rewind();
		newIndices.rewind();

		// Merging consumes the placed blocks: the grid is empty again and every Level is dropped.
		terrainCube.detachAllChildren();
		levels.clear();

		// The merged mesh has no colour buffer and uses texture unit 0 from the copied
		// coordinates.
		TriMesh mesh = new TriMesh("test", newVertices, newNormals, null, new TexCoords(newTexCoords), newIndices);
		return mesh;
	}

	/**
	 * Adds shift to every index by absolute position over the full capacity, whatever the buffer's
	 * position is, and rewinds the buffer so put copies it from the start.
	 */
	private IntBuffer shift(int shift, IntBuffer buffer) {
		buffer.rewind();
		for (int i = 0; i < buffer.capacity(); i++) {
			int value = buffer.get(i);
			value = value + shift;

			buffer.put(i, value);
		}
		buffer.rewind();
		return buffer;
	}

	/**
	 * Corners of a unit cube around the Box centre: v0 is at centre + (-0.5, 0.5, 0.5), and v0 to
	 * v3 step around the top face by one edge at a time.
	 */
	private Vector3f[] getVertices(Box s) {
		final float ray = 0.5f;
		final float edge = 1.0f;
		final Vector3f v0 = s.getCenter().add(-ray, ray, ray);
		final Vector3f v1 = v0.add(edge, 0, 0);
		final Vector3f v2 = v1.add(0, 0, -edge);
		final Vector3f v3 = v2.add(-edge, 0, 0);
		final Vector3f v4 = v0.add(0, -edge, 0);
		final Vector3f v5 = v4.add(edge, 0, 0);
		final Vector3f v6 = v4.add(0, 0, -edge);
		final Vector3f v7 = v3.add(0, -edge, 0);

		return new Vector3f[] { v0, v1, v2, v3, v4, v5, v6, v7 };
	}

	private Renderer getRenderer() {
		return DisplaySystem.getDisplaySystem().getRenderer();
	}

	/**
	 * Lays out BLOCK_SIZE by BLOCK_SIZE Outline3D cells at (i, -ext, -j), so the grid runs along
	 * +x and -z from the node origin. The node is then placed at (x0*BLOCK_SIZE, y,
	 * z0*BLOCK_SIZE). Each cell is named (i << 16) + j, e.g. i = 2 and j = 3 give 131075, and
	 * stores its (i, j) as "cell" user data.
	 */
	private Node createQuadrant(int x0, int y, int z0) {
		DebugPrinter.print(this, "Box at (" + x0 + "," + y + "," + z0 + ")");

		// 0.45 is passed as the cell's vector argument, and 0.9 for each size, against one unit of
		// spacing between cells.
		float ext = 0.45f;

		final Node blockNode = new Node("terrain block");

		for (int i = 0; i < BLOCK_SIZE; i++) {
			for (int j = 0; j < BLOCK_SIZE; j++) {
				Outline3D box = new Outline3D(String.valueOf((i << 16)+ j), new Vector3f(ext, ext, ext), ext*2, ext*2, ext*2);
				box.setUserData("cell", new Vector2f(i, j));
				box.setLocalTranslation(new Vector3f(i, -ext, -j));
				box.updateGeometricState(0f, true);
				blockNode.attachChild(box);
			}
		}

		blockNode.setLocalTranslation(new Vector3f(x0 * BLOCK_SIZE, y, z0 * BLOCK_SIZE));
		blockNode.updateGeometricState(0f, true);
		blockNode.setModelBound(new BoundingBox());
		blockNode.updateModelBound();

		return blockNode;
	}



	/**
	 * Merges vertices that are equal by value, giving each distinct position an index in
	 * first-seen order, and remaps indices in place onto those positions. It then builds a
	 * TriMesh, has NormalGenerator create normals with a crease argument of 0.5, and replaces each
	 * texture coordinate with the x and y of its generated normal.
	 */
	private TriMesh reduceGeometry(Vector3f[] vertices, int[] indices, Vector2f[] texCoords, Vector3f[] normals) {

		DebugPrinter.print(this, "Deleting shared vertices...");

		final HashMap<Vector3f, Integer> indexMap = new HashMap<Vector3f, Integer>(10000);

		int newIndex = 0;
		for (int i = 0; i < vertices.length; i++) {
			final Vector3f vertex = vertices[i];
			if (!indexMap.containsKey(vertex)) {
				indexMap.put(vertex, newIndex);
				newIndex++;
			}
		}

		final Vector3f[] newVertices = new Vector3f[indexMap.size()];

		// Key set order does not matter, because each vertex is written to the slot given by its
		// stored index.
		for (Vector3f vert : indexMap.keySet()) {
			int index = indexMap.get(vert);
			newVertices[index] = vert;
		}

		final Vector2f[] newTexCoords = new Vector2f[newVertices.length];
		final Vector3f[] newNormals = new Vector3f[newVertices.length];

		// When several old indices share a position, the texture coordinate and normal of the last
		// one seen in the index list win.
		for (int i = 0; i < indices.length; i++) {
			final Vector3f vec = vertices[indices[i]];
			final int oldIndex = indices[i];
			newIndex = indexMap.get(vec);
			newTexCoords[newIndex] = texCoords[oldIndex];
			newNormals[newIndex] = normals[oldIndex];
			indices[i] = newIndex;
		}

		final TriMesh mesh = new TriMesh();
		mesh.setName("reduced");
		mesh.setVertexBuffer(BufferUtils.createFloatBuffer(newVertices));
		mesh.setIndexBuffer(BufferUtils.createIntBuffer(indices));
		mesh.setTextureCoords(new TexCoords(BufferUtils.createFloatBuffer(newTexCoords), 2));

		final NormalGenerator normalizer = new NormalGenerator();
		normalizer.generateNormals(mesh, 0.5f);

		final FloatBuffer normalBuffer = mesh.getNormalBuffer();

		// texture coordinates take the x and y of each generated normal, z is skipped
		for (int i = 0; i < newTexCoords.length; i++) {
			float x = normalBuffer.get();
			float y = normalBuffer.get();
			normalBuffer.get();
			newTexCoords[i].x = x;
			newTexCoords[i].y = y;
		}

		// The buffer set earlier was filled from the old coordinates, so a new buffer is created
		// from the updated array.
		mesh.setTextureCoords(new TexCoords(BufferUtils.createFloatBuffer(newTexCoords), 2));

		DebugPrinter.print(this, "Done!");

		return mesh;
	}
}
