/*
 * Lets the user paint crossed, alpha-tested grass quads onto the terrain by clicking or dragging
 * with the left mouse button. Mouse callbacks only queue work onto the game thread through
 * GameTaskQueueManager. There, gameThreadOnButton and gameThreadOnMove call pickTerrainPoint to
 * cast a camera ray onto the terrain, and paintGrassOnTerrain adds two SharedMesh quads to
 * grassNode at the hit point. Textures are cached per image uid and quads per size, and the render
 * states are shared by every tuft. install must run first, because it sets the bindings and render
 * states and attaches grassNode, and process keeps the screen height current for the y flip.
 */
package it.beltevo.jupiter.tools;

import com.jme.image.Texture;
import com.jme.input.MouseInputListener;
import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Ray;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Node;
import com.jme.scene.SharedMesh;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.BlendState;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.GameTaskQueueManager;
import com.jme.util.TextureManager;
import com.jmex.terrain.util.BresenhamTerrainPicker;

import it.beltevo.jupiter.comm.AddGrassNode;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.SynchronizedWrapper;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;
import it.beltevo.jupiter.spatials.SpatialInfo;

import java.awt.image.BufferedImage;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class GrassPainter implements SceneGraphModule.SceneGraphTool {

	public static GrassPainter newInstance() {
		return new GrassPainter();
	}
	
	/**
	 * Minimum world distance between two drops while dragging. It is volatile so that a write from
	 * another thread is seen by the game-thread read in gameThreadOnMove.
	 */
	private volatile float dropStep = 1;
	/**
	 * Unshifted terrain point of the last painted tuft; it is null only until the first paint, so
	 * the first drag move with no earlier drop always paints.
	 */
	private Vector3f lastDropLocation;
	/**
	 * One Quad per edge size, reused by every SharedMesh of that size; the Float keys match by
	 * exact value, so 1.0f and 1.0001f create two separate quads.
	 */
	private Map<Float, Quad> sharedQuads;
	private Node grassNode;
	private ImageArchiveImage currentImage;
	private BlendState grassBlend;
	/**
	 * TextureState per image uid, so each image's bytes are decoded and loaded only once.
	 */
	private Map<String, TextureState> grassTextures;
	
	private void setGrassTextures(Map<String, TextureState> map) {
		grassTextures = map;
	}
	
	private Map<String, TextureState> getGrassTextures() {
		return grassTextures;
	}
	
	private void setGrassBlend(BlendState b) {
		grassBlend = b;
	}
	
	private BlendState getGrassBlend() {
		return grassBlend;
	}
	
	private ImageArchiveImage getCurrentImage() {
		return currentImage;
	}
	
	/**
	 * Tags the node with a SpatialInfo of type "grassnode" before storing it, so every grass node
	 * that reaches the scene carries that marker.
	 */
	private void setGrassNode(Node node) {
		SpatialInfo info = SpatialInfo.newInstance();
		info.setString("type", "grassnode");
		node.setUserData("info", info);
		grassNode = node;
	}
	
	private Node getGrassNode() {
		return grassNode;
	}
	
	private void setSharedQuads(Map<Float, Quad> sizeQuadMap) {
		sharedQuads = sizeQuadMap; 
	}

	private Map<Float, Quad> getSharedQuads() {
		return sharedQuads;
	}
	
	private void setLastDropLocation(Vector3f v) {
		lastDropLocation = v;
	}
	
	private Vector3f getLastDropLocation() {
		return lastDropLocation;
	}
	
	public void setDropStep(float v) {
		dropStep = v;
	}
	
	private float getDropStep() {
		return dropStep;
	}
	
	private boolean leftPressed;

	/**
	 * @return the leftPressed
	 */
	private boolean getLeftPressed() {
		return leftPressed;
	}

	/**
	 * @param val the leftPressed to set
	 */
	private void setLeftPressed(boolean val) {
		leftPressed = val;
	}

	private int screenHeight;
	/**
	 * @return the screenHeight
	 */
	private int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * @param height the screenHeight to set
	 */
	private void setScreenHeight(int height) {
		screenHeight = height;
	}

	private MouseInputListener mouseInputListener;
	/**
	 * @param mi the mouseInputListener to set
	 */
	private void setMouseInputListener(MouseInputListener mi) {
		mouseInputListener = mi;
	}

	/**
	 * @return the mouseInputListener
	 */
	private MouseInputListener getMouseInputListener() {
		return mouseInputListener;
	}

	private SceneGraphModule.SceneGraphToolBindings bindings;
	
	
	/**
	 * @param b the bindings to set
	 */
	private void setBindings(SceneGraphModule.SceneGraphToolBindings b) {
		bindings = b;
	}

	/**
	 * @return the bindings
	 */
	private SceneGraphModule.SceneGraphToolBindings getBindings() {
		return bindings;
	}

	/**
	 * Edge length of new quads, also used as the sharedQuads key and as the height offset in
	 * paintGrassOnTerrain; volatile for the same reason as dropStep.
	 */
	private volatile float quadSize = 1;
	
	/**
	 * @return the quadSize
	 */
	private float getQuadSize() {
		return quadSize;
	}

	/**
	 * @param s the quadSize to set
	 */
	public void setQuadSize(float s) {
		quadSize = s;
	}

	private MaterialState grassMaterialState;
	
	protected GrassPainter() {
		
	}
	
	/**
	 * White ambient and diffuse with black emissive and specular, applied to both faces so that
	 * both sides of a quad are shaded the same; it needs bindings already set.
	 */
	private void createGrassMaterialState() {
		MaterialState ms = getBindings().getRenderer().createMaterialState();
		ms.setAmbient(ColorRGBA.white);
		ms.setDiffuse(ColorRGBA.white);
		ms.setEmissive(ColorRGBA.black);
		ms.setSpecular(ColorRGBA.black);
		ms.setMaterialFace(MaterialState.MaterialFace.FrontAndBack);
		ms.setEnabled(true);
		setGrassMaterialState(ms);
	}

	/**
	 * @param m the grassMaterialState to set
	 */
	private void setGrassMaterialState(MaterialState m) {
		grassMaterialState = m;
	}

	/**
	 * @return the grassMaterialState
	 */
	private MaterialState getGrassMaterialState() {
		return grassMaterialState;
	}
	
	/**
	 * Runs on the game thread and does nothing if the current node is empty. Otherwise it detaches
	 * the node and hands it to the scene graph module inside an AddGrassNode, whose call later
	 * installs and attaches a fresh empty node. Until that call runs, getGrassNode still returns
	 * the detached node.
	 */
	public void addGrassNode() {
		GameTaskQueueManager.getManager().update(new Callable<Void>(){
			
			@Override
			public Void call() {
				Node node = getGrassNode();
				if(node.getQuantity() > 0) {
					getBindings().getSceneRoot().detachChild(node);
					AddGrassNode addNode = new AddGrassNode(this, node) {
					
						public void call() {
							DebugPrinter.print(this, "TODO: create undoable");
							setGrassNode(new Node());
							getBindings().getSceneRoot().attachChild(GrassPainter.this.getGrassNode());
						}
					};
					getBindings().getSceneGraphModule().insertSpatial(addNode);
				}
				return null;
			}
			
		});
	}
	
	/**
	 * The image is passed through a SynchronizedWrapper and assigned on the game thread, where
	 * paintGrassOnTerrain reads it.
	 */
	public void setCurrentImage(ImageArchiveImage image) {
		final SynchronizedWrapper<ImageArchiveImage> WRAPPER = SynchronizedWrapper.newInstance(image);
		GameTaskQueueManager.getManager().update(new Callable<Void>(){
			
			@Override
			public Void call() {
				DebugPrinter.print(this, "Image set");
				currentImage = WRAPPER.get();
				return null;
			}
			
		});
	}
	
	@Override
	public void install(SceneGraphModule.SceneGraphToolBindings b) {
		setGrassNode(new Node());
		setBindings(b);
		if(getGrassMaterialState() == null) {
			createGrassMaterialState();
		}
		if(getGrassBlend() == null) {
			// With blending off and an alpha test GreaterThan 0.5, texels with alpha of 0.5 or
			// less are discarded and the rest are opaque, giving hard-edged blades.
			BlendState bs = getBindings().getRenderer().createBlendState();
			bs.setBlendEnabled(false);
			bs.setTestEnabled(true);
			bs.setTestFunction(BlendState.TestFunction.GreaterThan);
			bs.setReference(0.5f);
			bs.setEnabled(true);
			setGrassBlend(bs);
		}
		if(getGrassTextures() == null) {
			setGrassTextures(new HashMap<String, TextureState>());
		}
		if(getSharedQuads() == null) {
			setSharedQuads(new HashMap<Float, Quad>());
		}
		// Button and move events are forwarded, and the wheel is ignored.
		setMouseInputListener(new MouseInputListener() {
			
			public void onButton(int button, boolean pressed, int x, int y) {
				mouseOnButton(button, pressed, x, y);
			}

			public void onWheel(int wheelDelta, int x, int y) {
			}

			
			public void onMove(int xDelta, int yDelta, int newX, int newY) {
				mouseOnMove(xDelta, yDelta, newX, newY);
			}
			
		});
		
		getBindings().installMouseInputListener(getMouseInputListener());
		getBindings().getSceneRoot().attachChild(grassNode);
	}
	
	
	/**
	 * Parameters are final so the queued Callable can capture them, and the handling itself runs
	 * later on the game thread.
	 */
	private void mouseOnButton(final int button, final boolean pressed, final int x, final int y) {
		GameTaskQueueManager.getManager().update(new Callable<Void>(){
			
			public Void call() {
				gameThreadOnButton(button, pressed, x, y);
				return null;
			}
			
		});
	}
	
	/**
	 * A left press or release updates leftPressed, which gates drag painting. A press over terrain
	 * paints at once and records the point as the last drop.
	 */
	private void gameThreadOnButton(int button, boolean pressed, int x, int y) {
		// button 0 is the left mouse button
		if (button == 0) {
			setLeftPressed(pressed);
			if (getLeftPressed()) {
				DebugPrinter.print(this, "Left pressed");
				if (bindings.getTerrainPage() != null) {
					Vector3f location = pickTerrainPoint(x, y);
					if (location != null) {
						// A clone is passed because paintGrassOnTerrain raises its y.
						// lastDropLocation keeps the ground point, so drag distances compare
						// terrain points.
						paintGrassOnTerrain(location.clone());
						this.setLastDropLocation(location);
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing when no image has been chosen. On a texture cache miss, it decodes the image
	 * bytes, loads them with trilinear minification and bilinear magnification, and tags the
	 * texture with the uid as its image location.
	 */
	private void paintGrassOnTerrain(Vector3f location) {
		{
			DebugPrinter.print(this, "location != null");
			ImageArchiveImage image = getCurrentImage();
			if (image != null) {
				DebugPrinter.print(this, "Image != null");
				TextureState textureState =
						getGrassTextures().get(image.getUid());
				if (textureState == null) {
					textureState = getBindings().getRenderer().createTextureState();
					BufferedImage awtImage =
							Utils.imageFromBytes(image.getData(), null, null);
					Texture tex = TextureManager.loadTexture(awtImage,
							Texture.MinificationFilter.Trilinear,
							Texture.MagnificationFilter.Bilinear, true);
					tex.setImageLocation(image.getUid());
					textureState.setTexture(tex);
					getGrassTextures().put(image.getUid(), textureState);
				}
				Quad quad = getSharedQuads().get(getQuadSize());
				if (quad == null) {
					quad = new Quad("grass", getQuadSize(), getQuadSize());
					FloatBuffer norms = quad.getNormalBuffer();
					// Zeroes all three components of each vertex normal (the loop steps three
					// floats per vertex); the change lives in the shared quad, so every tuft of
					// this size gets it.
					for (int i = 0; i < norms.capacity(); i += 3) {
						norms.put(i, 0.0f);
						norms.put(i + 1, 0.0f);
						norms.put(i + 2, 0.0f);
					}

					getSharedQuads().put(getQuadSize(), quad);
				}
				DebugPrinter.print(this, "QuadSize: " + getQuadSize());
				SharedMesh mesh01 = new SharedMesh(quad);
				// A jME Quad is centred on its origin, so raising it by half its size puts its
				// lower edge on the ground; for size 2 and ground y 5 the centre goes to y 6 and
				// the quad spans y 5 to 7.
				location.y += getQuadSize() / 2f;
				mesh01.setIsCollidable(false);
				mesh01.setRenderState(getGrassBlend());
				mesh01.setRenderState(textureState);
				mesh01.setLocalTranslation(location);
				mesh01.setRenderState(getGrassMaterialState());
				mesh01.updateRenderState();

				// The second copy is turned 90 degrees about Y, so the two quads cross in an X and
				// the tuft shows width from any horizontal view.
				SharedMesh mesh02 = new SharedMesh(quad);
				mesh02.setIsCollidable(false);
				mesh02.setRenderState(getGrassBlend());
				mesh02.setRenderState(textureState);
				mesh02.setLocalTranslation(location);
				mesh02.setLocalRotation(
						new Quaternion().fromAngleAxis(FastMath.HALF_PI, Vector3f.UNIT_Y.clone()));
				mesh02.setRenderState(getGrassMaterialState());
				mesh02.updateRenderState();

				getGrassNode().attachChild(mesh01);
				getGrassNode().attachChild(mesh02);
				// Refreshes render states on the node after the new children are attached.
				getGrassNode().updateRenderState();
			}
		}
	}
	
	private void mouseOnMove(final int xDelta, final int yDelta, final int newX,
			final int newY) {
		GameTaskQueueManager.getManager().update(new Callable<Void>(){
			
			public Void call() {
				gameThreadOnMove(xDelta, yDelta, newX, newY);
				return null;
			}
			
		});
	}
	
	/**
	 * Paints only while the left button is held over terrain, and only once the pick is at least
	 * dropStep from the last drop; with step 1 and last drop (0,5,0), a pick at (0.6,5,0.6) is
	 * about 0.85 away and is skipped, while (0.8,5,0.8) is about 1.13 away and paints.
	 */
	private void gameThreadOnMove(int xDelta, int yDelta, int newX,
			int newY) {
		if (getLeftPressed() && getBindings().getTerrainPage() != null) {
			Vector3f location = pickTerrainPoint(newX, newY);
			if (location != null) {
				if (getLastDropLocation() == null
						|| location.distance(getLastDropLocation()) >= getDropStep()) {
					paintGrassOnTerrain(location.clone());
					this.setLastDropLocation(location);
				}
			}
		}
	}
	
	@Override
	public void uninstall() {
		getBindings().uninstallMouseInputListener(getMouseInputListener());
		getBindings().getSceneRoot().detachChild(getGrassNode());
	}

	@Override
	public void process(float tpf, int screenWidth, int screenHeight) {
		setScreenHeight(screenHeight);
	}

	@Override
	public void reset() {
		
	}

	/**
	 * Flips y with the height from process (height 600, mouse y 100 gives 500). It unprojects at
	 * depth 1 and subtracts the camera location to get the ray direction, then normalizes it. The
	 * Bresenham picker walks the terrain along the ray and returns null when the ray misses.
	 */
	private Vector3f pickTerrainPoint(int mouseX, int mouseY) {
		Camera camera = getBindings().getCamera();
		int screenX = mouseX;
        int screenY = getScreenHeight() - mouseY;
		Vector2f screenPosition = new Vector2f(screenX, screenY);
		
		Vector3f cameraLocation = camera.getLocation();
		Vector3f scenePoint = DisplaySystem.getDisplaySystem().getWorldCoordinates(screenPosition, 1);
		Ray pickRay = new Ray(cameraLocation, scenePoint.subtractLocal(cameraLocation));
		pickRay.getDirection().normalizeLocal();
		BresenhamTerrainPicker picker = new BresenhamTerrainPicker(getBindings().getTerrainPage());
		Vector3f intersection = picker.getTerrainIntersection(pickRay, null);
		return intersection;
	}
	
}
