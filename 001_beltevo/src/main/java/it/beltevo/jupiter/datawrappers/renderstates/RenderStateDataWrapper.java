/*
 * Marks state wrappers as binary and Java serializable, each naming its render state type.
 */
package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.scene.state.RenderState;

import it.beltevo.jupiter.io.BinaryData;

public interface RenderStateDataWrapper extends BinaryData, java.io.Serializable{
	public RenderState.StateType getTargetStateType();
}
