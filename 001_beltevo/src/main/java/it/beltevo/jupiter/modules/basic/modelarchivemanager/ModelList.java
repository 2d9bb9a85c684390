/*
 * Shows the models of one group as tokens and turns user actions into DataEvents on a single
 * source. Each event carries its kind under the Event.class key and a payload under a fixed key.
 * The panel never writes to the database itself: listeners do the work. Its display is changed
 * only through loadModelTokens, addModelToken and removeFromDisplay, and through the token removed
 * on Trash.
 */
package it.beltevo.jupiter.modules.basic.modelarchivemanager;

import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.ds.VFunction1;
import it.beltevo.jupiter.event.BasicDataEventSource;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.event.UnicastDataEventSource;
import it.beltevo.jupiter.modules.DatabaseModule;
import it.beltevo.jupiter.modules.basic.common.TableLayout;
import it.beltevo.jupiter.modules.basic.common.URIListDataFlavor;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.spatialcontroller.SpatialInfoDataFlavor;
import it.beltevo.jupiter.uicomponents.LabeledBorder;
import it.beltevo.jupiter.uicomponents.PopupInput;

import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Panel with one token per model of the shown group. A right click on a token offers Insert,
 * Rename and Trash; a token dragged onto the group tree moves the model. Files and scene spatials
 * dropped on the panel are archived in the shown group.
 */
public class ModelList implements UnicastDataEventSource
{
	/**
	 * Kinds of request, stored in each DataEvent under the Event.class key.
	 */
	public enum Event
	{
		/**
		 * The payload is the model uid under the String.class key.
		 */
		INSERT_MODEL,
		/**
		 * The payload is a List of files under the List.class key.
		 */
		FILE_LIST_DROP,
		/**
		 * The payload is the dropped transfer data under the String.class key.
		 */
		SPATIAL_DROP,
		/**
		 * The payload is the model uid under the String.class key; the token is already gone from
		 * the display.
		 */
		TRASH_DATA,
		/**
		 * The payload is under the "uid" and "name" keys, not the class keys.
		 */
		RENAME_MODEL
	}

	/**
	 * Shows a model's label and carries its uid.
	 */
	private class Token extends JLabel
	{
		/**
		 * Fixed at creation; a rename changes only the label's text.
		 */
		private final String UID;

		Token(ModelData data)
		{
			super(data.getLabel());
			this.UID=data.getUid();
			this.setBorder(LabeledBorder.newInstance(null, 8));
			// The drag carries only the uid, with the link action.
			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_LINK, new DragGestureListener()
			{
				@Override
				public void dragGestureRecognized(DragGestureEvent e)
				{
					e.startDrag(DragSource.DefaultLinkDrop, ModelDataTransferable.newInstance(Token.this.UID));
				}
			});
			this.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent e)
				{
					// popupToken is set before the popup is shown, so the popup actions act on the
					// token that was clicked.
					if(SwingUtilities.isRightMouseButton(e))
					{
						ModelList.this.popupToken=Token.this;
						ModelList.this.popup.show(Token.this, e.getX(), e.getY());
					}
				}
			});
		}
	}

	public static ModelList newInstance()
	{
		return new ModelList();
	}

	/**
	 * Every request this panel raises goes through this one source.
	 */
	private BasicDataEventSource des=BasicDataEventSource.newInstance();
	private JPanel display=new JPanel(TableLayout.newInstance());
	/**
	 * The scroll pane, not the display, is what getComponent hands out.
	 */
	private JScrollPane component=new JScrollPane(this.display);
	private JPopupMenu popup=new JPopupMenu();
	/**
	 * The token the popup was last opened on.
	 */
	private Token popupToken;

	protected ModelList()
	{
		this.popup.add(new AbstractAction("Insert")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// popupToken is not null here, because the popup is shown only after a right click
				// sets it.
				ModelList.this.fireEvent(Event.INSERT_MODEL, ModelList.this.popupToken.UID);
			}
		});
		this.popup.add(new AbstractAction("Rename")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				ModelList.this.renameToken(ModelList.this.popupToken);
			}
		});
		this.popup.add(new AbstractAction("Trash")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The token leaves the display before listeners hear of the trash.
				ModelList.this.removeFromDisplay(ModelList.this.popupToken.UID);
				ModelList.this.fireEvent(Event.TRASH_DATA, ModelList.this.popupToken.UID);
			}
		});
		this.component.setColumnHeaderView(Utils.newDropHint("You can drop a model <font color=red>File</font> or a <font color=red>3D Universe</font> model in this panel", Color.yellow, 2));
		// Drops land on the display panel inside the scroll pane.
		new DropTarget(this.display, new DropTargetAdapter()
				{
					@Override
					public void drop(DropTargetDropEvent e)
					{
						ModelList.this.handleDrop(e);
					}
				});
	}

	private void handleDrop(DropTargetDropEvent e)
	{
		// Files are checked first, so a drop offering both files and a spatial counts as a file
		// drop.
		boolean files=e.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ||
		              e.isDataFlavorSupported(URIListDataFlavor.INSTANCE);
		if(!files && !e.isDataFlavorSupported(SpatialInfoDataFlavor.INSTANCE))
		{
			e.rejectDrop();
			return;
		}
		// The drop is accepted before the data is read; any later failure is reported through
		// dropComplete(false).
		e.acceptDrop(DnDConstants.ACTION_LINK);
		try
		{
			DataEvent event=DataEvent.newInstance();
			if(files)
			{
				event.set(Event.class, Event.FILE_LIST_DROP);
				// URI lists are first turned into a Java file list, so both file flavours give the
				// same List payload.
				event.set(List.class, Utils.uriListToJavaFileList(e.getTransferable()).getTransferData(DataFlavor.javaFileListFlavor));
			}
			else
			{
				event.set(Event.class, Event.SPATIAL_DROP);
				event.set(String.class, e.getTransferable().getTransferData(SpatialInfoDataFlavor.INSTANCE));
			}
			this.des.fireEvent(event);
			e.dropComplete(true);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			e.dropComplete(false);
		}
	}

	private void renameToken(final Token token)
	{
		PopupInput.newInstance("New name", new Callback(this)
		{
			@Override
			public void call()
			{
				String name=(String)this.get("input");
				// The label changes before listeners get the rename, even if a listener fails.
				token.setText(name);
				DataEvent event=DataEvent.newInstance();
				event.set(Event.class, Event.RENAME_MODEL);
				event.set("uid", token.UID);
				event.set("name", name);
				ModelList.this.des.fireEvent(event);
			}
		}).popup(token, 0, token.getHeight());
	}

	private void fireEvent(Event type, String uid)
	{
		DataEvent event=DataEvent.newInstance();
		event.set(Event.class, type);
		event.set(String.class, uid);
		this.des.fireEvent(event);
	}

	/**
	 * Replaces the tokens with those of the group's untrashed models.
	 */
	public void loadModelTokens(DatabaseModule db, final ModelGroup group, String keyspace)
	{
		// Old tokens go first, so calling this twice never shows a model twice.
		this.display.removeAll();
		db.foreach(keyspace, ModelData.class, new VFunction1<ModelData>()
		{
			@Override
			public void vApply(ModelData data)
			{
				// Models with a null group uid never match; group.getUid() must not be null, or
				// equals throws NullPointerException.
				if(!data.getTrashed() && group.getUid().equals(data.getGroupUid()))
					ModelList.this.addModelToken(data);
			}
		});
		this.display.revalidate();
		this.display.repaint();
	}

	public void addModelToken(ModelData data)
	{
		// No group or trashed check is made here; the caller decides what belongs.
		this.display.add(new Token(data));
		this.display.revalidate();
	}

	public void removeFromDisplay(String uid)
	{
		// Every child of the display is cast to Token, so only tokens may be added to it; every
		// token with this uid is removed.
		for(Component c:this.display.getComponents())
			if(((Token)c).UID.equals(uid))
				this.display.remove(c);
		this.display.revalidate();
		this.display.repaint();
	}

	public JComponent getComponent()
	{
		return this.component;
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
}
