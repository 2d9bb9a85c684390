// Stand-in of the jME 2.0 engine: the renderer; it keeps the camera and makes render states, and draws nothing.
package com.jme.renderer;

import com.jme.image.Image;
import com.jme.image.Texture;
import com.jme.scene.Spatial;
import com.jme.scene.state.BlendState;
import com.jme.scene.state.ClipState;
import com.jme.scene.state.ColorMaskState;
import com.jme.scene.state.CullState;
import com.jme.scene.state.FogState;
import com.jme.scene.state.GLSLShaderObjectsState;
import com.jme.scene.state.LightState;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.ShadeState;
import com.jme.scene.state.StencilState;
import com.jme.scene.state.StippleState;
import com.jme.scene.state.TextureState;
import com.jme.scene.state.VertexProgramState;
import com.jme.scene.state.WireframeState;
import com.jme.scene.state.ZBufferState;

public class Renderer {
    private Camera camera = new Camera(640, 480);

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * This stub calls the spatial's draw directly. jME's renderer goes through the spatial's
     * onDraw, which culls the spatial first.
     */
    public void draw(Spatial s) {
        s.draw(this);
    }

    /**
     * Does nothing in this stub; jME clears the depth buffer here.
     */
    public void clearZBuffer() {
    }

    /**
     * Ignores every argument and changes no texture.
     */
    public void updateTextureSubImage(Texture texture, int x, int y, Image image, int srcX, int srcY, int width, int height) {
    }

    /**
     * Each create method here returns the plain state class, where jME's renderer returns its own
     * renderer-specific subclass.
     */
    public BlendState createBlendState() {
        return new BlendState();
    }

    public ClipState createClipState() {
        return new ClipState();
    }

    public ColorMaskState createColorMaskState() {
        return new ColorMaskState();
    }

    public CullState createCullState() {
        return new CullState();
    }

    public FogState createFogState() {
        return new FogState();
    }

    public GLSLShaderObjectsState createGLSLShaderObjectsState() {
        return new GLSLShaderObjectsState();
    }

    public LightState createLightState() {
        return new LightState();
    }

    public MaterialState createMaterialState() {
        return new MaterialState();
    }

    public ShadeState createShadeState() {
        return new ShadeState();
    }

    public StencilState createStencilState() {
        return new StencilState();
    }

    public StippleState createStippleState() {
        return new StippleState();
    }

    public TextureState createTextureState() {
        return new TextureState();
    }

    public VertexProgramState createVertexProgramState() {
        return new VertexProgramState();
    }

    public WireframeState createWireframeState() {
        return new WireframeState();
    }

    public ZBufferState createZBufferState() {
        return new ZBufferState();
    }
}
