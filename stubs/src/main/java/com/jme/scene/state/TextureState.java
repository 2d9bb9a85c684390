// Stand-in of the jME 2.0 engine: the textures of the texture units, kept and returned.
package com.jme.scene.state;

import com.jme.image.Texture;
import java.util.ArrayList;

/**
 * Concrete in this stub and built with new, unlike jME 2.0, where the class is abstract and the
 * renderer creates it.
 */
public class TextureState extends RenderState {

    public enum CorrectionType { Affine, Perspective }

    private final ArrayList<Texture> textures = new ArrayList<Texture>();
    private CorrectionType correctionType = CorrectionType.Perspective;
    private int textureCoordinateOffset;

    public StateType getStateType() { return StateType.Texture; }

    public void setTexture(Texture texture) { setTexture(texture, 0); }

    public void setTexture(Texture texture, int unit) {
        while (textures.size() <= unit) textures.add(null);
        textures.set(unit, texture);
    }

    public Texture getTexture(int unit) { return unit < textures.size() ? textures.get(unit) : null; }

    public int getNumberOfSetTextures() {
        int n = 0;
        for (Texture t : textures) if (t != null) n++;
        return n;
    }

    public CorrectionType getCorrectionType() { return correctionType; }
    public void setCorrectionType(CorrectionType c) { correctionType = c; }
    public int getTextureCoordinateOffset() { return textureCoordinateOffset; }
    public void setTextureCoordinateOffset(int o) { textureCoordinateOffset = o; }
}
