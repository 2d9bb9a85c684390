/*
 * Undo record for adding a light source. It keeps the id of the node holding the light state, the
 * id of the light's token spatial, the light type and the position. Undo removes the token spatial
 * under the holder node and then sets a null light render state on that node. Redo builds a new,
 * enabled light of the stored type and asks the scene graph to insert it at the stored position
 * with the same ids.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.light.DirectionalLight;
import com.jme.light.Light;
import com.jme.light.PointLight;
import com.jme.light.SpotLight;
import com.jme.math.Vector3f;
import com.jme.scene.state.RenderState;

import it.beltevo.jupiter.datawrappers.renderstates.NullStateDataWrapper;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.SceneGraphModule;

class AddLightSourceUndoable extends Callback implements UndoRedoModuleImpl.Undoable {

    private final Light.Type originalLightType;
    private final float x, y, z;
    private final DefaultModule MODULE;
    private String lightStateHolderId,  lightTokenId;

    AddLightSourceUndoable(final DefaultModule module,
                           final String lightHolderId,
                           final String tokenId,
                           final Light.Type lightType,
                           final Vector3f originalLightLocation) {
        super(module);
        MODULE = module;
        lightStateHolderId = lightHolderId;
        lightTokenId = tokenId;
        originalLightType = lightType;
        // The coordinates are copied into floats, so later changes to the passed Vector3f do not
        // move the position that redo uses.
        x = originalLightLocation.x;
        y = originalLightLocation.y;
        z = originalLightLocation.z;
    }

    /**
     * Left empty; the work is done in undo and redo.
     */
    @Override
    public void call() {}

    public void undo() {
        Callback removeLightTokenRequest = new Callback(MODULE) {

            @Override
            public void call() {}
        };
        removeLightTokenRequest.set("name", lightTokenId);
        removeLightTokenRequest.set("parent", lightStateHolderId);
        MODULE.getModule(SceneGraphModule.class).removeSpatial(removeLightTokenRequest);

        // The second request takes the holder node by "name" and sets its Light render state to a
        // NullStateDataWrapper of type Light.
        Callback clearNodeLightStateRequest = new Callback(this) {

            @Override
            public void call() {}
        };

        clearNodeLightStateRequest.set("name", lightStateHolderId);
        clearNodeLightStateRequest.set("renderStateType", RenderState.StateType.Light);
        clearNodeLightStateRequest.set("renderStateData",
                                      NullStateDataWrapper.newInstance(RenderState.StateType.Light));
        MODULE.getModule(SceneGraphModule.class).setElementRenderState(clearNodeLightStateRequest);
    }

    public void redo() {
        Light light;
        // Only Directional, Spot and Point can be rebuilt. Any other Light.Type throws
        // UnsupportedOperationException, so redo on such a record always fails.
        if (originalLightType == Light.Type.Directional) {
            light = new DirectionalLight();
        } else if (originalLightType == Light.Type.Spot) {
            light = new SpotLight();
        } else if (originalLightType == Light.Type.Point) {
            light = new PointLight();
        } else {
            throw new UnsupportedOperationException("Cannot create a light of type "
                                                    + originalLightType);
        }

        // Apart from being enabled, the new light keeps its constructor defaults; no other light
        // property is restored.
        light.setEnabled(true);

        Callback insertLightRequest = new Callback(this) {

            @Override
            public void call() {}
        };
        insertLightRequest.set(Light.class, light);
        insertLightRequest.set("parent", lightStateHolderId);
        insertLightRequest.set("localTranslation", new Vector3f(x, y, z));
        // The token id given at construction is sent here as "uid", and undo uses the same id as
        // "name".
        insertLightRequest.set("uid", lightTokenId);
        MODULE.getModule(SceneGraphModule.class).insertLight(insertLightRequest);
    }
}
