/*
 * Asks to move a child, named by id in slot 0, under a new parent named in slot 1. The handler
 * stores the resolved parent Node with setNewParent, and call() passes it to call(Node).
 */
package it.beltevo.jupiter.comm;

import com.jme.scene.Node;

import it.beltevo.jupiter.ds.Callback;

/**
 * Callback event to reparent an element's spatial node.
 * 
 *
 */
public abstract class ReparentSpatial extends Callback {

	public ReparentSpatial(Object sender, String childId, String newParentId) {
		super(sender);
		set(0,childId);
		set(1,newParentId);
	}
	
	public String getChildId(){
		return (String)get(0);
	}
	
	public String getNewParentId(){
		return (String)get(1);
	}
	
	public void setNewParent(Node n){
		set(2, n);
	}
	
	@Override
	public void call(){
		call((Node)get(2));
	}

	public abstract void call(Node parent);

}
