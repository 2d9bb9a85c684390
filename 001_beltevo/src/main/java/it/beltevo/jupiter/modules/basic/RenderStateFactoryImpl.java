/*
 * Converts jME render states into the program's RenderStateDataWrapper objects and builds fresh
 * render states back from those wrappers. wrap chooses a wrapper factory from the state's
 * StateType. unwrap looks up an Unwrapper by the wrapper's runtime class, and that Unwrapper asks
 * the given Renderer for a new state and copies each setting into it. initializeModule fills the
 * two lookup tables that unwrap and newWrapper read, so it has to run before either of them.
 * Texture images are decoded from bytes held by the ImageArchiveModule, and GLSL states pass a
 * shader id and label through the SpatialInfo, which unwrap writes and wrap reads back.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.image.Image;
import com.jme.image.Texture;
import com.jme.image.Texture1D;
import com.jme.image.Texture2D;
import com.jme.image.Texture3D;
import com.jme.image.TextureCubeMap;
import com.jme.renderer.Renderer;
import com.jme.scene.state.BlendState;
import com.jme.scene.state.ClipState;
import com.jme.scene.state.ColorMaskState;
import com.jme.scene.state.CullState;
import com.jme.scene.state.FogState;
import com.jme.scene.state.GLSLShaderObjectsState;
import com.jme.scene.state.LightState;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.ShadeState;
import com.jme.scene.state.StencilState;
import com.jme.scene.state.StippleState;
import com.jme.scene.state.TextureState;
import com.jme.scene.state.VertexProgramState;
import com.jme.scene.state.WireframeState;
import com.jme.scene.state.ZBufferState;
import com.jme.util.TextureManager;
import com.jme.util.shader.ShaderVariable;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat2;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat3;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat4;
import com.jme.util.shader.uniformtypes.ShaderVariableInt;

import it.beltevo.jupiter.datawrappers.AbstractLightDataWrapper;
import it.beltevo.jupiter.datawrappers.TextureDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.BlendStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.ClipStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.ColorMaskStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.CullStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.FogStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.GLSLShaderObjectsStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.LightStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.MaterialStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.NullStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.RenderStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.ShadeStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.StencilStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.StippleStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.TextureStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.VertexProgramStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.WireframeStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.ZBufferStateDataWrapper;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.ds.Function3;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.RenderStateFactory;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;
import it.beltevo.jupiter.spatials.SpatialInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Module implementation of RenderStateFactory. All mutable state lives in the two lookup maps, and
 * they are written only in initializeModule.
 */
public class RenderStateFactoryImpl extends DefaultModule implements RenderStateFactory {

    /**
     * Named subclass so the key/value types of the unwrapper table are spelled out once. It adds
     * no behaviour beyond ConcurrentHashMap.
     */
    private static class UnwrapperMap extends ConcurrentHashMap<Class<? extends RenderStateDataWrapper>, Unwrapper> {
    }
    /**
     * A three-argument function from a wrapper, the renderer that creates the state, and the
     * spatial's info to a new RenderState. Each implementation casts the wrapper to the one
     * concrete type it is registered for in UNWRAPPERS.
     */
    private interface Unwrapper extends Function3<RenderStateDataWrapper, Renderer, SpatialInfo, RenderState> {
    }
    /**
     * Dispatch table for unwrap, keyed by the exact runtime class of a wrapper. A subclass of a
     * registered wrapper finds no entry, because the lookup uses getClass() and does not walk
     * superclasses.
     */
    private final UnwrapperMap UNWRAPPERS = new UnwrapperMap();
    /**
     * Maps a StateType ordinal to its wrapper class, for newWrapper. It is filled with fifteen
     * entries in initializeModule and has no entry for NullStateDataWrapper.
     */
    private final Map<Integer, Class<? extends RenderStateDataWrapper>> WRAPPER_CLASSES = new ConcurrentHashMap<>();
    /**
     * Builds a GLSL shader state and, as a side effect, records the shader id and label in the
     * SpatialInfo so a later wrap of the same state can recover them.
     */
    private Unwrapper glslShaderObjectStateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            // info is dereferenced a few lines down, so a null SpatialInfo fails here at the
            // latest. Unlike the other unwrappers, this one needs a real info object.
            System.out.println("Info: " + info);
            GLSLShaderObjectsStateDataWrapper data = (GLSLShaderObjectsStateDataWrapper) dataWrapper;
            // These two keys are the same ones wrap reads in its GLSLShaderObjects case, and that
            // pairing is what lets id and label survive a wrap/unwrap round trip.
            info.setString("shaderid", data.getShaderId());
            info.setString("shaderlabel", data.getShaderLabel());
            GLSLShaderObjectsState state = renderer.createGLSLShaderObjectsState();
            // Shader sources are loaded before any uniform is set, so the uniforms are attached to
            // a state that already holds its program.
            state.load(data.getVertexShader(), data.getFragmentShader());
            // Uniforms are applied in list order. The first unsupported type throws, and the state
            // built so far is then discarded, because apply never returns.
            for (ShaderVariable v : data.getShaderUniforms()) {
                DebugPrinter.print("Unwrapper", "Applying uniform " + v.name);
                applyUniform(state, v);
            }
            // applyAttribute throws for every entry, so an unwrap only succeeds when the attribute
            // list is empty.
            for (ShaderVariable v : data.getShaderAttributes()) {
                applyAttribute(state, v);
            }
            DebugPrinter.print(this, "Applying uniforms...");
            return state;
        }

        // Checks the concrete ShaderVariable subclass and calls the setUniform overload whose
        // arity matches it. For example, a ShaderVariableFloat3 passes value1..value3 as three
        // floats.
        private void applyUniform(GLSLShaderObjectsState state, ShaderVariable v) {
            // Only float, int, float4, float3 and float2 uniforms are handled. Any other type
            // throws and aborts the whole unwrap.
            if (v instanceof ShaderVariableFloat) {
                ShaderVariableFloat var = (ShaderVariableFloat) v;
                state.setUniform(var.name, var.value1);
            } else if (v instanceof ShaderVariableInt) {
                ShaderVariableInt var = (ShaderVariableInt) v;
                state.setUniform(var.name, var.value1);
            } else if (v instanceof ShaderVariableFloat4) {
                ShaderVariableFloat4 var = (ShaderVariableFloat4) v;
                state.setUniform(var.name, var.value1, var.value2, var.value3, var.value4);
            } else if (v instanceof ShaderVariableFloat3) {
                ShaderVariableFloat3 var = (ShaderVariableFloat3) v;
                state.setUniform(var.name, var.value1, var.value2, var.value3);
            } else if (v instanceof ShaderVariableFloat2) {
                ShaderVariableFloat2 var = (ShaderVariableFloat2) v;
                state.setUniform(var.name, var.value1, var.value2);
            } else {
                throw new UnsupportedOperationException(v.getClass() + " unsupported");
            }
        }

        private void applyAttribute(GLSLShaderObjectsState state, ShaderVariable v) {
            throw new UnsupportedOperationException("Attributes not supported");
        }
    };
    /**
     * Rebuilds a wireframe state from the enabled flag, antialiasing, the face to draw and the
     * line width.
     */
    private Unwrapper wireframeStateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            WireframeStateDataWrapper data = (WireframeStateDataWrapper) dataWrapper;
            WireframeState state = renderer.createWireframeState();
            state.setEnabled(data.getEnabled());
            state.setAntialiased(data.getAntialiased());
            state.setFace(data.getFace());
            state.setLineWidth(data.getLineWidth());
            return state;
        }
    };
    /**
     * Rebuilds a light state and attaches one new light for each entry in the wrapper's light
     * list, in list order.
     */
    private Unwrapper lightStateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            LightStateDataWrapper data = (LightStateDataWrapper) dataWrapper;
            LightState state = renderer.createLightState();
            state.setEnabled(data.getEnabled());
            // Only the global ambient color is cloned. Every other value is passed on exactly as
            // the wrapper's getter returns it.
            state.setGlobalAmbient(data.getGlobalAmbient().clone());
            state.setLightMask(data.getLightMask());
            state.setLocalViewer(data.getLocalViewer());
            state.setSeparateSpecular(data.getSeparateSpecular());
            state.setTwoSidedLighting(data.getTwoSidedLighting());
            for (AbstractLightDataWrapper lightData : data.getLightList()) {
                // Each light is produced by its own data wrapper's createLight, so the kind of
                // light depends on the concrete AbstractLightDataWrapper in the list.
                state.attach(lightData.createLight());
            }
            return state;
        }
    };
    /**
     * Rebuilds a depth-buffer state from the enabled flag, the comparison function and the write
     * flag.
     */
    private Unwrapper zBufferStateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            ZBufferState state = renderer.createZBufferState();
            ZBufferStateDataWrapper data = (ZBufferStateDataWrapper) dataWrapper;
            state.setEnabled(data.getEnabled());
            state.setFunction(data.getFunction());
            state.setWritable(data.getWritable());
            return state;
        }
    };

    /**
     * Rebuilds a blend state. The alpha-test settings (test enabled, test function, reference) and
     * the blending settings (equations, source and destination functions, constant color) are
     * copied separately for RGB and alpha where the state has both.
     */
    private Unwrapper blendStateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            BlendStateDataWrapper data = (BlendStateDataWrapper) dataWrapper;
            BlendState state = renderer.createBlendState();

            state.setEnabled(data.getEnabled());
            state.setTestEnabled(data.getTestEnabled());
            state.setBlendEnabled(data.getBlendEnabled());

            state.setBlendEquationAlpha(data.getBlendEquationAlpha());
            state.setBlendEquationRGB(data.getBlendEquationRGB());

            state.setConstantColor(data.getConstantColor());

            state.setDestinationFunctionAlpha(data.getDestinationFunctionAlpha());
            state.setDestinationFunctionRGB(data.getDestinationFunctionRGB());

            state.setReference(data.getReference());

            state.setSourceFunctionAlpha(data.getSourceFunctionAlpha());
            state.setSourceFunctionRGB(data.getSourceFunctionRGB());

            state.setTestFunction(data.getTestFunction());

            return state;
        }
    };
    /**
     * Rebuilds a material state from the enabled flag, the four colors, shininess, color-material
     * mode and the face the material applies to.
     */
    private Unwrapper materialStateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            MaterialStateDataWrapper data = (MaterialStateDataWrapper) dataWrapper;
            MaterialState state = renderer.createMaterialState();
            state.setEnabled(data.getEnabled());
            state.setAmbient(data.getAmbient());
            state.setColorMaterial(data.getColorMaterial());
            state.setDiffuse(data.getDiffuse());
            state.setEmissive(data.getEmissive());
            state.setMaterialFace(data.getMaterialFace());
            state.setShininess(data.getShininess());
            state.setSpecular(data.getSpecular());
            return state;
        }
    };
    /**
     * Rebuilds a color-mask state from the enabled flag and the four per-channel write flags.
     */
    private Unwrapper colorMaskSateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            ColorMaskStateDataWrapper data = (ColorMaskStateDataWrapper) dataWrapper;
            ColorMaskState state = renderer.createColorMaskState();
            state.setEnabled(data.getEnabled());
            state.setAlpha(data.getAlpha());
            state.setRed(data.getRed());
            state.setGreen(data.getGreen());
            state.setBlue(data.getBlue());
            return state;
        }
    };
    /**
     * Rebuilds a clip state by copying six planes, indices 0 to 5, whether or not each one is
     * enabled.
     */
    private Unwrapper clipStateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            ClipStateDataWrapper data = (ClipStateDataWrapper) dataWrapper;
            ClipState state = renderer.createClipState();
            state.setEnabled(data.getEnabled());
            for (int i = 0; i < 6; i++) {
                boolean planeEnabled = data.getPlaneEnabled(i);
                // Each plane equation is read as four coefficients eq[0]..eq[3], so the wrapper
                // must return an array of at least four entries for every index 0..5. A shorter
                // array throws ArrayIndexOutOfBoundsException.
                double[] eq = data.getClipPlaneEquation(i);
                state.setEnableClipPlane(i, planeEnabled);
                state.setClipPlaneEquation(i, eq[0], eq[1], eq[2], eq[3]);
            }
            return state;
        }
    };
    /**
     * Registered for NullStateDataWrapper, so unwrapping such a wrapper yields null instead of a
     * RenderState.
     */
    private Unwrapper nullStateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            return null;
        }
    };
    /**
     * Rebuilds a cull state from the enabled flag, the face to cull and the polygon winding order.
     */
    private Unwrapper cullStateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            CullStateDataWrapper wrapper = (CullStateDataWrapper) dataWrapper;
            CullState state = renderer.createCullState();
            state.setEnabled(wrapper.getEnabled());
            state.setCullFace(wrapper.getFace());
            state.setPolygonWind(wrapper.getPolygonWind());
            return state;
        }
    };
    /**
     * Rebuilds a shade state from the enabled flag and the shading mode.
     */
    private Unwrapper shadeStateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            ShadeStateDataWrapper wrapper = (ShadeStateDataWrapper) dataWrapper;
            ShadeState state = renderer.createShadeState();
            state.setEnabled(wrapper.getEnabled());
            state.setShadeMode(wrapper.getShadeMode());
            return state;
        }
    };
    /**
     * Rebuilds a stencil state. Every function, mask, reference and operation is copied for both
     * the front and back faces, whatever the two-sided flag holds.
     */
    private Unwrapper stencilStateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            StencilStateDataWrapper data = (StencilStateDataWrapper) dataWrapper;
            StencilState state = renderer.createStencilState();
            state.setEnabled(data.getEnabled());
            state.setUseTwoSided(data.getUseTwoSided());
            state.setStencilFuncMaskBack(data.getStencilFuncMaskBack());
            state.setStencilFuncMaskFront(data.getStencilFuncMaskFront());
            state.setStencilFunctionBack(data.getStencilFunctionBack());
            state.setStencilFunctionFront(data.getStencilFunctionFront());
            state.setStencilOpFailBack(data.getStencilOpFailBack());
            state.setStencilOpFailFront(data.getStencilOpFailFront());
            state.setStencilOpZFailBack(data.getStencilOpZFailBack());
            state.setStencilOpZFailFront(data.getStencilOpZFailFront());
            state.setStencilOpZPassBack(data.getStencilOpZPassBack());
            state.setStencilOpZPassFront(data.getStencilOpZPassFront());
            state.setStencilReferenceBack(data.getStencilReferenceBack());
            state.setStencilReferenceFront(data.getStencilReferenceFront());
            state.setStencilWriteMaskBack(data.getStencilWriteMaskBack());
            state.setStencilWriteMaskFront(data.getStencilWriteMaskFront());
            return state;
        }
    };

    /**
     * Builds one Texture from its data wrapper. It decodes the image, creates the Texture subclass
     * that matches the declared type, then copies every sampling, combine, wrap and transform
     * setting. Public because the texture state unwrapper and callers outside this class both use
     * it.
     */
    public Texture unwrapTextureData(TextureDataWrapper x) {
        Image image = null;
        try {
            // The image is loaded before the type is checked, so an unsupported type still costs
            // an archive lookup and decode before it throws. A null location gives a null image,
            // and the texture is then built with no image data.
            image = loadImage(x.getImageLocation());
        } catch (IOException ex) {
            // IOException is checked, and the Function3 apply signature cannot declare it, so it
            // is rethrown unchecked with the cause kept.
            throw new RuntimeException(ex);
        }
        Texture t = null;
        // Only the four listed types are handled. Any other type value reaches the default branch
        // and throws IllegalArgumentException.
        switch (x.getType()) {
            case OneDimensional:
                t = new Texture1D();
                break;
            case TwoDimensional:
                t = new Texture2D();
                break;
            case ThreeDimensional:
                t = new Texture3D();
                break;
            case CubeMap:
                t = new TextureCubeMap();
                break;
            default:
                throw new IllegalArgumentException("Texture type should be 1D, 2D, 3D or Cebemap");
        }

        //Setting texture props...
        t.setAnisotropicFilterPercent(x.getAnisotropicFilterPercent());
        t.setApply(x.getApply());
        t.setBlendColor(x.getBlendColor());
        t.setBorderColor(x.getBorderColor());
        t.setCombineFuncAlpha(x.getCombineFuncAlpha());
        t.setCombineFuncRGB(x.getCombineFuncRGB());
        t.setCombineOp0Alpha(x.getCombineOp0Alpha());
        t.setCombineOp0RGB(x.getCombineOp0RGB());
        t.setCombineOp1Alpha(x.getCombineOp1Alpha());
        t.setCombineOp1RGB(x.getCombineOp1RGB());
        t.setCombineOp2Alpha(x.getCombineOp2Alpha());
        t.setCombineOp2RGB(x.getCombineOp2RGB());
        t.setCombineScaleAlpha(x.getCombineScaleAlpha());
        t.setCombineScaleRGB(x.getCombineScaleRGB());
        t.setCombineSrc0Alpha(x.getCombineSrc0Alpha());
        t.setCombineSrc0RGB(x.getCombineSrc0RGB());
        t.setCombineSrc1Alpha(x.getCombineSrc1Alpha());
        t.setCombineSrc1RGB(x.getCombineSrc1RGB());
        t.setCombineSrc2Alpha(x.getCombineSrc2Alpha());
        t.setCombineSrc2RGB(x.getCombineSrc2RGB());
        t.setDepthCompareFunc(x.getDepthCompareFunc());
        t.setDepthCompareMode(x.getDepthCompareMode());
        t.setDepthMode(x.getDepthMode());
        t.setEnvironmentalMapMode(x.getEnvironmentalMapMode());
        t.setHasBorder(x.getHasBorder());
        // The decoded image and its archive UID are both stored. The UID is the value
        // TextureDataWrapper exposes as the image location, so it can be carried back out when the
        // state is wrapped again.
        t.setImage(image);
        t.setImageLocation(x.getImageLocation());
        t.setMagnificationFilter(x.getMagnificationFilter());
        t.setMinificationFilter(x.getMinificationFilter());
        t.setRenderToTextureType(x.getRttSource());
        t.setRotation(x.getRotation());
        t.setScale(x.getScale());
        t.setTranslation(x.getTranslation());
        // Wrap modes are set per axis, one call each for R, S and T, with a separate getter for
        // each.
        t.setWrap(Texture.WrapAxis.R, x.getWrapR());
        t.setWrap(Texture.WrapAxis.S, x.getWrapS());
        t.setWrap(Texture.WrapAxis.T, x.getWrapT());
        return t;
    }
    /**
     * Rebuilds a texture state and fills only the units the wrapper lists. Unit indices need not
     * be contiguous: for indices {0, 2}, textures are set on units 0 and 2 and unit 1 is left
     * unset.
     */
    private Unwrapper textureStateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            TextureStateDataWrapper data = (TextureStateDataWrapper) dataWrapper;

            TextureState state = renderer.createTextureState();
            state.setEnabled(data.getEnabled());
            state.setCorrectionType(data.getCorrectionType());
            state.setTextureCoordinateOffset(data.getTextureCoordinateOffset());


            // Each texture is decoded from the archive on every unwrap. Two units that refer to
            // the same image therefore produce two separate Texture and Image objects.
            for (int unit : data.getTextureUnitIndices()) {
                TextureDataWrapper x = data.getTextureDataWrapper(unit);
                Texture t = unwrapTextureData(x);

                //attaching it
                state.setTexture(t, unit);
            }
            return state;
        }
    };
    /**
     * Rebuilds a fog state from color, density, density function, start and end distances, quality
     * and source.
     */
    private Unwrapper fogStateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            FogState state = renderer.createFogState();
            FogStateDataWrapper data = (FogStateDataWrapper) dataWrapper;

            state.setColor(data.getColor());
            state.setDensity(data.getDensity());
            state.setDensityFunction(data.getDensityFunction());
            state.setEnabled(data.getEnabled());
            state.setEnd(data.getEnd());
            state.setQuality(data.getQuality());
            state.setSource(data.getSource());
            state.setStart(data.getStart());
            return state;
        }
    };
    /**
     * Rebuilds a stipple state from the enabled flag and the stipple mask.
     */
    private Unwrapper stippleStateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            StippleState state = renderer.createStippleState();
            StippleStateDataWrapper data = (StippleStateDataWrapper) dataWrapper;
            state.setEnabled(data.getEnabled());
            state.setStippleMask(data.getStippleMask());
            return state;
        }
    };

    /**
     * Fetches the image bytes stored under the given archive UID from the ImageArchiveModule,
     * decodes them with ImageIO, and converts the result to a jME Image, passing true as
     * TextureManager's flag.
     */
    private Image loadImage(String archiveImageUID) throws IOException {
        // A null UID means the texture has no image, and null is returned without asking the
        // archive.
        if (archiveImageUID == null) {
            return null;
        }
        ImageArchiveImage image = getModule(ImageArchiveModule.class).getImage(archiveImageUID);

        ByteArrayInputStream in = new ByteArrayInputStream(image.getData());
        // ImageIO.read returns null when no registered reader recognises the bytes. That null is
        // handed on to TextureManager.loadImage unchanged.
        BufferedImage im = ImageIO.read(in);
        return TextureManager.loadImage(im, true);
    }
    /**
     * Rebuilds a vertex program state. The program and each parameter are optional and are applied
     * only when present.
     */
    private Unwrapper vertexProgramStateUnwrapper = new Unwrapper() {

        @Override
        public RenderState apply(RenderStateDataWrapper dataWrapper, Renderer renderer, SpatialInfo info) {
            VertexProgramStateDataWrapper data = (VertexProgramStateDataWrapper) dataWrapper;
            VertexProgramState state = renderer.createVertexProgramState();
            state.setEnabled(data.getEnabled());
            // With no program text the state keeps its enabled flag and parameters but has nothing
            // loaded.
            if (data.getProgram() != null) {
                state.load(data.getProgram());
            }
            // Keys are parameter slots and values are the float arrays for those slots. For
            // example, {0: [1,2,3,4], 1: []} sets slot 0 and skips slot 1, because empty and null
            // arrays are ignored.
            Map<Integer, float[]> params = data.getParameters();
            if (params != null) {
                for (Integer index : params.keySet()) {
                    float[] p = params.get(index);
                    if (p != null && p.length > 0) {
                        state.setParameter(p, index);
                    }
                }
            }
            return state;
        }
    };

    /**
     * Fills both lookup tables. newWrapper and unwrap read them, so neither works before this
     * runs; until then unwrap throws NullPointerException and newWrapper returns null.
     */
    @Override
    public void initializeModule() {
        // Keys are enum ordinals, so they only match the StateType enum they were built from and
        // should not be kept outside the running program.
        WRAPPER_CLASSES.put(RenderState.StateType.Blend.ordinal(), BlendStateDataWrapper.class);
        WRAPPER_CLASSES.put(RenderState.StateType.Clip.ordinal(), ClipStateDataWrapper.class);
        WRAPPER_CLASSES.put(RenderState.StateType.ColorMask.ordinal(), ColorMaskStateDataWrapper.class);
        WRAPPER_CLASSES.put(RenderState.StateType.Cull.ordinal(), CullStateDataWrapper.class);
        WRAPPER_CLASSES.put(RenderState.StateType.Fog.ordinal(), FogStateDataWrapper.class);
        WRAPPER_CLASSES.put(RenderState.StateType.GLSLShaderObjects.ordinal(), GLSLShaderObjectsStateDataWrapper.class);
        WRAPPER_CLASSES.put(RenderState.StateType.Material.ordinal(), MaterialStateDataWrapper.class);
        WRAPPER_CLASSES.put(RenderState.StateType.Shade.ordinal(), ShadeStateDataWrapper.class);
        WRAPPER_CLASSES.put(RenderState.StateType.Light.ordinal(), LightStateDataWrapper.class);
        WRAPPER_CLASSES.put(RenderState.StateType.Stencil.ordinal(), StencilStateDataWrapper.class);
        WRAPPER_CLASSES.put(RenderState.StateType.Stipple.ordinal(), StippleStateDataWrapper.class);
        WRAPPER_CLASSES.put(RenderState.StateType.Texture.ordinal(), TextureStateDataWrapper.class);
        WRAPPER_CLASSES.put(RenderState.StateType.Wireframe.ordinal(), WireframeStateDataWrapper.class);
        WRAPPER_CLASSES.put(RenderState.StateType.VertexProgram.ordinal(), VertexProgramStateDataWrapper.class);
        WRAPPER_CLASSES.put(RenderState.StateType.ZBuffer.ordinal(), ZBufferStateDataWrapper.class);

        // Sixteen unwrappers are registered, one more than WRAPPER_CLASSES holds, because
        // NullStateDataWrapper can be unwrapped but has no StateType for newWrapper to create.
        UNWRAPPERS.put(BlendStateDataWrapper.class, blendStateUnwrapper);
        UNWRAPPERS.put(MaterialStateDataWrapper.class, materialStateUnwrapper);
        UNWRAPPERS.put(ColorMaskStateDataWrapper.class, colorMaskSateUnwrapper);
        UNWRAPPERS.put(ClipStateDataWrapper.class, clipStateUnwrapper);
        UNWRAPPERS.put(NullStateDataWrapper.class, nullStateUnwrapper);
        UNWRAPPERS.put(CullStateDataWrapper.class, cullStateUnwrapper);
        UNWRAPPERS.put(ShadeStateDataWrapper.class, shadeStateUnwrapper);
        UNWRAPPERS.put(StencilStateDataWrapper.class, stencilStateUnwrapper);
        UNWRAPPERS.put(TextureStateDataWrapper.class, textureStateUnwrapper);
        UNWRAPPERS.put(FogStateDataWrapper.class, fogStateUnwrapper);
        UNWRAPPERS.put(ZBufferStateDataWrapper.class, zBufferStateUnwrapper);
        UNWRAPPERS.put(StippleStateDataWrapper.class, stippleStateUnwrapper);
        UNWRAPPERS.put(WireframeStateDataWrapper.class, wireframeStateUnwrapper);
        UNWRAPPERS.put(VertexProgramStateDataWrapper.class, vertexProgramStateUnwrapper);
        UNWRAPPERS.put(LightStateDataWrapper.class, lightStateUnwrapper);
        UNWRAPPERS.put(GLSLShaderObjectsStateDataWrapper.class, glslShaderObjectStateUnwrapper);
    }

    /**
     * Picks a wrapper factory from the state's StateType and returns a new wrapper describing the
     * state. A null state gives a null wrapper.
     */
    public RenderStateDataWrapper wrap(RenderState rs, SpatialInfo info) {
        if (rs == null) {
            return null;
        }
        // Any StateType outside the fifteen cases listed reaches the default branch and throws
        // UnsupportedOperationException.
        switch (rs.getStateType()) {
            case Blend:
                return BlendStateDataWrapper.newInstance((BlendState) rs);
            case Material:
                return MaterialStateDataWrapper.newInstance((MaterialState) rs);
            case ColorMask:
                return ColorMaskStateDataWrapper.newInstance((ColorMaskState) rs);
            case Clip:
                return ClipStateDataWrapper.newInstance((ClipState) rs);
            case Cull:
                return CullStateDataWrapper.newInstance((CullState) rs);
            case Shade:
                return ShadeStateDataWrapper.newInstance((ShadeState) rs);
            case Stencil:
                return StencilStateDataWrapper.newInstance((StencilState) rs);
            case Texture:
                return TextureStateDataWrapper.newInstance((TextureState) rs);
            case Fog:
                return FogStateDataWrapper.newInstance((FogState) rs);
            case ZBuffer:
                return ZBufferStateDataWrapper.newInstance((ZBufferState) rs);
            case Stipple:
                return StippleStateDataWrapper.newInstance((StippleState) rs);
            case Wireframe:
                return WireframeStateDataWrapper.newInstance((WireframeState) rs);
            case VertexProgram:
                return VertexProgramStateDataWrapper.newInstance((VertexProgramState) rs);
            case Light:
                return LightStateDataWrapper.newInstance((LightState) rs);
            case GLSLShaderObjects:
                // Here info must not be null. The id and label come from the SpatialInfo keys
                // written by the GLSL unwrapper, not from the shader state itself.
                return GLSLShaderObjectsStateDataWrapper.newInstance((GLSLShaderObjectsState) rs, info.getString("shaderid"), info.getString("shaderlabel"));
            default:
                throw new UnsupportedOperationException("No data wrapper for render state " + rs);
        }
    }

    /**
     * Dispatches on the wrapper's exact runtime class. A null wrapper, or a class with no
     * registered unwrapper, throws NullPointerException here, because the map lookup then returns
     * null or receives a null key.
     */
    public RenderState unwrap(RenderStateDataWrapper w, Renderer renderer, SpatialInfo info) {
        return UNWRAPPERS.get(w.getClass()).apply(w, renderer, info);
    }

    /**
     * Creates an empty wrapper for a state type by calling the wrapper class's static no-argument
     * newInstance method through reflection. It returns null for a type with no registered wrapper
     * class.
     */
    public RenderStateDataWrapper newWrapper(RenderState.StateType type) {
        Class<? extends RenderStateDataWrapper> wrapperClass = WRAPPER_CLASSES.get(type.ordinal());
        if (wrapperClass != null) {
            try {
                // The target is a static method, so invoke is given null as the receiver. A class
                // without a public no-argument newInstance throws NoSuchMethodException, and that
                // surfaces as the RuntimeException below.
                return (RenderStateDataWrapper) wrapperClass.getMethod("newInstance").invoke(null);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return null;
    }
}
