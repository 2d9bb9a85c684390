/*
 * Interactive tool that grows procedural trees, either one tree or a 10×10 forest, in front of the
 * camera, keeps them in its own container node as a preview, and passes them to the scene graph
 * module when committed. The public setters and generate/add calls queue their work on the GL
 * thread through GameTaskQueueManager, so building textures, swapping level data and editing the
 * container happen there, in the order the calls were queued. install must run first: it supplies
 * the bindings, the container and the leaf blend and material states. Each frame, process flies
 * the camera from the mouse state that the listener records.
 */
package it.beltevo.jupiter.tools;

import com.jme.bounding.BoundingBox;
import com.jme.image.Texture;
import com.jme.input.MouseInputListener;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.state.BlendState;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.TextureState;
import com.jme.util.GameTaskQueueManager;
import com.jme.util.TextureManager;
import com.jmex.terrain.TerrainPage;

import it.beltevo.jupiter.comm.AddForest;
import it.beltevo.jupiter.comm.AddTree;
import it.beltevo.jupiter.ds.SynchronizedWrapper;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;
import it.beltevo.jupiter.treegen.TreeLevelData;
import it.beltevo.jupiter.treegen.TreeMesh;

import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.Callable;

public class TreeBuilder implements SceneGraphModule.SceneGraphTool {

	public static TreeBuilder newInstance() {
		return new TreeBuilder();
	}
	/**
	 * Camera speeds per second of tpf: 1 world unit for moves and 0.31415927 radians (about 18
	 * degrees) for turns.
	 */
	private final float LINEAR_VELOCITY = 1.0f;
	private final float ANGULAR_VELOCITY = 0.31415927f;
	/**
	 * Accumulated pitch (rotX) and yaw (rotY) of the camera in radians; install seeds them from
	 * the camera, and process rebuilds RBUFFER from them every frame.
	 */
	private float rotX, rotY;
	/**
	 * The mouse listener sets these while the left button (move) or right button (rotate) is held.
	 */
	private boolean move;
	private boolean rotate;
	/**
	 * Each holds -1, 0 or +1; onMove writes them and process reads them. xDirection and zDirection
	 * drive both moving and turning.
	 */
	private int xDirection;
	private int yDirection;
	private int zDirection;
	/**
	 * Scratch vector and rotation that process reuses every frame instead of allocating new ones.
	 */
	private final Vector3f VBUFFER = new Vector3f();
	private final Quaternion RBUFFER = new Quaternion();
	private int screenWidth;
	private int screenHeight;
	private SceneGraphModule.SceneGraphToolBindings bindings;
	/**
	 * Holds trees that are not yet committed. generateTree and generateForest replace its content,
	 * and addTree and addForest take trees out of it.
	 */
	private Node treeNodeContainer;
	private ImageArchiveImage branchImage;
	private ImageArchiveImage leavesImage;
	private TreeLevelData.List treeLevelData;
	/**
	 * The single tree shown by generateTree. generateForest never sets it, and addTree clears it
	 * after committing.
	 */
	private Spatial currentTree;

	private void setCurrentTree(Spatial s) {
		this.currentTree = s;
	}

	private Spatial getCurrentTree() {
		return this.currentTree;
	}

	protected TreeBuilder() {
	}

	public void generateForest() {
		GameTaskQueueManager.getManager().update(new Callable<Void>() {
			// This method is called in the GL thread
			public Void call() {
				boolean canGenerate = checkGenerationParameters();
				if (canGenerate) {
					// Drops any previous preview, including a single tree left by generateTree.
					getTreeNodeContainer().detachAllChildren();
					Vector3f treeLocation = computeTreeLocation();
					int dimension = 10;
					float distance = 2;
					float variation = 1;
					/**
					 * Generate a forest
					 */
					float leaveStartingHeight = getLeavesStartingHeight();
					Random rnd = new Random();
					TerrainPage terrain = bindings.getTerrainPage();
					// Grid corner: -dimension / 2 is integer division, so with 10 and 2 the offset
					// is -5 * 2 = -10 on x and z. Cells then run from -10 to +8 around the target
					// point, and each is jittered by up to ±variation.
					Vector3f iniPos = treeLocation.add(-dimension / 2 * distance, 0, -dimension / 2 * distance);
					for (int i = 0; i < dimension; i++) {
						for (int j = 0; j < dimension; j++) {
							// Each tree gets its own leaf start height in [base, 1.1*base); for
							// example, 1.5 gives 1.5 to 1.65. It reaches growTree through the
							// shared field and is always computed from the saved base, so the
							// offsets never accumulate.
							setLeavesStartingHeight(leaveStartingHeight + leaveStartingHeight * rnd.nextFloat() / 10f);
							float x = i * distance + iniPos.x + (-variation + 2 * variation * rnd.nextFloat());
							float z = j * distance + iniPos.z + (-variation + 2 * variation * rnd.nextFloat());
							// Each tree sits on the terrain at its own jittered x/z. Without
							// terrain, every tree takes the target point's height.
							float y = terrain != null ? terrain.getHeightFromWorld(new Vector3f(x, 0, z)) : treeLocation.y;
							Spatial geom = growTree();
							// Each forest tree gets a box bound sized to its mesh; generateTree
							// does not do this.
							geom.setModelBound(new BoundingBox());
							geom.updateModelBound();
							geom.setLocalTranslation(x, y, z);
							getTreeNodeContainer().attachChild(geom);
						}
					}
					// Restores the user's value so that later single trees use it without jitter.
					setLeavesStartingHeight(leaveStartingHeight);
					// Propagates render states through the container so that the newly attached
					// trees render with them.
					getTreeNodeContainer().updateRenderState();
				}
				return null;
			}
		});
	}

	private Spatial growTree() {
		// grow is called once per level, in list order, so the list length is the tree's level
		// count; checkGenerationParameters guarantees the list is not empty.
		TreeMesh tree = new TreeMesh(new Vector3f(0, 0, 0));
		for (TreeLevelData data : getTreeLevelData()) {
			tree.grow(data.branchCount, data.minAngle, data.maxAngle, data.len, data.randomizeLen);
		}
		// Uses whatever leaf size, base ray, leaf start height and appearance states are current
		// at the moment of the call.
		Spatial geom = tree.getTree(getLeavesBlendState(), getLeavesTextureState(), getLeafSize(), getTreeBaseRay(),
				getBranchTextureState(), getLeavesStartingHeight(), getLeavesMaterial());
		return geom;
	}

	public void generateTree() {
		GameTaskQueueManager.getManager().update(new Callable<Void>() {
			// This method is called in the GL thread
			public Void call() {
				boolean canGenerate = checkGenerationParameters();
				if (canGenerate) {
					// Detach the current tree from the container
					getTreeNodeContainer().detachChild(getCurrentTree());
					// Compute the new tree location
					Vector3f treeLocation = computeTreeLocation();
					/**
					 * Generate a single tree
					 */
					Spatial geom = growTree();
					// Now move the tree in the selected location
					geom.setLocalTranslation(treeLocation);
					// Now set the currently generated tree in the backbuffer...
					setCurrentTree(geom);
					// Add the currently generated tree to the container
					getTreeNodeContainer().attachChild(getCurrentTree());
					// Update the tree container node so that the new tree is
					// displayed
					getTreeNodeContainer().updateRenderState();
				}
				return null;
			}
		});
	}

	private Vector3f computeTreeLocation() {
		/**
		 * Compute the transformation...
		 */
		Quaternion rot = new Quaternion().fromAxes(getBindings().getCamera().getLeft(), getBindings().getCamera().getUp(),
				getBindings().getCamera().getDirection());
		// The rotation's axes are the camera's left, up and direction, so local +z maps to the
		// view direction and the point lands 4 units ahead of the camera.
		Vector3f distanceFromCamera = new Vector3f(0, 0, 4f);
		rot.multLocal(distanceFromCamera);
		Vector3f treeLocation = getBindings().getCamera().getLocation().add(distanceFromCamera);
		// Only y is replaced, by the ground height under that point; x and z stay at the 4-unit
		// spot even when the camera looks up or down.
		if (getBindings().getTerrainPage() != null) {
			float height = getBindings().getTerrainPage().getHeightFromWorld(treeLocation);
			treeLocation.y = height;
		}
		return treeLocation;
	}
	/**
	 * Volatile because the public setters can be called from a thread other than the GL thread,
	 * where the tasks read these values.
	 */
	private volatile float treeBaseRay = 0.05f;

	private float getTreeBaseRay() {
		return this.treeBaseRay;
	}

	public void setTreeBaseRay(float ray) {
		this.treeBaseRay = ray;
	}

	private volatile float leafSize = 0.5f;

	private float getLeafSize() {
		return this.leafSize;
	}

	public void setLeafSize(float v) {
		this.leafSize = v;
	}
	private volatile float leavesStartingHeight = 1.5f;
	private TextureState leavesTextureState;
	private MaterialState leavesMaterial;
	private BlendState leavesBlendState;
	private TextureState branchTextureState;

	public void setLeavesStartingHeight(float value) {
		this.leavesStartingHeight = value;
	}

	private float getLeavesStartingHeight() {
		return this.leavesStartingHeight;
	}

	/**
	 * If any of the four conditions fails, generation is skipped without notice. The blend and
	 * material states are not checked here because install creates them.
	 */
	private boolean checkGenerationParameters() {
		return getTreeLevelData() != null && getTreeLevelData().size() > 0 && getLeavesTextureState() != null
				&& getBranchTextureState() != null;
	}

	public void addForest() {
		GameTaskQueueManager.getManager().update(new Callable<Void>() {
			// This method is called in the GL thread
			public Void call() {
				if (getTreeNodeContainer().getQuantity() != 0) {
					// The children are copied before detachAllChildren empties the container, so
					// the committed list keeps every tree.
					LinkedList<Spatial> trees = new LinkedList<Spatial>(
							getTreeNodeContainer().getChildren());
					getTreeNodeContainer().detachAllChildren();
					AddForest addForest = new AddForest(this, trees);
					getBindings().getSceneGraphModule().insertSpatial(addForest);
				}
				return null;
			}
		});
	}

	public void addTree() {
		GameTaskQueueManager.getManager().update(new Callable<Void>() {
			// This method is called in the GL thread
			public Void call() {
				if (getCurrentTree() != null) {
					// We remove the tree before passing it to the insert method
					getTreeNodeContainer().detachChild(getCurrentTree());
					AddTree addTree = new AddTree(this, getCurrentTree());
					getBindings().getSceneGraphModule().insertSpatial(addTree);
					// Cleared so that the next generateTree does not detach a tree that now
					// belongs to the scene.
					setCurrentTree(null);
				}
				return null;
			}
		});
	}

	public void setTreeLevels(final TreeLevelData.List values) {
		// The wrapper carries values to the GL thread, and the task reads it when it runs.
		final SynchronizedWrapper<TreeLevelData.List> data = SynchronizedWrapper.newInstance(values);
		GameTaskQueueManager.getManager().update(new Callable<Void>() {
			// This method is called in the GL thread
			public Void call() {
				setTreeLevelData(data.get());
				// Builds the leaves texture from the leaves image already stored, so
				// setLeavesImage must run first; setLeavesImage itself only stores the image and
				// rebuilds nothing. Without an image the generation check refuses.
				if (getLeavesImage() != null) {
					createLeavesAppearance();
				}
				return null;
			}
		});
	}

	private void createLeavesAppearance() {
		// Decodes the stored image bytes into a trilinear-filtered texture whose image location is
		// set to the image's uid.
		Texture tex = TextureManager.loadTexture(Utils.imageFromBytes(getLeavesImage().getData(), null, null), Texture.MinificationFilter.Trilinear,
				Texture.MagnificationFilter.Bilinear, true);
		tex.setImageLocation(getLeavesImage().getUid());
		TextureState ts = getBindings().getRenderer().createTextureState();
		ts.setTexture(tex);
		ts.setEnabled(true);
		setLeavesTextureState(ts);
	}

	private void setLeavesTextureState(TextureState ts) {
		this.leavesTextureState = ts;
	}

	private TextureState getLeavesTextureState() {
		return this.leavesTextureState;
	}

	public void setBranchImage(final ImageArchiveImage i) {
		final SynchronizedWrapper<ImageArchiveImage> data = SynchronizedWrapper.newInstance(i);
		GameTaskQueueManager.getManager().update(new Callable<Void>() {
			// This method is called in the GL thread
			public Void call() {
				branchImage = data.get();
				// Unlike the leaves, the branch texture is rebuilt as soon as its image arrives,
				// so branches do not wait for a setTreeLevels call.
				createBranchAppearance();
				return null;
			}
		});
	}

	private void createBranchAppearance() {
		Texture tex = TextureManager.loadTexture(Utils.imageFromBytes(getBranchImage().getData(), null, null), Texture.MinificationFilter.Trilinear,
				Texture.MagnificationFilter.Bilinear, true);
		tex.setImageLocation(getBranchImage().getUid());
		// Repeat wrapping makes branch texture coordinates beyond 0..1 tile.
		tex.setWrap(Texture.WrapMode.Repeat);
		TextureState ts = bindings.getRenderer().createTextureState();
		ts.setTexture(tex);
		ts.setEnabled(true);
		this.setBranchTextureState(ts);
	}

	private void createLeavesMaterialState() {
		MaterialState ms = bindings.getRenderer().createMaterialState();
		// Only ambient is white, while diffuse, emissive and specular are black, so leaf shading
		// does not depend on light direction. FrontAndBack gives both sides of a leaf the same
		// material.
		ms.setAmbient(ColorRGBA.white);
		ms.setDiffuse(ColorRGBA.black);
		ms.setEmissive(ColorRGBA.black);
		ms.setSpecular(ColorRGBA.black);
		ms.setMaterialFace(MaterialState.MaterialFace.FrontAndBack);
		ms.setEnabled(true);
		setLeavesMaterial(ms);
	}

	private void setLeavesMaterial(MaterialState ms) {
		this.leavesMaterial = ms;
	}

	private MaterialState getLeavesMaterial() {
		return this.leavesMaterial;
	}

	private void createLeavesBlendState() {
		BlendState bs = bindings.getRenderer().createBlendState();
		// Alpha testing is used instead of blending: texels with alpha above 0.5 are drawn and the
		// rest are discarded, so leaves need no back-to-front sorting.
		bs.setBlendEnabled(false);
		bs.setTestEnabled(true);
		bs.setTestFunction(BlendState.TestFunction.GreaterThan);
		bs.setReference(0.5f);
		bs.setEnabled(true);
		setLeavesBlendState(bs);
	}

	private void setLeavesBlendState(BlendState bs) {
		this.leavesBlendState = bs;
	}

	private BlendState getLeavesBlendState() {
		return this.leavesBlendState;
	}

	private void setBranchTextureState(TextureState ts) {
		this.branchTextureState = ts;
	}

	private TextureState getBranchTextureState() {
		return this.branchTextureState;
	}

	public void setLeavesImage(final ImageArchiveImage i) {
		final SynchronizedWrapper<ImageArchiveImage> data = SynchronizedWrapper.newInstance(i);
		GameTaskQueueManager.getManager().update(new Callable<Void>() {
			// This method is called in the GL thread
			public Void call() {
				leavesImage = data.get();
				return null;
			}
		});
	}

	public void install(SceneGraphModule.SceneGraphToolBindings bindings) {
		setBindings(bindings);
		// Creates a new, empty container on every install, so trees previewed before an uninstall
		// are not carried over.
		setTreeNodeContainer(new Node("TreeNodeContainer"));
		getBindings().getSceneRoot().attachChild(getTreeNodeContainer());
		// The leaf blend and material states are created once and kept across reinstalls.
		if (getLeavesBlendState() == null) {
			createLeavesBlendState();
		}
		if (getLeavesMaterial() == null) {
			createLeavesMaterialState();
		}
		getBindings().installMouseInputListener(mouseInputListener);
		// Seeds rotX and rotY from the camera's current axes so the first process call keeps its
		// orientation. The z angle is dropped because process always rebuilds the rotation with
		// zero.
		RBUFFER.fromAxes(bindings.getCamera().getLeft(), bindings.getCamera().getUp(), bindings.getCamera().getDirection());
		float[] euler = new float[3];
		RBUFFER.toAngles(euler);
		rotX = euler[0];
		rotY = euler[1];
	}

	public void uninstall() {
		getBindings().getSceneRoot().detachChild(getTreeNodeContainer());
		getBindings().uninstallMouseInputListener(mouseInputListener);
	}

	public void process(float tpf, int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// Zeroed first so that, when no button is held, the camera location stays put and only the
		// axes are reapplied.
		VBUFFER.set(0, 0, 0);
		if (move) {
			// Example: tpf 0.02 with zDirection +1 gives dz = 0.02, which becomes 0.02 units along
			// the view direction once rotated.
			float dx = LINEAR_VELOCITY * xDirection * tpf;
			float dy = LINEAR_VELOCITY * yDirection * tpf;
			float dz = LINEAR_VELOCITY * zDirection * tpf;
			VBUFFER.set(dx, dy, dz);
		}
		if (rotate) {
			// Turning uses the same direction fields as moving: horizontal offset yaws and
			// vertical offset pitches. For example, xDirection +1 held for 0.5 s lowers rotY by
			// about 0.157 rad.
			rotY += ANGULAR_VELOCITY * -xDirection * tpf;
			rotX += ANGULAR_VELOCITY * zDirection * tpf;
		}
		RBUFFER.fromAngles(rotX, rotY, 0);
		// Rotates the camera-local step into world space before it is added to the location.
		RBUFFER.mult(VBUFFER, VBUFFER);
		bindings.getCamera().setLocation(bindings.getCamera().getLocation().addLocal(VBUFFER));
		bindings.getCamera().setAxes(RBUFFER);
	}
	private final MouseInputListener mouseInputListener = new MouseInputListener() {

		public void onButton(int button, boolean pressed, int x, int y) {
			// left button
			if (button == 0) {
				move = pressed;
			}
			// right button
			if (button == 1) {
				rotate = pressed;
			}
		}

		public void onWheel(int wheelDelta, int x, int y) {
		}

		public void onMove(int xDelta, int yDelta, int newX, int newY) {
			// A 100-pixel dead zone surrounds the centre: on an 800-pixel-wide screen, x below 350
			// gives +1 and x above 450 gives -1. screenWidth and screenHeight come from the last
			// process call.
			if (newX < screenWidth / 2 - 50) {
				xDirection = +1;
			} else if (newX > screenWidth / 2 + 50) {
				xDirection = -1;
			} else {
				xDirection = 0;
			}
			if (newY < screenHeight / 2 - 50) {
				zDirection = +1;
			} else if (newY > screenHeight / 2 + 50) {
				zDirection = -1;
			} else {
				zDirection = 0;
			}
			// Within 25 pixels of either y edge, the vertical band takes over: z movement stops
			// and y moves instead.
			if (newY < 25) {
				zDirection = 0;
				yDirection = +1;
			} else if (newY > screenHeight - 25) {
				zDirection = 0;
				yDirection = -1;
			} else {
				yDirection = 0;
			}
		}
	};

	public void reset() {
	}

	private SceneGraphModule.SceneGraphToolBindings getBindings() {
		return this.bindings;
	}

	private void setBindings(SceneGraphModule.SceneGraphToolBindings bindings) {
		this.bindings = bindings;
	}

	private Node getTreeNodeContainer() {
		return treeNodeContainer;
	}

	private void setTreeNodeContainer(Node treeNodeContainer) {
		this.treeNodeContainer = treeNodeContainer;
	}

	private ImageArchiveImage getLeavesImage() {
		return leavesImage;
	}

	private ImageArchiveImage getBranchImage() {
		return branchImage;
	}

	private TreeLevelData.List getTreeLevelData() {
		return treeLevelData;
	}

	private void setTreeLevelData(TreeLevelData.List treeLevelData) {
		this.treeLevelData = treeLevelData;
	}
}
