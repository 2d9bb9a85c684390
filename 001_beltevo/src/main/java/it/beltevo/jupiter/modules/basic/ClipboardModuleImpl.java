/*
 * Adds cut, copy and paste to the toolbar and to an Edit menu, and keeps one clipboard entry: a
 * clone of a spatial plus the name of its former parent. Copy and cut receive the selected spatial
 * from the scene graph through a GetSelectedSpatial callback, and cut also removes what it
 * received. A selected light token is removed without being stored. Paste inserts a fresh clone of
 * the stored spatial under the stored parent name, with a callback that asks the undo module for a
 * paste undoable.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.scene.Spatial;

import it.beltevo.jupiter.comm.GetSelectedSpatial;
import it.beltevo.jupiter.comm.RemoveLight;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.ClipboardModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.SavableBuilderModule;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.ToolBarModule;
import it.beltevo.jupiter.modules.UndoRedoModule;
import it.beltevo.jupiter.modules.UtilitiesModule;
import it.beltevo.jupiter.spatials.LightToken;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class ClipboardModuleImpl extends DefaultModule
							 implements ClipboardModule{

	/**
	 * Lock used when setting the spatial and parent name together, and when paste reads them, so
	 * paste gets a matching pair.
	 */
	private final Object DATA_MONITOR = new Object();
	
	/**
	 * Clipboard spatial. It is null until the first copy or cut of a non-light spatial, and paste
	 * does nothing while it is null.
	 */
	private Spatial data;

	private String parentName;

	@Override
	public void startModule() {
		EventQueue.invokeLater(new Runnable(){
			@Override
			public void run(){

				ImageIcon cutIcon = getModule(UtilitiesModule.class).loadPNGIcon("cut");
				ImageIcon copyIcon = getModule(UtilitiesModule.class).loadPNGIcon("copy");
				ImageIcon pasteIcon = getModule(UtilitiesModule.class).loadPNGIcon("paste");
				
				JButton copyButton = new JButton(copyIcon);
				JButton cutButton = new JButton(cutIcon);
				JButton pasteButton = new JButton(pasteIcon);

				copyButton.setToolTipText("Copy selected spatial");
				cutButton.setToolTipText("Cut selected spatial");
				pasteButton.setToolTipText("Paste selected spatial");

				// Each action object is shared by a toolbar button and a menu item, so both of
				// them run the same copy, cut or paste.
				Action copyAction = new AbstractAction(){
					@Override
					public void actionPerformed(ActionEvent e){
						copy();
					}
				};

				Action cutAction = new AbstractAction(){
					@Override
					public void actionPerformed(ActionEvent e){
						cut();
					}
				};

				Action pasteAction = new AbstractAction(){
					@Override
					public void actionPerformed(ActionEvent e){
						paste();
					}
				};

				copyButton.addActionListener(copyAction);
				cutButton.addActionListener(cutAction);
				pasteButton.addActionListener(pasteAction);

				getModule(ToolBarModule.class).installButtons(cutButton,copyButton,pasteButton);

				// Menu
				JMenu edit = new JMenu("Edit");
				JMenuItem copy = new JMenuItem("Copy");
				JMenuItem cut = new JMenuItem("Cut");
				JMenuItem paste = new JMenuItem("Paste");
				copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
						KeyEvent.CTRL_DOWN_MASK));
				cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
						KeyEvent.CTRL_DOWN_MASK));
				paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
						KeyEvent.CTRL_DOWN_MASK));
				copy.addActionListener(copyAction);
				cut.addActionListener(cutAction);
				paste.addActionListener(pasteAction);
				edit.add(copy);
				edit.add(cut);
				edit.add(paste);

				getModule(MainWindowModule.class)
					.installMenu(edit);
			}
		});
	}

	/**
	 * Stores a clone rather than the live spatial, so later edits to the scene do not change the
	 * clipboard. A null selection leaves the previous entry in place.
	 */
	private void copy() {
		getModule(SceneGraphModule.class).getSelectedSpatial(new GetSelectedSpatial(this){
			@Override
			public void call(Spatial s){
				if(s != null){
					synchronized(DATA_MONITOR){
						data = (Spatial) 
							getModule(UtilitiesModule.class).clone(s);
						parentName = s.getParent().getName();
					}
				}
			}
		});
	}

	/**
	 * A selected LightToken is only removed, through a RemoveLight request, and the previous
	 * clipboard entry stays. Any other non-null spatial is cloned into the clipboard and then
	 * removed by name from its parent. A null selection matches neither branch and does nothing.
	 */
	private void cut() {
		getModule(SceneGraphModule.class).getSelectedSpatial(new GetSelectedSpatial(this){
			@Override
			public void call(Spatial s){
				if(s instanceof LightToken){
					removeLight(s.getName(), s.getParent().getName());
				}else{ 
					if(s != null){
						synchronized(DATA_MONITOR){
							ClipboardModuleImpl.this.data = (Spatial) 
								getModule(UtilitiesModule.class).clone(s);
							ClipboardModuleImpl.this.parentName = s.getParent().getName();
						}
						remove(data.getName(), parentName);
					}
				}
			}
		});
	}

	/**
	 * The request's call() passes it to the undo module's generateRemoveLightUndoable.
	 * SavableBuilderModule is activated after the removal request is sent.
	 */
	private void removeLight(String lightName, String parentName){
		RemoveLight removeLightRequest = new RemoveLight(this, lightName, parentName){
			@Override
			public void call(){
				getModule(UndoRedoModule.class).generateRemoveLightUndoable(this);
			}
		};
		getModule(SceneGraphModule.class).removeLight(removeLightRequest);
		getModule(SavableBuilderModule.class).activate();
	}
	
	/**
	 * Removal is addressed by name and parent name, not by reference. The callback's call() passes
	 * it to the undo module as a cut undoable.
	 */
	private void remove(String name, String parentName){
		Callback removeCallback = new Callback(this){
			@Override
			public void call(){
				getModule(UndoRedoModule.class)
					.generateCutUndoable(this);
			}
		};
		removeCallback.set("name",name);
		removeCallback.set("parent",parentName);
		getModule(SceneGraphModule.class).
			removeSpatial(removeCallback);
		getModule(SavableBuilderModule.class).activate();
	}

	/**
	 * The lock is taken twice: first to return early on an empty clipboard, then to copy the
	 * spatial and its parent name together.
	 */
	private void paste() {
		synchronized(DATA_MONITOR){
			if(data == null){
				return;
			}
		}
		Callback insertCallback = new Callback(this){
			@Override
			public void call(){
				getModule(UndoRedoModule.class)
					.generatePasteUndoable(this);
			}
		};
		Spatial s;
		String parent;
		synchronized(DATA_MONITOR){
			s = data;
			parent = parentName;
		}
		// Cloning again on every paste means repeated pastes insert separate spatials, never the
		// stored clipboard object itself.
		s = (Spatial) getModule(UtilitiesModule.class).clone(s);
		insertCallback.set("spatial",s);
		insertCallback.set("parent",parent);
		insertCallback.set("generateNames",true);
		getModule(SceneGraphModule.class).insertSpatial(insertCallback);
	}
}
