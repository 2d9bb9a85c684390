// Stand-in of the jME 2.0 engine: a texture's image, image location, filters, wraps, combiners and transform, kept and returned.
package com.jme.image;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import java.io.Serializable;

public abstract class Texture implements Serializable {

    public enum Type { OneDimensional, TwoDimensional, ThreeDimensional, CubeMap }
    public enum ApplyMode { Replace, Decal, Modulate, Blend, Combine, Add }
    public enum MinificationFilter {
        NearestNeighborNoMipMaps, BilinearNoMipMaps, NearestNeighborNearestMipMap, BilinearNearestMipMap,
        NearestNeighborLinearMipMap, Trilinear
    }
    public enum MagnificationFilter { NearestNeighbor, Bilinear }
    public enum WrapAxis { S, T, R }
    public enum WrapMode { Repeat, MirroredRepeat, Clamp, MirrorClamp, BorderClamp, MirrorBorderClamp, EdgeClamp, MirrorEdgeClamp }
    public enum EnvironmentalMapMode { None, EyeLinear, ObjectLinear, SphereMap, NormalMap, ReflectionMap }
    public enum RenderToTextureType {
        RGB, RGBA, Depth, Alpha, Luminance, LuminanceAlpha, Intensity, Alpha4, Alpha8, Alpha12,
        Alpha16, Luminance4, Luminance8, Luminance12, Luminance16, Luminance4Alpha4, Luminance6Alpha2, Luminance8Alpha8,
        Luminance12Alpha4, Luminance12Alpha12, Luminance16Alpha16, Intensity4, Intensity8, Intensity12, Intensity16,
        R3_G3_B2, RGB4, RGB5, RGB8, RGB10, RGB12, RGB16, RGBA2, RGBA4, RGB5_A1, RGBA8, RGB10_A2, RGBA12, RGBA16, RGBA32F,
        RGB32F, Alpha32F, Intensity32F, Luminance32F, LuminanceAlpha32F, RGBA16F, RGB16F, Alpha16F, Intensity16F,
        Luminance16F, LuminanceAlpha16F
    }
    public enum CombinerFunctionRGB { Replace, Modulate, Add, AddSigned, Interpolate, Subtract, Dot3RGB, Dot3RGBA }
    public enum CombinerFunctionAlpha { Replace, Modulate, Add, AddSigned, Interpolate, Subtract }
    public enum CombinerSource {
        Previous, Constant, PrimaryColor, CurrentTexture, TextureUnit0, TextureUnit1, TextureUnit2,
        TextureUnit3, TextureUnit4, TextureUnit5, TextureUnit6, TextureUnit7, TextureUnit8, TextureUnit9, TextureUnit10,
        TextureUnit11, TextureUnit12, TextureUnit13, TextureUnit14, TextureUnit15, TextureUnit16, TextureUnit17,
        TextureUnit18, TextureUnit19, TextureUnit20, TextureUnit21, TextureUnit22, TextureUnit23, TextureUnit24,
        TextureUnit25, TextureUnit26, TextureUnit27, TextureUnit28, TextureUnit29, TextureUnit30, TextureUnit31
    }
    public enum CombinerOperandRGB { SourceColor, OneMinusSourceColor, SourceAlpha, OneMinusSourceAlpha }
    public enum CombinerOperandAlpha { SourceAlpha, OneMinusSourceAlpha }
    public enum CombinerScale { One, Two, Four }
    public enum DepthTextureCompareMode { None, RtoTexture }
    public enum DepthTextureCompareFunc { LessThanEqual, GreaterThanEqual }
    public enum DepthTextureMode { Luminance, Alpha, Intensity }

    private Image image;
    private String imageLocation;
    private ColorRGBA blendColor, borderColor;
    private Vector3f translation, scale;
    private Quaternion rotation;
    private float anisotropicFilterPercent;
    private boolean hasBorder;
    private ApplyMode apply = ApplyMode.Modulate;
    private MinificationFilter minificationFilter = MinificationFilter.NearestNeighborNoMipMaps;
    private MagnificationFilter magnificationFilter = MagnificationFilter.NearestNeighbor;
    private WrapMode wrapS = WrapMode.Clamp, wrapT = WrapMode.Clamp, wrapR = WrapMode.Clamp;
    private EnvironmentalMapMode environmentalMapMode = EnvironmentalMapMode.None;
    private RenderToTextureType rttSource = RenderToTextureType.RGBA;
    private CombinerFunctionRGB combineFuncRGB = CombinerFunctionRGB.Modulate;
    private CombinerFunctionAlpha combineFuncAlpha = CombinerFunctionAlpha.Modulate;
    private CombinerSource src0RGB = CombinerSource.CurrentTexture, src1RGB = CombinerSource.Previous, src2RGB = CombinerSource.Constant;
    private CombinerSource src0Alpha = CombinerSource.CurrentTexture, src1Alpha = CombinerSource.Previous, src2Alpha = CombinerSource.Constant;
    private CombinerOperandRGB op0RGB = CombinerOperandRGB.SourceColor, op1RGB = CombinerOperandRGB.SourceColor, op2RGB = CombinerOperandRGB.SourceAlpha;
    private CombinerOperandAlpha op0Alpha = CombinerOperandAlpha.SourceAlpha, op1Alpha = op0Alpha, op2Alpha = op0Alpha;
    private CombinerScale scaleRGB = CombinerScale.One, scaleAlpha = CombinerScale.One;
    private DepthTextureCompareMode depthCompareMode = DepthTextureCompareMode.None;
    private DepthTextureCompareFunc depthCompareFunc = DepthTextureCompareFunc.GreaterThanEqual;
    private DepthTextureMode depthMode = DepthTextureMode.Intensity;

    public abstract Type getType();

    public Image getImage() { return image; }
    public void setImage(Image i) { image = i; }
    public String getImageLocation() { return imageLocation; }
    public void setImageLocation(String l) { imageLocation = l; }
    public ColorRGBA getBlendColor() { return blendColor; }
    public void setBlendColor(ColorRGBA c) { blendColor = c; }
    public ColorRGBA getBorderColor() { return borderColor; }
    public void setBorderColor(ColorRGBA c) { borderColor = c; }
    public Vector3f getTranslation() { return translation; }
    public void setTranslation(Vector3f t) { translation = t; }
    public Vector3f getScale() { return scale; }
    public void setScale(Vector3f s) { scale = s; }
    public Quaternion getRotation() { return rotation; }
    public void setRotation(Quaternion r) { rotation = r; }
    public float getAnisotropicFilterPercent() { return anisotropicFilterPercent; }
    public void setAnisotropicFilterPercent(float p) { anisotropicFilterPercent = p; }
    public boolean hasBorder() { return hasBorder; }
    public void setHasBorder(boolean b) { hasBorder = b; }
    /**
     * These setters store null without a check. jME's Texture setters throw
     * IllegalArgumentException when given a null value.
     */
    public ApplyMode getApply() { return apply; }
    public void setApply(ApplyMode a) { apply = a; }
    public MinificationFilter getMinificationFilter() { return minificationFilter; }
    public void setMinificationFilter(MinificationFilter f) { minificationFilter = f; }
    public MagnificationFilter getMagnificationFilter() { return magnificationFilter; }
    public void setMagnificationFilter(MagnificationFilter f) { magnificationFilter = f; }
    public void setWrap(WrapMode m) { wrapS = wrapT = wrapR = m; }

    /**
     * A null axis sets wrapR here, and getWrap returns wrapR for a null axis. jME's Texture throws
     * IllegalArgumentException on a null axis or mode.
     */
    public void setWrap(WrapAxis axis, WrapMode m) {
        if (axis == WrapAxis.S) wrapS = m;
        else if (axis == WrapAxis.T) wrapT = m;
        else wrapR = m;
    }

    public WrapMode getWrap(WrapAxis axis) { return axis == WrapAxis.S ? wrapS : axis == WrapAxis.T ? wrapT : wrapR; }
    public EnvironmentalMapMode getEnvironmentalMapMode() { return environmentalMapMode; }
    public void setEnvironmentalMapMode(EnvironmentalMapMode m) { environmentalMapMode = m; }
    public RenderToTextureType getRTTSource() { return rttSource; }
    public void setRenderToTextureType(RenderToTextureType t) { rttSource = t; }
    public CombinerFunctionRGB getCombineFuncRGB() { return combineFuncRGB; }
    public void setCombineFuncRGB(CombinerFunctionRGB f) { combineFuncRGB = f; }
    public CombinerFunctionAlpha getCombineFuncAlpha() { return combineFuncAlpha; }
    public void setCombineFuncAlpha(CombinerFunctionAlpha f) { combineFuncAlpha = f; }
    public CombinerSource getCombineSrc0RGB() { return src0RGB; }
    public void setCombineSrc0RGB(CombinerSource s) { src0RGB = s; }
    public CombinerSource getCombineSrc1RGB() { return src1RGB; }
    public void setCombineSrc1RGB(CombinerSource s) { src1RGB = s; }
    public CombinerSource getCombineSrc2RGB() { return src2RGB; }
    public void setCombineSrc2RGB(CombinerSource s) { src2RGB = s; }
    public CombinerSource getCombineSrc0Alpha() { return src0Alpha; }
    public void setCombineSrc0Alpha(CombinerSource s) { src0Alpha = s; }
    public CombinerSource getCombineSrc1Alpha() { return src1Alpha; }
    public void setCombineSrc1Alpha(CombinerSource s) { src1Alpha = s; }
    public CombinerSource getCombineSrc2Alpha() { return src2Alpha; }
    public void setCombineSrc2Alpha(CombinerSource s) { src2Alpha = s; }
    public CombinerOperandRGB getCombineOp0RGB() { return op0RGB; }
    public void setCombineOp0RGB(CombinerOperandRGB o) { op0RGB = o; }
    public CombinerOperandRGB getCombineOp1RGB() { return op1RGB; }
    public void setCombineOp1RGB(CombinerOperandRGB o) { op1RGB = o; }
    public CombinerOperandRGB getCombineOp2RGB() { return op2RGB; }
    public void setCombineOp2RGB(CombinerOperandRGB o) { op2RGB = o; }
    public CombinerOperandAlpha getCombineOp0Alpha() { return op0Alpha; }
    public void setCombineOp0Alpha(CombinerOperandAlpha o) { op0Alpha = o; }
    public CombinerOperandAlpha getCombineOp1Alpha() { return op1Alpha; }
    public void setCombineOp1Alpha(CombinerOperandAlpha o) { op1Alpha = o; }
    public CombinerOperandAlpha getCombineOp2Alpha() { return op2Alpha; }
    public void setCombineOp2Alpha(CombinerOperandAlpha o) { op2Alpha = o; }
    public CombinerScale getCombineScaleRGB() { return scaleRGB; }
    public void setCombineScaleRGB(CombinerScale s) { scaleRGB = s; }
    public CombinerScale getCombineScaleAlpha() { return scaleAlpha; }
    public void setCombineScaleAlpha(CombinerScale s) { scaleAlpha = s; }
    public DepthTextureCompareMode getDepthCompareMode() { return depthCompareMode; }
    public void setDepthCompareMode(DepthTextureCompareMode m) { depthCompareMode = m; }
    public DepthTextureCompareFunc getDepthCompareFunc() { return depthCompareFunc; }
    public void setDepthCompareFunc(DepthTextureCompareFunc f) { depthCompareFunc = f; }
    public DepthTextureMode getDepthMode() { return depthMode; }
    public void setDepthMode(DepthTextureMode m) { depthMode = m; }
}
