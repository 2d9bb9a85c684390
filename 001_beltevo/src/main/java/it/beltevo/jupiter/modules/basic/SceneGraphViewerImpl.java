/*
 * Mirrors the engine scene graph as a Swing JTree of spatial names, with a property editor below
 * it, and keeps both in step with scene graph events. Tree nodes hold spatial names as user
 * objects and are found by a breadth-first name search, so a duplicate name always resolves to the
 * first match. User actions in the tree (selection, right-click, drag-and-drop reparenting,
 * property edits) become requests to the scene graph module, whose events and callbacks then
 * change the tree on the AWT event queue. startModule must be called before createTree, because
 * createTree's queued tasks use the root and model that startModule's queued task builds.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.scene.Node;
import com.jme.scene.Spatial;

import it.beltevo.jupiter.comm.RejectSpatial;
import it.beltevo.jupiter.comm.ReparentSpatial;
import it.beltevo.jupiter.comm.SetElementProperties;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.SavableBuilderModule;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.SceneGraphViewer;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.common.scenegraphviewer.PropertyEditor;
import it.beltevo.jupiter.script.SavableProperties;
import it.beltevo.jupiter.spatials.SpatialInfo;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SceneGraphViewerImpl extends DefaultModule implements SceneGraphViewer
{
	/**
	 * Marker node type, so every node taken from the tree or model can be cast to TNode.
	 */
	private static final class TNode extends DefaultMutableTreeNode
	{
	}
	/**
	 * Its user object is "root"; drag, right-click reject and selection all skip it, and
	 * findNode("root") returns it.
	 */
	private TNode treeRoot;
	private DefaultTreeModel treeModel;
	private JTree tree;
	/**
	 * Set once by createPropertyEditorPanel while the UI is built.
	 */
	private PropertyEditor propertyEditor;

	/**
	 * All UI construction and listener registration run as one task on the event queue, so tree
	 * fields are null until that task has run.
	 */
	public void startModule()
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JPanel panel = new JPanel(new BorderLayout());
				treeRoot = new TNode();
				treeRoot.setUserObject("root");
				treeModel = new DefaultTreeModel(treeRoot);
				tree = new JTree(treeModel);
				tree.addTreeSelectionListener(new TreeSelectionListener()
				{
					public void valueChanged(TreeSelectionEvent e)
					{
						nodeTreeSelectionChanged(e);
					}
				});
				tree.addMouseListener(new MouseAdapter()
				{
					public void mousePressed(MouseEvent e)
					{
						handleTreeMousePressed(e);
					}
				});

				JPanel container = new JPanel(new GridLayout(1, 1));
				container.add(new JScrollPane(tree));
				container.setBorder(new TitledBorder("Scene Graph"));
				panel.add(container);

				// The tree container sits in the panel's BorderLayout centre and the editor in
				// SOUTH.
				createPropertyEditorPanel(panel);

				// Needs the tree created above, since drag and drop attach to it.
				installReparentSystem();

				panel.setName("Elements and Properties");
				getModule(MainWindowModule.class).popupComponent(panel,
						MainWindowModule.PopupComponentLocation.EAST_TABBED);
				// Registered last, so scene graph events never reach a tree that has not been
				// built yet.
				getModule(SceneGraphModule.class).addDataEventListener(
						new DataEventListener()
						{
							public void dataEventPerformed(DataEvent e)
							{
								sceneGraphEventPerformed(e);
							}
						});
			}
		});
	}

	/**
	 * Any non-root node can be dragged and dropped onto any node, root included; the drop only
	 * sends a ReparentSpatial request, and the tree node is moved only when the scene graph calls
	 * back.
	 */
	private void installReparentSystem()
	{
		final IDDataFlavor FLAVOR = new IDDataFlavor(this);
		DragSource ds = DragSource.getDefaultDragSource();
		ds.createDefaultDragGestureRecognizer(tree,
				DnDConstants.ACTION_REFERENCE, new DragGestureListener()
				{
					public void dragGestureRecognized(DragGestureEvent e)
					{
						TNode source = getNodeAt(e.getDragOrigin());
						if (source != null && source != treeRoot)
						{
							// The user object is the spatial's name, used as its id.
							String id = (String) source.getUserObject();
							e.startDrag(DragSource.DefaultMoveDrop,
									new IDTransferable(
											SceneGraphViewerImpl.this, id,
											FLAVOR));
						}
					}
				});
		new DropTarget(tree, new DropTargetAdapter()
		{
			public void drop(DropTargetDropEvent e)
			{
				if (e.isDataFlavorSupported(FLAVOR))
				{
					TNode dest = getNodeAt(e.getLocation());
					if (dest != null)
					{
						e.acceptDrop(DnDConstants.ACTION_MOVE);
						String id = Utils.getTransferData(String.class, e
								.getTransferable(), FLAVOR);
						String newParentId = (String) dest
								.getUserObject();
						ReparentSpatial request = new ReparentSpatial(
								SceneGraphViewerImpl.this, id, newParentId)
						{
							// The new parent's name comes from the scene graph Node passed back,
							// not from the drop target row.
							public void call(Node newParent)
							{
								reparentNode(id, newParent.getName());
								DebugPrinter.print(this, "TODO: generate undoable");
							}
						};
						getModule(SceneGraphModule.class)
								.reparentSpatial(request);
						// Completion is reported as soon as the request is handed over, whenever
						// the callback later runs.
						e.dropComplete(true);
					}
				}
			}
		});
	}

	/**
	 * Detaches the child and appends it as the last child of the new parent; if either name is not
	 * in the tree, findNode returns null and the model calls throw NullPointerException.
	 */
	private void reparentNode(String childId, String newParentId)
	{
		// FIXME check for cycles
		TNode child = findNode(childId);
		TNode oldParent = (TNode) child.getParent();
		TNode newParent = findNode(newParentId);
		treeModel.removeNodeFromParent(child);
		treeModel.insertNodeInto(child, newParent, newParent.getChildCount());
		// A moved leaf makes expandPath open the new parent, so the node stays visible.
		expandPath(child);
	}

	/**
	 * Returns null when the point lies on no row.
	 */
	private TNode getNodeAt(Point p)
	{
		TreePath path = tree.getPathForLocation(p.x, p.y);
		if (path != null)
		{
			return (TNode) path.getLastPathComponent();
		}
		else
		{
			return null;
		}
	}

	private void createPropertyEditorPanel(JPanel container)
	{
		PropertyEditor editor = PropertyEditor.newInstance();
		container.add(editor.getComponent(), BorderLayout.SOUTH);
		editor.getComponent()
				.setBorder(new TitledBorder("Element Properties"));
		editor.addDataEventListener(new DataEventListener()
		{
			public void dataEventPerformed(DataEvent e)
			{
				propertyEditorEventPerformed(e);
			}
		});
		setPropertyEditor(editor);
	}

	/**
	 * Only PROPERTY_CHANGE is handled; other editor events are ignored.
	 */
	private void propertyEditorEventPerformed(DataEvent e)
	{
		switch (e.get(PropertyEditor.Event.class))
		{
		case PROPERTY_CHANGE:
			propertyEditorChangeEventPerformed(e);
			break;
		}
	}

	/**
	 * The target id is the current tree selection, not something carried in the event, so edits go
	 * to whatever node is selected when the event fires.
	 */
	private void propertyEditorChangeEventPerformed(DataEvent e)
	{
		SavableProperties properties = e.get(SavableProperties.class);
		DebugPrinter.print(this, "Property changed");
		String id = getSelectionId();
		if (id == null)
		{
			DebugPrinter.stackPrint("Selection is null. Property event shouldn't be fired in this state!");
		}
		else
		{
			SetElementProperties request = new SetElementProperties(this, id, properties);
			getModule(SceneGraphModule.class).setElementProperties(request);
		}
	}

	private void setPropertyEditor(PropertyEditor p)
	{
		this.propertyEditor = p;
	}

	private PropertyEditor getPropertyEditor()
	{
		return propertyEditor;
	}

	/**
	 * Clearing, adding and reloading are queued in that order and the event queue runs them first
	 * in, first out. addNode changes nodes without model notifications, so the final reload is
	 * what makes the JTree show them. Top-level spatials find their parent by name, so they land
	 * under treeRoot only when sceneGraphRoot is named "root".
	 */
	public void createTree(Node sceneGraphRoot)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				treeRoot.removeAllChildren();
			}
		});
		for (Spatial s : getChildren(sceneGraphRoot))
		{
			addNode(s);
		}
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				treeModel.reload();
			}
		});
	}

	/**
	 * Empty for anything that is not a Node or for a Node whose child count is zero.
	 */
	private Collection<Spatial> getChildren(Spatial s)
	{
		Collection<Spatial> children = Collections.emptyList();
		if (s instanceof Node)
		{
			Node n = (Node) s;
			if (n.getQuantity() != 0)
			{
				children = n.getChildren();
			}
		}
		return children;
	}

	/**
	 * Names are read on the calling thread before queuing. Recursion is depth-first and the tasks
	 * are queued in the same preorder, so a parent's node always exists before its children look
	 * it up.
	 */
	private void addNode(final Spatial s)
	{
		final String name = s.getName();
		final String parentName = s.getParent().getName();
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				TNode parent = findNode(parentName);
				TNode child = new TNode();
				child.setUserObject(name);
				parent.add(child);
			}
		});
		for (Spatial child : getChildren(s))
		{
			addNode(child);
		}
	}

	/**
	 * Acts on the current selection, not the row under the pointer; once the reject succeeds, the
	 * builder module is activated.
	 */
	private void handleTreeMousePressed(MouseEvent e)
	{
		if (SwingUtilities.isRightMouseButton(e))
		{
			TNode selectedNode = getSelectedNode();
			if (selectedNode != null && selectedNode != treeRoot)
			{
				String elementId = (String) selectedNode.getUserObject();
				getModule(SceneGraphModule.class).rejectElement(
						new RejectSpatial(this, elementId)
						{
							public void call()
							{
								getModule(SavableBuilderModule.class).activate();
							}
						});
			}
		}
	}

	/**
	 * The lead path is null when the selection is cleared, and selecting the root sends no
	 * request.
	 */
	private void nodeTreeSelectionChanged(TreeSelectionEvent e)
	{
		TreePath selection = e.getNewLeadSelectionPath();
		if (selection != null)
		{
			TNode node = (TNode) selection.getLastPathComponent();
			if (node != treeRoot)
			{
				changeSceneGraphSelection(node);
			}
		}
	}

	/**
	 * The callback does nothing; the tree and editor react to the SPATIAL_SELECT event the module
	 * later fires.
	 */
	private void changeSceneGraphSelection(TNode node)
	{
		String spatialId = (String) node.getUserObject();
		Callback call = new Callback(this)
		{
			public void call()
			{
			}
		};
		call.set("name", spatialId);
		DebugPrinter.print(this, "Firing selection request");
		getModule(SceneGraphModule.class).selectElement(call);
	}

	/**
	 * Event types not listed here are ignored.
	 */
	private void sceneGraphEventPerformed(DataEvent e)
	{
		switch (e.get(SceneGraphModule.Event.class))
		{
		case SPATIAL_ADD:
			sceneGraphSpatialAdd(e);
			break;
		case SPATIAL_REMOVE:
			sceneGraphSpatialRemove(e);
			break;
		case SPATIAL_SELECT:
			sceneGraphSpatialSelect(e);
			break;
		case SPATIAL_REJECT:
			sceneGraphSpatialReject(e);
			break;
		}
	}

	/**
	 * Clears the tree selection and empties the property editor.
	 */
	private void sceneGraphSpatialReject(DataEvent e)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				tree.clearSelection();
				getPropertyEditor().removeAll();
			}
		});
	}

	/**
	 * Only spatials that carry spatial info are selected, expanded to and loaded into the editor.
	 */
	private void sceneGraphSpatialSelect(DataEvent e)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				Spatial s = e.get(Spatial.class);
				if (Utils.getSpatialInfo(s) != null)
				{
					String name = s.getName();
					TNode node = findNode(name);
					TreeNode[] pathComponents = treeModel.getPathToRoot(node);
					TreePath path = new TreePath(pathComponents);
					if (path != null)
					{
						tree.setSelectionPath(path);
						expandPath(node);
						getPropertyEditor().readPropertiesFromSpatial(s);
					}
				}
			}
		});
	}

	/**
	 * The type is checked on the calling thread; terrain pages and terrain pass nodes are dropped
	 * along with their whole subtree.
	 */
	private void sceneGraphSpatialAdd(DataEvent e)
	{
		Spatial s = e.get(Spatial.class);
		SpatialInfo info = Utils.getSpatialInfo(s);
		String type = info.getString("type");
		DebugPrinter.print(this, "Adding " + type);
		if ("terrainpage".equals(type) || "terrainpassnode".equals(type))
		{
			DebugPrinter.print(this, "Addition of " + type + " rejected by scene graph viewer.");
			return;
		}
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				Spatial s = e.get(Spatial.class);
				Node n = e.get(Node.class);
				insertSpatial(n, s);
			}
		});
	}

	private void sceneGraphSpatialRemove(DataEvent e)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				Spatial s = e.get(Spatial.class);
				Node n = e.get(Node.class);
				removeSpatial(n, s);
			}
		});
	}

	/**
	 * Inserts through the model, so the JTree is notified at once, unlike addNode. It recurses
	 * only into Node children that carry spatial info, and stops at type "tree": a "tree" Node
	 * with 3 children shows as one row with no child rows.
	 */
	private void insertSpatial(Node parent, Spatial child)
	{
		TNode parentNode = findNode(parent.getName());
		TNode childNode = new TNode();
		childNode.setUserObject(child.getName());
		treeModel.insertNodeInto(childNode, parentNode, parentNode.getChildCount());
		expandPath(childNode);
		SpatialInfo info = Utils.getSpatialInfo(child);
		if (child instanceof Node && info != null)
		{
			String type = info.getString("type");
			if ("tree".equals(type))
			{
				return;
			}
			Node n = (Node) child;
			if (n.getQuantity() != 0)
			{
				for (int i = 0; i < n.getQuantity(); i++)
					insertSpatial(n, n.getChild(i));
			}
		}
	}

	/**
	 * Removing the node also removes its whole subtree from the model.
	 */
	private void removeSpatial(Node parent, Spatial child)
	{
		TNode childNode = findNode(child.getName());
		treeModel.removeNodeFromParent(childNode);
	}

	/**
	 * Returns null when nothing is selected.
	 */
	private TNode getSelectedNode()
	{
		TreePath selection = tree.getSelectionPath();
		TNode result;
		if (selection != null)
		{
			result = (TNode) selection.getLastPathComponent();
		}
		else
		{
			result = null;
		}
		return result;
	}

	private String getSelectionId()
	{
		TNode selection = getSelectedNode();
		return (selection == null) ? null : (String) selection.getUserObject();
	}

	/**
	 * The root is never expanded explicitly. A leaf is replaced by its parent, because expanding a
	 * leaf path shows nothing new: for a leaf C under A, the path root, A is expanded, making C
	 * visible.
	 */
	private void expandPath(TNode target)
	{
		if (target == treeRoot)
		{
			return;
		}
		if (target.isLeaf())
		{
			target = (TNode) target.getParent();
		}
		TreeNode[] pathComponents = treeModel.getPathToRoot(target);
		TreePath path = new TreePath(pathComponents);
		tree.expandPath(path);
	}

	/**
	 * Breadth-first search using the list as a queue and comparing each node's toString, which is
	 * its user object string, with the name. With root children A and B, and C under A, it visits
	 * root, A, B, C. It returns the first match, or null, and scans the whole tree on each lookup;
	 * 100 is only an initial capacity.
	 */
	private TNode findNode(String name)
	{
		ArrayList<TNode> nodes = new ArrayList<TNode>(100);
		nodes.add(treeRoot);
		for (int i = 0; i < nodes.size(); i++)
		{
			TNode node = nodes.get(i);
			String nodeName = node.toString();
			if (nodeName.equals(name))
			{
				return node;
			}
			nodes.addAll(getChildren(node));
		}
		return null;
	}

	/**
	 * Copies a node's children into a new list; a leaf gets the shared empty list, which the
	 * search only reads.
	 */
	private List<TNode> getChildren(TNode parent)
	{
		if (parent.getChildCount() == 0)
		{
			return Collections.emptyList();
		}
		ArrayList<TNode> children = new ArrayList<TNode>(parent.getChildCount());
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			children.add((TNode) parent.getChildAt(i));
		}
		return children;
	}
}
