/*
 * Shows the model groups as a Swing tree with New Group and Remove buttons and turns user actions
 * into DataEvents for a listener registered through the UnicastDataEventSource methods. Each
 * ModelGroup sits as the user object of a Node; the root node holds a built-in Default group with
 * uid "root", under which load and addGroup hang other groups by parent uid. Buttons, selection
 * changes and drops on the tree each build a DataEvent tagged with an Event constant and fire it
 * through des; the tree itself is changed only by load and addGroup.
 */
package it.beltevo.jupiter.modules.basic.modelarchivemanager;

import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.event.BasicDataEventSource;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.event.UnicastDataEventSource;
import it.beltevo.jupiter.modules.basic.common.URIListDataFlavor;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.spatialcontroller.SpatialInfoDataFlavor;
import it.beltevo.jupiter.uicomponents.PopupInput;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class GroupMenu implements UnicastDataEventSource
{
	public enum Event
	{
		/**
		 * Carries the name typed, this menu and the selected group as parent.
		 */
		NEW_GROUP,
		/**
		 * Carries the selected group and this menu.
		 */
		REMOVE_GROUP,
		/**
		 * Carries the dropped file list and the group under the drop point, the root group when no
		 * row is hit.
		 */
		FILE_LIST_DROP,
		/**
		 * Carries the newly selected group, the root group when the selection is cleared, and this
		 * menu.
		 */
		SELECTED_GROUP_CHANGED,
		/**
		 * Carries the String from the drop and the selected group, not the one under the drop
		 * point.
		 */
		SPATIAL_DROP,
		/**
		 * Carries the dragged model's uid String and the group it was dropped on.
		 */
		REGROUP_MODEL
	}

	/**
	 * Tree node whose user object is a ModelGroup; getGroupAt, getSelectedGroup and findNode cast
	 * to it.
	 */
	private static class Node extends DefaultMutableTreeNode
	{
		Node(Object o)
		{
			super(o);
		}

		Node()
		{
		}
	}

	public static GroupMenu newInstance()
	{
		return new GroupMenu();
	}

	/**
	 * Uid of the built-in root group; load uses it to attach top-level groups to the root node.
	 */
	private final String ROOT_ID="root";
	private JComponent component;
	private BasicDataEventSource des=BasicDataEventSource.newInstance();
	private ModelGroup rootGroup=new ModelGroup();
	private Node root=new Node(this.rootGroup);
	private DefaultTreeModel model=new DefaultTreeModel(this.root);
	private JTree tree=new JTree(this.model);
	private JButton newGroup=new JButton("New Group");
	private JButton remGroup=new JButton("Remove");

	protected GroupMenu()
	{
		this.rootGroup.setUid(this.ROOT_ID);
		this.rootGroup.setLabel("Default");
		this.newGroup.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				GroupMenu.this.createNewGroupName();
			}
		});
		this.remGroup.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				GroupMenu.this.fireRemoveGroupRequest();
			}
		});
		this.tree.addTreeSelectionListener(new TreeSelectionListener()
		{
			@Override
			public void valueChanged(TreeSelectionEvent e)
			{
				GroupMenu.this.fireTreeSelectionEvent(e);
			}
		});
		JPanel bar=new JPanel(new FlowLayout(FlowLayout.LEFT));
		bar.add(this.newGroup);
		bar.add(this.remGroup);
		JScrollPane treeScroller=new JScrollPane(this.tree);
		JLabel dropLabel=new JLabel(Utils.DROP_ICON);
		dropLabel.setHorizontalAlignment(SwingConstants.LEFT);
		dropLabel.setToolTipText("<html>You can drop a model <font color=red>File</font> or a <font color=red>3D Universe</font> model in this tree.</html>");
		treeScroller.setColumnHeaderView(dropLabel);
		this.component=new JPanel(new BorderLayout());
		this.component.setBorder(new TitledBorder("Model Groups"));
		this.component.add(bar, BorderLayout.NORTH);
		this.component.add(treeScroller);
		// Starts disabled because nothing is selected yet, which fireTreeSelectionEvent treats as
		// the root.
		this.remGroup.setEnabled(false);
		new DropTarget(this.tree, new DropTargetAdapter()
				{
					@Override
					public void drop(DropTargetDropEvent e)
					{
						GroupMenu.this.handleTreeDrop(e);
					}
				});
	}
	
	public void selectRoot()
	{
		this.tree.setSelectionPath(new TreePath(this.root));
	}

	private void handleTreeDrop(DropTargetDropEvent e)
	{
		// File drops are tried first, then spatial data, then a model being moved; a drag offering
		// several of these is handled as the first that matches.
		if(e.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ||
		   e.isDataFlavorSupported(URIListDataFlavor.INSTANCE))
		{
			// Model File drop
			e.acceptDrop(DnDConstants.ACTION_LINK);
			// The result is read as a Java file list next, so a URI-list drop depends on this
			// conversion.
			Transferable t=Utils.uriListToJavaFileList(e.getTransferable());
			try
			{
				Object data=t.getTransferData(DataFlavor.javaFileListFlavor);
				@SuppressWarnings("unchecked")
				List<?> list=List.class.cast(data);
				this.fireFileListDrop(list, this.getGroupAt(e.getLocation()));
				e.dropComplete(true);
			}
			catch(Exception ex)
			{
				// Reports the failed drop to the source before rethrowing the error unchecked.
				e.dropComplete(false);
				throw new RuntimeException(ex);
			}
		}
		else if(e.isDataFlavorSupported(SpatialInfoDataFlavor.INSTANCE))
		{
			// Spatial drop
			e.acceptDrop(DnDConstants.ACTION_LINK);
			Transferable t=e.getTransferable();
			try
			{
				String data=(String)t.getTransferData(SpatialInfoDataFlavor.INSTANCE);
				DataEvent event=DataEvent.newInstance();
				event.set(ModelGroup.class, this.getSelectedGroup());
				event.set(String.class, data);
				event.set(Event.class, Event.SPATIAL_DROP);
				this.des.fireEvent(event);
				e.dropComplete(true);
			}
			catch(Exception ex)
			{
				// Unlike a file drop, a failure here is only printed.
				ex.printStackTrace();
				e.dropComplete(false);
			}
		}
		else if(e.isDataFlavorSupported(ModelDataTransferable.modelTokenDataFlavor))
		{
			// Move request
			ModelGroup targetGroup=this.getGroupAt(e.getLocation());
			if(targetGroup!=null) // Actually never happens
			{
				DebugPrinter.print(this, "Reparent Request...");
				e.acceptDrop(DnDConstants.ACTION_LINK);
				try
				{
					String modelUid=(String)e.getTransferable().getTransferData(ModelDataTransferable.modelTokenDataFlavor);
					DataEvent event=DataEvent.newInstance();
					event.set(Event.class, Event.REGROUP_MODEL);
					event.set(String.class, modelUid);
					event.set(ModelGroup.class, targetGroup);
					this.des.fireEvent(event);
					e.dropComplete(true);
				}
				catch(Exception ex)
				{
					DebugPrinter.print(this, "Unexepected");
					ex.printStackTrace();
					e.dropComplete(false);
				}
			}
		}
		else
			e.rejectDrop();
	}
	
	private ModelGroup getGroupAt(Point p)
	{
		TreePath path=this.tree.getPathForLocation(p.x, p.y);
		// Empty space outside the rows counts as a drop on the root group.
		if(path==null)
			return this.rootGroup; // Root
		Node n=(Node)path.getLastPathComponent();
		return (ModelGroup)n.getUserObject();
	}

	public JComponent getComponent()
	{
		return this.component;
	}

	public void addGroup(ModelGroup group)
	{
		Node n=new Node(group);
		// The parent group must already be in the tree: findNode returns null otherwise and the
		// insert fails.
		Node parent=this.findNode(group.getParentUid());
		this.model.insertNodeInto(n, parent, parent.getChildCount());
		// Expands the new node's parent, since expand steps up from a leaf.
		this.expand(n);
	}

	public ModelGroup getSelectedGroup()
	{
		TreePath sel=this.tree.getSelectionPath();
		if(sel==null)
			return this.rootGroup;
		Node n=(Node)sel.getLastPathComponent();
		return (ModelGroup)n.getUserObject();
	}

	public void load(Collection<ModelGroup> groups)
	{
		// Two passes, so a child may come before its parent in the collection. A group whose
		// parent uid is neither ROOT_ID nor one of the given uids stays out of the tree.
		this.root.removeAllChildren();
		Map<String, Node> nodes=new HashMap<String, Node>();
		// The root is mapped under ROOT_ID so groups whose parent uid is "root" attach to it.
		nodes.put(this.ROOT_ID, this.root);
		for(ModelGroup g:groups)
			nodes.put(g.getUid(), new Node(g));
		for(ModelGroup g:groups)
		{
			Node child=nodes.get(g.getUid());
			Node parent=nodes.get(g.getParentUid());
			if(parent!=null)
				parent.add(child);
		}
		// Resetting the root makes the model fire a structure change, which the tree needs after
		// children were changed directly.
		this.model.setRoot(this.root);
		this.expand(this.root);
	}

	@Override
	public void addDataEventListener(DataEventListener listener)
	{
		this.des.addDataEventListener(listener);
	}

	@Override
	public void removeDataEventListener(DataEventListener listener)
	{
		this.des.removeDataEventListener(listener);
	}

	private void createNewGroupName()
	{
		PopupInput popup=PopupInput.newInstance("Group Name", new Callback(this)
		{
			@Override
			public void call()
			{
				GroupMenu.this.fireNewGroupRequest((String)this.get("input"));
			}
		});
		// Opens the name prompt just below the button; the callback fires NEW_GROUP with the text
		// stored under "input".
		popup.popup(this.newGroup, 0, this.newGroup.getHeight());
	}

	private void fireNewGroupRequest(String name)
	{
		DataEvent e=DataEvent.newInstance();
		e.set(Event.class, GroupMenu.Event.NEW_GROUP);
		e.set(String.class, name);
		e.set(GroupMenu.class, this);
		e.set(ModelGroup.class, this.getSelectedGroup());
		this.des.fireEvent(e);
	}

	private void fireTreeSelectionEvent(TreeSelectionEvent e)
	{
		// A null lead path means the selection was cleared; that is treated as the root.
		TreePath newPath=e.getNewLeadSelectionPath();
		Node node;
		if(newPath==null)
			node=this.root;
		else
			node=(Node)newPath.getLastPathComponent();
		// The root group cannot be removed
		this.remGroup.setEnabled(node!=this.root);
		DataEvent de=DataEvent.newInstance();
		de.set(Event.class, GroupMenu.Event.SELECTED_GROUP_CHANGED);
		de.set(ModelGroup.class, (ModelGroup)node.getUserObject());
		de.set(GroupMenu.class, this);
		this.des.fireEvent(de);
	}

	private void fireRemoveGroupRequest()
	{
		// With no selection this is the root group, though the Remove button is disabled for the
		// root.
		ModelGroup group=this.getSelectedGroup();
		DataEvent e=DataEvent.newInstance();
		e.set(GroupMenu.Event.class, GroupMenu.Event.REMOVE_GROUP);
		e.set(ModelGroup.class, group);
		e.set(GroupMenu.class, this);
		this.des.fireEvent(e);
	}
	
	private void fireFileListDrop(List<?> fileList, ModelGroup parent)
	{
		DataEvent e=DataEvent.newInstance();
		e.set(Event.class, GroupMenu.Event.FILE_LIST_DROP);
		e.set(ModelGroup.class, parent);
		e.set(List.class, fileList);
		this.des.fireEvent(e);
	}
	
	private Node findNode(String uid)
	{
		// Breadth-first search from the root: the list is the queue, growing as children are
		// appended, and the first node whose group uid equals uid wins.
		List<Node> nodes=new ArrayList<Node>(100);
		nodes.add(this.root);
		for(int i=0;i<nodes.size();i++)
		{
			Node n=nodes.get(i);
			ModelGroup g=(ModelGroup)n.getUserObject();
			if(g.getUid().equals(uid))
				return n;
			for(int j=0;j<n.getChildCount();j++)
			{
				Node c=(Node)n.getChildAt(j);
				nodes.add(c);
			}
		}
		return null;
	}

	private void expand(TreeNode n)
	{
		// A leaf has nothing to expand, so its parent is expanded to reveal it; a childless root
		// has no parent and nothing happens.
		if(n.isLeaf())
			n=n.getParent();
		if(n!=null)
		{
			TreeNode nodes[]=this.model.getPathToRoot(n);
			TreePath path=new TreePath(nodes);
			this.tree.expandPath(path);
		}
	}

	@SuppressWarnings("unused")
	private void select(TreeNode n)
	{
		TreeNode nodes[]=this.model.getPathToRoot(n);
		this.tree.setSelectionPath(new TreePath(nodes));
	}
}
