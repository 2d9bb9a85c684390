/*
 * Requests removal of a light given by token id (slot 0) and parent id (slot 1). The handler can
 * record the light's state data in slot 2 and its token location in slot 3; call() does nothing.
 */
package it.beltevo.jupiter.comm;

import com.jme.math.Vector3f;

import it.beltevo.jupiter.datawrappers.renderstates.LightStateDataWrapper;
import it.beltevo.jupiter.ds.Callback;

public class RemoveLight extends Callback {

	public RemoveLight(Object sender, String lightTokenId, String parentId) {
		super(sender);
		set(0, lightTokenId);
		set(1, parentId);
	}

	public String getLightTokenId() {
		return (String) get(0);
	}

	public String getParentId() {
		return (String) get(1);
	}
	
	public void setTokenLocation(Vector3f clonedLocation){
		set(3,clonedLocation);
	}
	
	public Vector3f getTokenLocation(){
		return (Vector3f)get(3);
	}
	
	public void setLighStateData(LightStateDataWrapper data){
		set(2,data);
	}
	
	public LightStateDataWrapper getLightStateData(){
		return (LightStateDataWrapper)get(2);
	}

	@Override
	public void call() {
	}

}
