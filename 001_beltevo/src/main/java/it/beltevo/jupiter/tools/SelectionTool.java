/*
 * Selects or rejects scene objects with mouse clicks. On a button release it casts a ray from the
 * camera through the cursor, and pickSpatial keeps the nearest picked mesh whose name does not
 * start with "Terrain". A left release passes that mesh's name to the scene graph module's
 * selectElement, and a right release passes it to rejectElement with a callback that activates the
 * SavableBuilderModule. process supplies the canvas height used to flip the mouse y, and install
 * stores the bindings that the listener and the callbacks rely on.
 */
package it.beltevo.jupiter.tools;

import com.jme.input.MouseInputListener;
import com.jme.intersection.PickResults;
import com.jme.intersection.TrianglePickResults;
import com.jme.math.Ray;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.scene.Geometry;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.system.DisplaySystem;

import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.modules.SavableBuilderModule;
import it.beltevo.jupiter.modules.SceneGraphModule;

public class SelectionTool implements SceneGraphModule.SceneGraphTool {

	/**
	 * Latest canvas height from process; it is 0 until the first process call.
	 */
	private int canvasHeight;
	
	@Override
	public void install(SceneGraphModule.SceneGraphToolBindings b) {
		bindings = b;
		bindings.installMouseInputListener(mouseInputListener);
	}

	@Override
	public void uninstall() {
		bindings.uninstallMouseInputListener(mouseInputListener);
	}

	@Override
	public void process(float tpf, int canvasWidth, int canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	/**
	 * With distance checking on, the triangle pick results are sorted by distance, so the loop
	 * returns the nearest hit that is not a "Terrain" mesh. Unnamed meshes are skipped, and null
	 * is returned when nothing qualifies.
	 */
	private Spatial pickSpatial(Node sceneRoot, Camera camera, float screenX, float screenY) {
		Vector2f screenPosition = new Vector2f(screenX, screenY);
		Vector3f cameraLocation = camera.getLocation();
		Vector3f scenePoint = DisplaySystem.getDisplaySystem().getWorldCoordinates(screenPosition, 1);
		Ray ray = new Ray(cameraLocation, scenePoint.subtractLocal(cameraLocation));
		ray.getDirection().normalizeLocal();
		PickResults picker = new TrianglePickResults();
		picker.setCheckDistance(true);
		sceneRoot.findPick(ray, picker);
		if (picker.getNumber() != 0) {
			for(int i = 0 ; i < picker.getNumber() ; i++) {
				Geometry mesh = picker.getPickData(i).getTargetMesh();
				String name = mesh.getName();
				if (name == null) continue;
				if (!name.startsWith("Terrain")) {
					return mesh;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * The callback's call is empty, so only the "name" entry matters to the module.
	 */
	private void selectSpatial(Spatial spatial) {
		String name = spatial.getName();
		Callback callback = new Callback(this) {

			@Override
			public void call() {
			
			}
			
		};
		callback.set("name", name);
		bindings.getSceneGraphModule().selectElement(callback);
	}

	/**
	 * The callback's call reads "rejectedElement" from itself and passes it to rejectionNotify.
	 */
	private void rejectSpatial(Spatial spatial) {
		String name = spatial.getName();
		Callback callback = new Callback(this) {

			@Override
			public void call() {
				rejectionNotify((Spatial) get("rejectedElement"));
			}
			
		};
		callback.set("name", name);
		bindings.getSceneGraphModule().rejectElement(callback);
	}

	/**
	 * The spatial argument is not used; the method only activates the builder module found through
	 * the bindings.
	 */
	private void rejectionNotify(Spatial spatial) {
		SavableBuilderModule builder = bindings.getModule(SavableBuilderModule.class);
		builder.activate();
	}

	/**
	 * Built once at field initialisation, so install and uninstall always refer to the same
	 * listener instance; it acts on releases only, with a left release selecting and a right
	 * release rejecting.
	 */
	private final MouseInputListener mouseInputListener = new MouseInputListener() {

		@Override
		public void onButton(int button, boolean pressed, int x, int y) {
			// button 0 selects, button 1 rejects
			if (button == 0 && !pressed) {
				Spatial spatial = pickSpatial(bindings.getSceneRoot(), bindings.getCamera(), x, canvasHeight - y);
				if (spatial != null) {
					DebugPrinter.print(this, "Picked: " + spatial.getName());
					selectSpatial(spatial);
				}
			} else if (button == 1 && !pressed){
				Spatial spatial = pickSpatial(bindings.getSceneRoot(), bindings.getCamera(), x, canvasHeight - y);
				if (spatial != null) {
					rejectSpatial(spatial);
				}
			}
		}

		@Override
		public void onWheel(int wheelDelta, int x, int y) {
		}

		@Override
		public void onMove(int xDelta, int yDelta, int newX, int newY) {
		}

	};
	
	private SceneGraphModule.SceneGraphToolBindings bindings;

	@Override
	public void reset() {
		// NOP
	}

}
