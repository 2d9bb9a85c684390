/*
 * Keeps a Swing properties panel in step with one selected box in the scene graph, and turns edits
 * made in that panel into scene-graph requests. startModule subscribes to scene-graph events and
 * builds the editors on the event thread. Selection, transform and render-state events then reach
 * activate or activateNoPopup, which store the box name and load the box's values into the
 * editors. Editor changes go back through transformChanged, renderStateEditorDataEventPerformed
 * and fxSettingsEditorDataEventPerformed, each naming its target by the stored box name. The panel
 * can also be dragged out as a link to that box.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.math.FastMath;
import com.jme.math.Vector3f;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Box;

import it.beltevo.jupiter.comm.SetFXSettings;
import it.beltevo.jupiter.comm.SetShadowingAttributes;
import it.beltevo.jupiter.datawrappers.FXSettings;
import it.beltevo.jupiter.datawrappers.renderstates.RenderStateDataWrapper;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.ds.SynchronizedWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.BoxControllerModule;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.RenderStateFactory;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.UndoRedoModule;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.scenegraphmodule.RebuildRenderStateRequest;
import it.beltevo.jupiter.modules.basic.spatialcontroller.SpatialInfoTransferable;
import it.beltevo.jupiter.spatials.SpatialInfo;
import it.beltevo.jupiter.uicomponents.FXSettingsEditor;
import it.beltevo.jupiter.uicomponents.LabeledBorder;
import it.beltevo.jupiter.uicomponents.RenderStateEditor;
import it.beltevo.jupiter.uicomponents.TransformEditor;
import it.beltevo.jupiter.uicomponents.Vector3fEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.util.Collection;

import javax.swing.JPanel;

public class BoxControllerModuleImpl extends DefaultModule
		implements BoxControllerModule{

	/**
	 * Name of the box shown in the editors. activateNoPopup writes it on the event thread;
	 * scene-graph listeners read it before they queue any work.
	 */
	private volatile String controlledBoxName;

	/**
	 * Root panel, built inside the task queued by startModule. It is null until that task runs, so
	 * activate's queued task depends on being queued after it.
	 */
	private JPanel component;

	private TransformEditor transformEditor;

	private Vector3fEditor extentEditor;

	private RenderStateEditor renderStateEditor;

	private FXSettingsEditor fxSettingsEditor;

	@Override
	public void startModule() {
		// Scene-graph handlers do their editor work through invokeLater, so that work runs on the
		// same event thread as the editor-building task queued below.
		getModule(SceneGraphModule.class)
				.addDataEventListener(new DataEventListener() {
					@Override
					public void dataEventPerformed(DataEvent e) {
						handleSceneGraphEvent(e);
					}
				});

		// All Swing construction happens on the event dispatch thread, and the editor fields are
		// assigned only inside this task.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				fxSettingsEditor = FXSettingsEditor.newInstance();
				fxSettingsEditor
						.addDataEventListener(new DataEventListener() {
							@Override
							public void dataEventPerformed(
									DataEvent e) {
								fxSettingsEditorDataEventPerformed(
										e);
							}
						});
				extentEditor = new Vector3fEditor(0.5f, 0f, null, 0.5f,
						true);
				extentEditor.getComponent().setBorder(
						LabeledBorder.newInstance("Extent", 8));

				transformEditor = TransformEditor.newInstance();

				renderStateEditor = RenderStateEditor.newInstance(
						getModule(ImageArchiveModule.class),
						getModule(RenderStateFactory.class));

				// One listener is shared by the extent and transform editors, so a change in
				// either one resends the full transform and extent through transformChanged.
				DataEventListener eventListener = new DataEventListener() {
					@Override
					public void dataEventPerformed(DataEvent e) {
						transformChanged();
					}
				};

				extentEditor.addDataEventListener(eventListener);
				transformEditor.addDataEventListener(eventListener);
				renderStateEditor
						.addDataEventListener(new DataEventListener() {
							@Override
							public void dataEventPerformed(
									DataEvent e) {
								renderStateEditorDataEventPerformed(
										e);
							}
						});

				JPanel dragLabelContainer = new JPanel(
						new FlowLayout(FlowLayout.LEFT));

				dragLabelContainer.add(Utils.newDragHint(
						"You can drag this box to the "
								+ "<font color=red>Model Archive</font>",
						Color.yellow, 2));
				// Nested BorderLayouts put the drag hint, transform and extent editors on top, the
				// FX settings below them, and the render-state editor in the remaining space.
				JPanel topContainer = new JPanel(new BorderLayout());
				topContainer.add(dragLabelContainer, BorderLayout.NORTH);
				topContainer.add(transformEditor.getComponent(), BorderLayout.CENTER);
				topContainer.add(extentEditor.getComponent(), BorderLayout.SOUTH);

				JPanel middleContainer = new JPanel(new BorderLayout());
				middleContainer.add(topContainer, BorderLayout.NORTH);
				middleContainer.add(fxSettingsEditor.getComponent(),
						BorderLayout.CENTER);

				JPanel mainPanel = new JPanel(new BorderLayout());
				mainPanel.add(middleContainer, BorderLayout.NORTH);
				mainPanel.add(renderStateEditor.getComponent(),
						BorderLayout.CENTER);

				component = mainPanel;
				component.setName("Box Properties");

				// Register box as a drag source.
				final DragSource ds = DragSource.getDefaultDragSource();
				// The whole panel is the drag source. A recognized gesture offers a link to the
				// controlled box, not a copy of it.
				ds.createDefaultDragGestureRecognizer(component,
						DnDConstants.ACTION_LINK, new DragGestureListener() {
							public void dragGestureRecognized(DragGestureEvent e) {
								dragBoxFromUI(e);
							}
						});
			}
		});
	}

	/**
	 * Wraps the current box name in a transferable for the drop target. Before any box has been
	 * activated, that name is still null.
	 */
	private void dragBoxFromUI(DragGestureEvent e) {
		SpatialInfoTransferable t = SpatialInfoTransferable
				.newInstance(this.getControlledBoxName());
		e.startDrag(DragSource.DefaultLinkDrop, t);
	}

	private void setControlledBoxName(String s) {
		this.controlledBoxName = s;
	}

	private String getControlledBoxName() {
		return this.controlledBoxName;
	}

	private TransformEditor getTransformEditor() {
		return transformEditor;
	}

	private Vector3fEditor getExtentEditor() {
		return extentEditor;
	}

	private void setOccluderState(boolean b) {
		SetShadowingAttributes request = new SetShadowingAttributes(this,
				this.getControlledBoxName(), b);
		getModule(SceneGraphModule.class).setSpatialShadowingAttributes(
				request);
	}

	/**
	 * Reads every editor value and sends them all in one callback, so a change to any single field
	 * resends translation, rotation, scale and extent together. The callback's call() passes
	 * itself to the undo module's generateSpatialTransformUndoable.
	 */
	private void transformChanged() {
		Vector3f newT = getTransformEditor().getTranslation();
		Vector3f newS = getTransformEditor().getScale();
		// The editor shows rotation in degrees and the scene graph receives radians; for example,
		// 90 degrees becomes about 1.5708.
		Vector3f newR = getTransformEditor().getRotation().multLocal(
				FastMath.DEG_TO_RAD);
		Vector3f newExtent = getExtentEditor().get();
		Callback undoCallback = new Callback(this) {
			@Override
			public void call() {
				getModule(UndoRedoModule.class)
						.generateSpatialTransformUndoable(this);
			}
		};
		// The box is identified by its stored name, not by a reference to the Box object.
		undoCallback.set("name", getControlledBoxName());
		undoCallback.set("translation", newT);
		undoCallback.set("rotation", newR);
		undoCallback.set("scale", newS);
		undoCallback.set("extent", newExtent);
		getModule(SceneGraphModule.class).transformElement(undoCallback);
	}

	/**
	 * The render-state editor sends two event kinds. A single state change carries one
	 * RenderStateDataWrapper and uses a callback that requests a render-state undoable. A rebuild
	 * carries a collection of wrappers and is sent as a RebuildRenderStateRequest. Other event
	 * kinds are ignored.
	 */
	private void renderStateEditorDataEventPerformed(DataEvent event) {
		RenderStateEditor.Event eventType =
				event.get(RenderStateEditor.Event.class);
		if (eventType == RenderStateEditor.Event.RENDER_STATE_CHANGE) {
			RenderStateDataWrapper newState =
					event.get(RenderStateDataWrapper.class);
			Callback undoCallback = new Callback(this) {
				@Override
				public void call() {
					getModule(UndoRedoModule.class)
							.generateRenderStateUndoable(this);
				}
			};
			undoCallback.set("name", getControlledBoxName());
			undoCallback.set("renderStateData", newState);
			undoCallback.set("renderStateType",
					newState.getTargetStateType());
			getModule(SceneGraphModule.class).setElementRenderState(
					undoCallback);
		} else if (eventType == RenderStateEditor.Event.RENDER_STATE_REBUILD) {
			// The event stores the collection under the raw Collection key, so the element type
			// cannot be checked here; the cast assumes the elements are RenderStateDataWrapper.
			@SuppressWarnings("unchecked")
			Collection<RenderStateDataWrapper> data = Collection.class
					.cast(event.get(Collection.class));
			String id = this.getControlledBoxName();
			RebuildRenderStateRequest request =
					new RebuildRenderStateRequest(this, data, id) {
						@Override
						public void call() {
							DebugPrinter
									.print("BoxControllerModule",
											" TODO: generate undoable.");
						}
					};
			getModule(SceneGraphModule.class).setElementRenderState(
					request);
		}
	}

	/**
	 * Builds a SetFXSettings request for the current box from the FXSettings carried by the editor
	 * event, and hands it to the scene graph.
	 */
	private void fxSettingsEditorDataEventPerformed(DataEvent event) {
		final FXSettings settings =
				event.get(FXSettings.class);
		SetFXSettings callback =
				new SetFXSettings(this, this.getControlledBoxName(),
						settings) {
					@Override
					public void call() {
						DebugPrinter.print(this, "TODO: generate undoable");
					}
				};
		getModule(SceneGraphModule.class).setSpatialSettings(callback);
	}

	/**
	 * Routes scene-graph events by their SceneGraphModule.Event value. Kinds other than the three
	 * listed here are ignored.
	 */
	private void handleSceneGraphEvent(DataEvent e) {
		switch (e.get(SceneGraphModule.Event.class)) {
		case SPATIAL_SELECT:
			this.handleSpatialSelection(e);
			break;
		case RENDER_STATE_UPDATE:
			this.handleRenderStateUpdate(e);
			break;
		case TRANSFORM_UPDATE:
			this.handleTransformUpdate(e);
			break;
		}
	}

	/**
	 * Accepts an update only when it concerns the box being edited and was not sent by this
	 * module, so this module's own transform requests are not loaded back into its editors.
	 */
	private void handleTransformUpdate(final DataEvent e) {
		boolean ownerOfSourceSpatial = e.get("uid").equals(
				this.getControlledBoxName());
		// This is an identity comparison: the sender stored in the event must be this exact module
		// instance.
		boolean notSourceOfUpdateRequest = e.get("requestsender") != this;
		boolean acceptEvent = ownerOfSourceSpatial
				&& notSourceOfUpdateRequest;
		if (acceptEvent) {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateTransformControls(e);
				}
			});
		}
	}

	/**
	 * Reloads the transform and extent editors, and the FX settings that activateNoPopup always
	 * refreshes. The render-state editor keeps its contents.
	 */
	private void updateTransformControls(final DataEvent e) {
		activateNoPopup((Box) e.get("spatial"), true, false);
	}

	/**
	 * Applies the same owner and sender filter as handleTransformUpdate, here to render-state
	 * updates.
	 */
	private void handleRenderStateUpdate(final DataEvent e) {
		boolean ownerOfSourceSpatial = e.get("uid").equals(
				this.getControlledBoxName());
		boolean notSourceOfUpdate = e.get("requestsender") != this;
		boolean acceptEvent = ownerOfSourceSpatial
				&& notSourceOfUpdate;
		if (acceptEvent) {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateRenderStateControls(e);
				}
			});
		}
	}

	/**
	 * Reloads only the render-state editor, plus the FX settings that activateNoPopup always
	 * refreshes.
	 */
	private void updateRenderStateControls(final DataEvent event) {
		activateNoPopup((Box) event.get("spatial"), false, true);
	}

	/**
	 * Runs entirely on the event thread. A spatial with no info object, or whose info type is not
	 * "box", is ignored, and the editors stay on the previous box.
	 */
	private void handleSpatialSelection(final DataEvent event) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				Spatial s = event.get(Spatial.class);
				SpatialInfo info = (SpatialInfo) s.getUserData("info");
				if (info != null) {
					if (info.getString("type").equals("box")) {
						BoxControllerModuleImpl.this.activate((Box) s);
					}
				}
			}
		});
	}

	/**
	 * Loads box b into the editors without popping up the panel. The box name and FX settings are
	 * updated on every call; the two flags decide whether the transform/extent editors and the
	 * render-state editor are also refreshed. It must run on the event thread after startModule's
	 * task has built the editors.
	 */
	private void activateNoPopup(Box b, boolean updateTransformControls,
			boolean updateRenderStateControls) {
		this.setControlledBoxName(b.getName());
		SpatialInfo info = (SpatialInfo) b.getUserData("info");
		FXSettings settings = FXSettings.newInstance(info);
		fxSettingsEditor.set(settings);
		if (updateTransformControls) {
			Vector3f translation = b.getLocalTranslation();
			Vector3f scaling = b.getLocalScale();
			// Extent comes from the box's half-size fields, the same values that transformChanged
			// sends back under "extent".
			Vector3f extent =
					new Vector3f(b.xExtent, b.yExtent, b.zExtent);
			float[] angles = new float[3];
			// The rotation quaternion is turned into three angles in radians, which are then
			// converted to degrees for the editor; for example, a quarter turn of about 1.5708 rad
			// shows as 90.
			b.getLocalRotation().toAngles(angles);
			angles[0] *= FastMath.RAD_TO_DEG;
			angles[1] *= FastMath.RAD_TO_DEG;
			angles[2] *= FastMath.RAD_TO_DEG;
			this.getTransformEditor().setRotation(
					new Vector3f(angles[0], angles[1], angles[2]));
			this.getTransformEditor().setTranslation(translation);
			this.getTransformEditor().setScale(scaling);
			this.getExtentEditor().set(extent);
		}
		if (updateRenderStateControls) {
			renderStateEditor.set(b);
		}
	}

	@Override
	public void activate(final Box value) {
		final SynchronizedWrapper<Box> swap =
				SynchronizedWrapper.newInstance(value);
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				Box box = swap.get();
				activateNoPopup(box, true, true);
				if (!component.isDisplayable()) {
					getModule(MainWindowModule.class).popupComponent(
							component,
							MainWindowModule.PopupComponentLocation.EAST);
				}
			}
		});
	}
}
