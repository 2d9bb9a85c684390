/*
 * A Swing module that browses and edits an archive of GLSL shaders kept in DatabaseModule.
 * startModule builds the view on the event thread: a tree of shader groups beside a panel of
 * shader tokens. It then loads the stored groups and selects the root, and that selection fills
 * the panel. Selecting a group reloads its non-trashed shaders. Dropping .vert or .frag files on
 * the panel or tree reads them into a new or existing shader record, and dragging a token exports
 * its data as a link. Groups, shaders and the uid generator share one archive keyed by uid, and
 * removal only marks records trashed.
 */
package it.beltevo.jupiter.modules.basic;

import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.ds.VFunction1;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.DatabaseModule;
import it.beltevo.jupiter.modules.GLSLShaderArchive;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.basic.common.TableLayout;
import it.beltevo.jupiter.modules.basic.common.UIDGenerator;
import it.beltevo.jupiter.modules.basic.common.URIListDataFlavor;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderData;
import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderDataToken;
import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderDataTransferable;
import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderGroup;
import it.beltevo.jupiter.uicomponents.LabeledBorder;
import it.beltevo.jupiter.uicomponents.PopupInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class GLSLShaderArchiveImpl extends DefaultModule implements
		GLSLShaderArchive {

	/**
	 * Archive name passed to every store, load and foreach call here, so group, shader and
	 * uid-generator records all share one namespace and are told apart by their class.
	 */
	private static final String GLSLHADER_ARCHIVE_NAME = "glslshaders";
	/**
	 * Key of the UIDGenerator record inside the same archive; generateUid reads and rewrites it on
	 * every call.
	 */
	private static final String UID_GENERATOR_ID = "glslshadersuidgenerator";

	/**
	 * Shared context-menu state: displayMouseEventPerformed records the right-clicked token and
	 * point, and the Rename and Trash actions read them afterwards.
	 */
	private final TokenPopupData TOKEN_POPUP_DATA = new TokenPopupData();

	private JPanel component;
	private JTree tree;
	private DefaultTreeModel model;
	private DefaultMutableTreeNode root;
	/**
	 * Built in memory by startModule with uid "Default" and not stored by this class; stored
	 * groups and shaders whose parent or group uid is "Default" belong to it.
	 */
	private GLSLShaderGroup rootGroup;
	/**
	 * Created once in startModule and reused for every press of New Group; its callback forwards
	 * the typed text to popupInputEventPerformed.
	 */
	private PopupInput popupInput;
	private JPanel display;
	private JButton createGroup;
	private JButton removeGroup;

	private JPopupMenu displayPopup;

	/**
	 * Asks for a new name at the point of the last right-click. A non-empty answer relabels the
	 * target's data, stores it and hands it back to the token, while null or empty input changes
	 * nothing.
	 */
	private void renameItemActionPerformed() {
		PopupInput pi = PopupInput.newInstance("New name", new Callback(this) {
			public void call() {
				String name = (String) get("input");
				if (name != null && name.length() > 0) {
					GLSLShaderDataToken target = TOKEN_POPUP_DATA.getTarget();
					GLSLShaderData shaderData = target.getShaderData();
					shaderData.setLabel(name);
					storeGLSLShaderData(shaderData);
					target.setShaderData(shaderData);
				}
			}
		});
		pi.popup(TOKEN_POPUP_DATA.getTarget(), TOKEN_POPUP_DATA
				.getPopupLocation());
	}

	/**
	 * All widget construction is deferred to the event dispatch thread with invokeLater, so this
	 * returns before the fields below are set.
	 */
	@Override
	public void startModule() {

		EventQueue.invokeLater(new Runnable() {

			public void run() {

				displayPopup = new JPopupMenu();
				displayPopup.add(new AbstractAction("Rename") {
					public void actionPerformed(ActionEvent e) {
						renameItemActionPerformed();
					}
				});
				displayPopup.addSeparator();
				displayPopup.add(new AbstractAction("Trash") {
					public void actionPerformed(ActionEvent e) {
						trashItemActionPerformed();
					}
				});

				createGroup = new JButton("New Group");
				removeGroup = new JButton("Remove");

				popupInput = PopupInput.newInstance("New Group name",
						new Callback(GLSLShaderArchiveImpl.this) {
							public void call() {
								popupInputEventPerformed((String) get("input"));
							}
						});

				rootGroup = new GLSLShaderGroup();
				rootGroup.setLabel("Default");
				rootGroup.setUid("Default");

				JPanel groupButtons = new JPanel(new FlowLayout(
						FlowLayout.LEFT));

				createGroup.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						createGroupActionPerformed(e);
					}
				});

				removeGroup.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						removeGroupActionPerformed();
					}
				});

				groupButtons.add(createGroup);
				groupButtons.add(removeGroup);
				// Starts disabled; treeSelectionEventPerformed enables it only while a non-root
				// group is selected, which guarantees the removed node has a parent.
				removeGroup.setEnabled(false);

				display = new JPanel(TableLayout.newInstance());
				JScrollPane displayScroller = new JScrollPane(display);
				JPanel displayContainer = new JPanel(new BorderLayout());
				displayContainer.add(displayScroller);

				root = new DefaultMutableTreeNode(rootGroup);
				model = new DefaultTreeModel(root);
				tree = new JTree(model);

				tree.setExpandsSelectedPaths(true);
				JScrollPane treeScroller = new JScrollPane(tree);
				treeScroller.setColumnHeaderView(Utils
						.newDropHint(
								"You can drop a GLSL shader <font color=red>File</font> in this tree",
								Color.YELLOW, 2));

				JComponent dropHint = Utils
						.newDropHint(
								"You can drop GLSL shader <font color=red>Files</font> in this panel",
								Color.yellow, 2);
				JComponent dragHint = Utils
						.newDragHint(
								"You can drag one of this shaders in the <font color=red>GLSL Shader State Box</font>",
								Color.yellow, 2);

				JPanel dndHints = new JPanel(new FlowLayout(FlowLayout.LEFT));
				dndHints.add(dragHint);
				dndHints.add(dropHint);
				displayScroller.setColumnHeaderView(dndHints);

				JPanel treeContainer = new JPanel(new BorderLayout());
				treeContainer.setBorder(new TitledBorder("Shader Groups"));
				treeContainer.add(treeScroller, BorderLayout.CENTER);
				treeContainer.add(groupButtons, BorderLayout.NORTH);

				tree.addTreeSelectionListener(new TreeSelectionListener() {
					public void valueChanged(TreeSelectionEvent e) {
						treeSelectionEventPerformed(e);
					}
				});

				// Panel drops keep their drop point so files can land on an existing token, while
				// tree drops use the group under the cursor instead.
				new DropTarget(display, new DropTargetAdapter() {
					public void drop(DropTargetDropEvent dtde) {
						displayDropEventPerformed(dtde);
					}
				});

				new DropTarget(tree, new DropTargetAdapter() {
					public void drop(DropTargetDropEvent dtde) {
						treeDropEventPerformed(dtde);
					}
				});

				// Drags start only from the panel and only as links; displayDragEventPerformed
				// decides whether a token is under the gesture.
				DragSource.getDefaultDragSource()
						.createDefaultDragGestureRecognizer(display,
								DnDConstants.ACTION_LINK,
								new DragGestureListener() {
									public void dragGestureRecognized(
											DragGestureEvent dge) {
										displayDragEventPerformed(dge);
									}
								});

				displayContainer.setBorder(LabeledBorder.newInstance(
						"Archived Shaders", 10));
				display.addMouseListener(new MouseAdapter() {
					public void mousePressed(MouseEvent e) {
						displayMouseEventPerformed(e);
					};
				});

				JSplitPane splitter = new JSplitPane(
						JSplitPane.HORIZONTAL_SPLIT, treeContainer,
						displayContainer);

				component = new JPanel(new BorderLayout());
				component.add(splitter);
				component.setName("GLSL Shaders Archive");

				// Groups are loaded before the root is selected because the selection fires
				// treeSelectionEventPerformed, which fills the panel with the root group's
				// shaders.
				loadArchiveGroups();
				tree.setSelectionPath(new TreePath(root));
				getModule(MainWindowModule.class).popupComponent(component,
						MainWindowModule.PopupComponentLocation.CENTER);
			}
		});
	}

	/**
	 * Shader files dropped on a group become new shaders of that group, which is selected first.
	 */
	private void treeDropEventPerformed(DropTargetDropEvent e) {
		TreePath path = tree.getPathForLocation(e.getLocation().x, e.getLocation().y);
		// Since && binds tighter than ||, the drop is rejected when no node is under the cursor or
		// when neither a file list nor a URI list is offered.
		if (path == null || !e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
				&& !e.isDataFlavorSupported(URIListDataFlavor.INSTANCE)) {
			e.rejectDrop();
			return;
		}
		e.acceptDrop(DnDConstants.ACTION_LINK);
		// Selecting first matters because new shaders are created in getCurrentGroup, so files
		// land in the group they were dropped on.
		selectNode((DefaultMutableTreeNode) path.getLastPathComponent());
		// A point outside the panel is over no token, so each file makes a new shader.
		handleDisplayFileDrop(Utils.uriListToJavaFileList(e.getTransferable()), new Point(-1, -1));
		e.dropComplete(true);
	}

	/**
	 * Soft delete: the selected group and its subgroups are stored trashed, so loading skips
	 * them. The parent group is selected.
	 */
	private void removeGroupActionPerformed() {
		DefaultMutableTreeNode node = findTreeNode(getCurrentGroup());
		// The breadth-first enumeration yields the node itself and then every descendant, so the
		// whole subtree is stored with the trashed flag.
		for (Enumeration<?> e = node.breadthFirstEnumeration(); e.hasMoreElements();) {
			GLSLShaderGroup group = (GLSLShaderGroup) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			group.setTrashed(true);
			getModule(DatabaseModule.class).store(GLSLHADER_ARCHIVE_NAME, group, group.getUid());
		}
		// The parent is selected while the node is still in the model, so its path is valid; the
		// selection then shows the parent's shaders.
		selectNode((DefaultMutableTreeNode) node.getParent());
		model.removeNodeFromParent(node);
	}

	/**
	 * Soft-deletes the right-clicked shader: it is stored trashed so loadShaderData skips it, and
	 * its token is removed from the panel directly rather than reloading the group. With no target
	 * it only logs.
	 */
	private void trashItemActionPerformed() {
		GLSLShaderDataToken target = TOKEN_POPUP_DATA.getTarget();
		if (target != null) {
			GLSLShaderData shaderData = target.getShaderData();
			shaderData.setTrashed(true);
			storeGLSLShaderData(shaderData);
			display.remove(target);
			display.revalidate();
			display.repaint();
		} else {
			DebugPrinter.print(this, "GLSLShaderDataToken is null");
		}
	}

	/**
	 * Over empty space getComponentAt returns the panel itself, so only right presses on a token
	 * open the menu. The point is converted to token coordinates because the menu is shown relative to
	 * the token. It is kept so the rename input appears at the same place.
	 */
	private void displayMouseEventPerformed(MouseEvent e) {
		Component target = display.getComponentAt(e.getPoint());
		if (target instanceof GLSLShaderDataToken && SwingUtilities.isRightMouseButton(e)) {
			TOKEN_POPUP_DATA.setTarget((GLSLShaderDataToken) target);
			Point p = SwingUtilities.convertPoint(display, e.getPoint(), target);
			TOKEN_POPUP_DATA.setPopupLocation(p);
			displayPopup.show(target, p.x, p.y);
		}
	}

	/**
	 * Uses the gesture origin in panel coordinates; a gesture over empty space starts no drag, and
	 * a token gesture exports that token's current shader data.
	 */
	private void displayDragEventPerformed(DragGestureEvent e) {
		Point location = e.getDragOrigin();
		Component dragComponent = display.getComponentAt(location);
		if (dragComponent instanceof GLSLShaderDataToken) {
			GLSLShaderData data = ((GLSLShaderDataToken) dragComponent)
					.getShaderData();
			e.startDrag(DragSource.DefaultLinkDrop, GLSLShaderDataTransferable
					.newInstance(data));
		}
	}

	/**
	 * Dispatches each file by lower-cased extension, so "A.VERT" counts as vertex; other files are
	 * ignored. Every file uses the same point, so dropping x.vert and x.frag together onto one
	 * token fills both programs of that shader, whereas off any token each file asks for a name
	 * and becomes its own shader. Any failure is rethrown unchecked.
	 */
	private void handleDisplayFileDrop(Transferable t, Point dropLocation) {
		try {
			Collection<?> files = Collection.class.cast(t
					.getTransferData(DataFlavor.javaFileListFlavor));
			for (Object o : files) {
				File file = (File) o;
				String name = file.getName().toLowerCase();
				if (name.endsWith(".vert")) {
					dropVertexProgram(file, dropLocation);
				} else if (name.endsWith(".frag")) {
					dropFragmentProgram(file, dropLocation);
				}
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Uses the token under the point, or creates one: it asks for a name, stores a new record in
	 * the current group and appends the token to the panel. A point outside the panel, such as
	 * (-1, -1), is over no component, so it creates one.
	 */
	private void dropFragmentProgram(File file, Point dropLocation) {
		Component dropComponent = display.getComponentAt(dropLocation);
		GLSLShaderDataToken target;
		if (dropComponent instanceof GLSLShaderDataToken) {
			target = (GLSLShaderDataToken) dropComponent;
		} else {
			String name = file.getName();
			name = name.substring(0, name.lastIndexOf('.'));
			target = createNewGLSLShaderDataToken();
			display.add(target);
			display.revalidate();
		}
		// The new record was already stored on creation; it is stored again under the same uid
		// after the program is set.
		GLSLShaderData data = target.getShaderData();
		try {
			String program = Utils.readFully(file.toURI().toURL());
			data.setFragmentProgram(program);
			storeGLSLShaderData(data);
			target.setShaderData(data);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Same flow as dropFragmentProgram but fills the vertex program, so a single token can carry
	 * one of each.
	 */
	private void dropVertexProgram(File file, Point dropLocation) {
		Component dropComponent = display.getComponentAt(dropLocation);
		GLSLShaderDataToken target;
		if (dropComponent instanceof GLSLShaderDataToken) {
			target = (GLSLShaderDataToken) dropComponent;
		} else {
			String name = file.getName();
			name = name.substring(0, name.lastIndexOf('.'));
			target = createNewGLSLShaderDataToken();
			display.add(target);
			display.revalidate();
		}
		GLSLShaderData data = target.getShaderData();
		try {
			String program = Utils.readFully(file.toURI().toURL());
			data.setVertexProgram(program);
			storeGLSLShaderData(data);
			target.setShaderData(data);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Accepts file-list or URI-list drops. Utils converts the transferable so
	 * handleDisplayFileDrop can read it as a file list. The point is relative to the panel, which
	 * is what getComponentAt expects.
	 */
	private void displayDropEventPerformed(DropTargetDropEvent e) {
		if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
				&& !e.isDataFlavorSupported(URIListDataFlavor.INSTANCE))
			e.rejectDrop();
		else {
			e.acceptDrop(DnDConstants.ACTION_LINK);
			Transferable t = Utils.uriListToJavaFileList(e.getTransferable());
			Point p = e.getLocation();
			handleDisplayFileDrop(t, p);
			e.dropComplete(true);
		}
	}

	/**
	 * Rebuilds the panel from scratch with one token per non-trashed shader of the group;
	 * revalidate and repaint are needed because children changed after layout.
	 */
	private void displayTokens(GLSLShaderGroup group) {
		display.removeAll();
		for (GLSLShaderData data : loadShaderData(group)) {
			GLSLShaderDataToken token = GLSLShaderDataToken.newInstance();
			token.setShaderData(data);
			display.add(token);
		}
		display.revalidate();
		display.repaint();
	}

	/**
	 * Only the lead path counts. With no selection the panel keeps its tokens and Remove is
	 * disabled.
	 */
	private void treeSelectionEventPerformed(TreeSelectionEvent e) {
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			removeGroup.setEnabled(node != root);
			GLSLShaderGroup group = (GLSLShaderGroup) node.getUserObject();
			displayTokens(group);
		} else
			removeGroup.setEnabled(false);
	}

	/**
	 * Scans every shader record in the archive and keeps those not trashed whose group uid equals
	 * the group's uid, so cost grows with the whole archive, not the group. Order follows foreach.
	 */
	private Collection<GLSLShaderData> loadShaderData(final GLSLShaderGroup group) {
		final ArrayList<GLSLShaderData> result = new ArrayList<GLSLShaderData>(
				10);
		DatabaseModule db = getModule(DatabaseModule.class);
		db.foreach(GLSLHADER_ARCHIVE_NAME, GLSLShaderData.class,
				new VFunction1<GLSLShaderData>() {
					public void vApply(GLSLShaderData data) {
						if (!data.getTrashed() && group.getUid().equals(data.getGroupUid()))
							result.add(data);
					}
				});
		return result;
	}

	/**
	 * Blocks on a modal dialog for the label, then creates and stores a record in the selected
	 * group; callers add the returned token to the panel.
	 */
	private GLSLShaderDataToken createNewGLSLShaderDataToken() {
		Frame parent = JOptionPane.getFrameForComponent(component);
		String label = JOptionPane.showInputDialog(parent,
				"Type a name for the new shader", "Shader Name",
				JOptionPane.QUESTION_MESSAGE);
		GLSLShaderDataToken token = GLSLShaderDataToken.newInstance();
		token.setShaderData(createNewGLSLShaderData(getCurrentGroup(), label));
		return token;
	}

	/**
	 * The record gets a fresh uid and is stored at once, before any program is set, so it exists
	 * even if reading the dropped file later fails.
	 */
	private GLSLShaderData createNewGLSLShaderData(GLSLShaderGroup group,
			String label) {
		String uid = generateUid();
		GLSLShaderData data = new GLSLShaderData();
		data.setUid(uid);
		data.setGroupUid(group.getUid());
		data.setLabel(label);
		storeGLSLShaderData(data);
		return data;
	}

	/**
	 * Keys the record by its own uid, so repeated stores of the same shader target one entry.
	 */
	private void storeGLSLShaderData(GLSLShaderData data) {
		DatabaseModule db = getModule(DatabaseModule.class);
		db.store(GLSLHADER_ARCHIVE_NAME, data, data.getUid());
	}

	/**
	 * Looks up a single shader by uid without checking its trashed flag.
	 */
	public GLSLShaderData loadData(String uid) {
		DatabaseModule db = getModule(DatabaseModule.class);
		return db.load(GLSLHADER_ARCHIVE_NAME, uid, GLSLShaderData.class);
	}

	/**
	 * Two passes: every non-trashed group goes into a map by uid, seeded with root under
	 * "Default", then each node is attached to its parent uid's node. This works in any read
	 * order; groups A (parent "Default") and B (parent A) yield root, A, B even if B is read
	 * first. Sibling order follows HashMap iteration, and reload makes the tree show the result.
	 */
	private void loadArchiveGroups() {
		Map<String, DefaultMutableTreeNode> nodes = new HashMap<String, DefaultMutableTreeNode>();
		nodes.put(rootGroup.getUid(), root);
		DatabaseModule db = getModule(DatabaseModule.class);
		db.foreach(GLSLHADER_ARCHIVE_NAME, GLSLShaderGroup.class,
				new VFunction1<GLSLShaderGroup>() {
					public void vApply(GLSLShaderGroup group) {
						if (!group.getTrashed())
							nodes.put(group.getUid(), new DefaultMutableTreeNode(
									group));
					}
				});
		for (DefaultMutableTreeNode node : nodes.values()) {
			if (node != root) {
				GLSLShaderGroup group = (GLSLShaderGroup) node.getUserObject();
				DebugPrinter.print(this, "Attaching " + group.getUid()
						+ " to " + group.getParentUid());
				DefaultMutableTreeNode parent = nodes
						.get(group.getParentUid());
				parent.add(node);
			}
		}
		model.reload();
	}

	/**
	 * setSelectionPath needs the full path from the root, so it is rebuilt from the model; the
	 * selection fires treeSelectionEventPerformed.
	 */
	private void selectNode(DefaultMutableTreeNode node) {
		TreeNode[] pathComponents = model.getPathToRoot(node);
		TreePath path = new TreePath(pathComponents);
		tree.setSelectionPath(path);
	}

	/**
	 * Null or empty names are ignored. insertNodeInto, unlike a plain add, fires a model event so
	 * the tree shows the child, which is then selected and shows an empty panel.
	 */
	private void popupInputEventPerformed(String newGroupName) {
		if (newGroupName != null && newGroupName.length() > 0) {
			GLSLShaderGroup parent = getCurrentGroup();
			GLSLShaderGroup newGroup = createNewGroup(newGroupName, parent);
			DefaultMutableTreeNode parentNode = findTreeNode(parent);
			DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(
					newGroup);
			model.insertNodeInto(newChild, parentNode,
					parentNode.getChildCount());
			selectNode(newChild);
		}
	}

	/**
	 * Breadth-first search using the list as a queue that grows while it is walked; nodes match by
	 * uid rather than identity, and null is returned when none does.
	 */
	private DefaultMutableTreeNode findTreeNode(GLSLShaderGroup group) {
		ArrayList<DefaultMutableTreeNode> buffer = new ArrayList<DefaultMutableTreeNode>(
				100);
		buffer.add(root);
		for (int i = 0; i < buffer.size(); ++i) {
			DefaultMutableTreeNode node = buffer.get(i);
			GLSLShaderGroup nodeGroup = (GLSLShaderGroup) node.getUserObject();
			if (nodeGroup.getUid().equals(group.getUid()))
				return node;
			else {
				for (int j = 0; j < node.getChildCount(); ++j) {
					DefaultMutableTreeNode child = (DefaultMutableTreeNode) node
							.getChildAt(j);
					buffer.add(child);
				}
			}
		}
		return null;
	}

	private void createGroupActionPerformed(ActionEvent e) {
		JButton source = (JButton) e.getSource();
		// Shows the name input right under the New Group button: x 0 and y equal to the button
		// height.
		popupInput.popup(source, 0, source.getHeight());
	}

	/**
	 * No selection is treated as the root group, so new groups and shaders then go under
	 * "Default".
	 */
	private GLSLShaderGroup getCurrentGroup() {
		TreePath path = tree.getSelectionPath();
		if (path == null)
			return rootGroup;
		else {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			return (GLSLShaderGroup) node.getUserObject();
		}
	}

	/**
	 * The parent uid stored here is what loadArchiveGroups uses to rebuild the tree on the next
	 * start.
	 */
	private GLSLShaderGroup createNewGroup(String label, GLSLShaderGroup parent) {
		String uid = generateUid();
		GLSLShaderGroup group = new GLSLShaderGroup();
		group.setUid(uid);
		group.setLabel(label);
		group.setParentUid(parent.getUid());
		DatabaseModule db = getModule(DatabaseModule.class);
		db.store(GLSLHADER_ARCHIVE_NAME, group, uid);
		return group;
	}

	/**
	 * Loads the generator, or starts a new one when none is stored, takes the next uid and stores
	 * the generator back. That keeps the sequence going across calls and restarts, at the cost of
	 * a load and a store per uid.
	 */
	private String generateUid() {
		DatabaseModule db = getModule(DatabaseModule.class);
		UIDGenerator uidGenerator = db.load(GLSLHADER_ARCHIVE_NAME,
				UID_GENERATOR_ID, UIDGenerator.class);
		if (uidGenerator == null)
			uidGenerator = new UIDGenerator();
		String uid = uidGenerator.generateNextUID();
		db.store(GLSLHADER_ARCHIVE_NAME, uidGenerator, UID_GENERATOR_ID);
		return uid;
	}
}
