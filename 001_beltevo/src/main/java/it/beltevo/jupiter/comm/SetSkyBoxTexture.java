/*
 * Carries which skybox face to change (slot 0) and the TextureDataWrapper to apply to it (slot 1).
 * The getters cast each slot back, and call() does nothing.
 */
package it.beltevo.jupiter.comm;

import com.jme.scene.Skybox;

import it.beltevo.jupiter.datawrappers.TextureDataWrapper;
import it.beltevo.jupiter.ds.Callback;

/**
 * Callback event to change the texture of a skybox side
 *
 * 
 * 
 */
public class SetSkyBoxTexture extends Callback {

    public SetSkyBoxTexture(Object sender, Skybox.Face face, TextureDataWrapper wrapper) {
        super(sender);
        set(0, face);
        set(1, wrapper);
    }

    public Skybox.Face getFace() {
        return (Skybox.Face) get(0);
    }

    public TextureDataWrapper getTextureData() {
        return (TextureDataWrapper) get(1);
    }

    @Override
    public void call() {
    }
}
