/*
 * Holds a jME Texture's settings in one mutable object and turns them to and from a fixed binary
 * layout. These settings are the apply and combiner modes, filters, depth and environment modes,
 * per-axis wrap modes, colors, transform and image location. The Texture constructor copies the
 * texture's values and replaces null colors and transform parts with neutral defaults, while the
 * no-argument constructor sets a full default state; newInstance is the public way to get either
 * one. writeBinary and readBinary must stay in lockstep: enums travel as ordinal ints, colors as
 * packed ARGB ints, the image location as a flagged char sequence and the transform as raw floats.
 * readBinary overwrites a live instance and fills rotation, translation and scale in place, so
 * those three objects must exist before it runs.
 */
package it.beltevo.jupiter.datawrappers;

import com.jme.image.Texture;
import com.jme.image.Texture.ApplyMode;
import com.jme.image.Texture.CombinerFunctionAlpha;
import com.jme.image.Texture.CombinerFunctionRGB;
import com.jme.image.Texture.CombinerOperandAlpha;
import com.jme.image.Texture.CombinerOperandRGB;
import com.jme.image.Texture.CombinerScale;
import com.jme.image.Texture.CombinerSource;
import com.jme.image.Texture.DepthTextureCompareFunc;
import com.jme.image.Texture.DepthTextureCompareMode;
import com.jme.image.Texture.DepthTextureMode;
import com.jme.image.Texture.EnvironmentalMapMode;
import com.jme.image.Texture.MagnificationFilter;
import com.jme.image.Texture.MinificationFilter;
import com.jme.image.Texture.RenderToTextureType;
import com.jme.image.Texture.Type;
import com.jme.image.Texture.WrapAxis;
import com.jme.image.Texture.WrapMode;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;

import it.beltevo.jupiter.io.BinaryData;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

/**
 * A Data Wrapper containing all the informations regarding a @see Texture
 */
public class TextureDataWrapper
     implements BinaryData, Serializable
{
    private ApplyMode apply;
    private ColorRGBA blendColor,border;
    private CombinerFunctionAlpha combineFuncAlpha;
    private CombinerFunctionRGB combineFuncRGB;
    private CombinerOperandAlpha combineOp0Alpha,combineOp1Alpha,combineOp2Alpha;
    private CombinerOperandRGB combineOp0RGB,combineOp1RGB,combineOp2RGB;
    private CombinerScale combineScaleAlpha,combineScaleRGB;
    private CombinerSource combineSrc0Alpha,combineSrc0RGB,combineSrc1Alpha,combineSrc1RGB,combineSrc2Alpha,combineSrc2RGB;
    private DepthTextureCompareFunc depthCompareFunc;
    private DepthTextureCompareMode depthCompareMode;
    private DepthTextureMode depthMode;
    private EnvironmentalMapMode environmentalMapMode;
    private String imageLocation;
    private MagnificationFilter magnificationFilter;
    private MinificationFilter minificationFilter;
    private RenderToTextureType rttSource;
    private Type type;
    /**
     * The Texture constructor queries only the axes that the texture type uses and copies the
     * others from a lower axis, so all three are always filled.
     */
    private WrapMode wrapR,wrapS,wrapT;

    /**
     * Both constructors leave this and the two vectors below non-null, because readBinary writes
     * into these objects instead of replacing them.
     */
    private Quaternion rotation;
    private Vector3f translation;
    private Vector3f scale;

    private float anisotropicFilterPercent;
    private boolean hasBorder;

    /**
     * Gives a wrapper in the no-argument constructor's default state, ready for setters or for
     * readBinary.
     */
    public static TextureDataWrapper newInstance()
    {
        return new TextureDataWrapper();
    }

    /**
     * Takes a snapshot of tex's settings; it throws IllegalArgumentException for a texture type
     * outside the four handled cases, and NullPointerException if tex is null.
     */
    public static TextureDataWrapper newInstance(Texture tex)
    {
        return new TextureDataWrapper(tex);
    }

    /**
     * Non-null colors and transform parts are stored as tex's getters return them, while null ones
     * get neutral defaults so that writeBinary and readBinary have objects to work on.
     */
    protected TextureDataWrapper(Texture tex)
    {
        super();
        // A missing color becomes opaque black (0,0,0,1), and the border color below uses the same
        // fallback.
        this.blendColor=((tex.getBlendColor()==null)?new ColorRGBA(0.0f,0.0f,0.0f,1.0f):tex.getBlendColor());
        this.border=((tex.getBorderColor()==null)?new ColorRGBA(0.0f,0.0f,0.0f,1.0f):tex.getBorderColor());
        this.translation=((tex.getTranslation()==null)?new Vector3f(0.0f,0.0f,0.0f):tex.getTranslation());
        // A missing scale defaults to 1 on each axis, the identity for scaling, not 0.
        this.scale=((tex.getScale()==null)?new Vector3f(1.0f,1.0f,1.0f):tex.getScale());
        // Zero Euler angles produce the identity quaternion, so a missing rotation means no
        // rotation.
        this.rotation=((tex.getRotation()==null)?new Quaternion().fromAngles(0.0f,0.0f,0.0f):tex.getRotation());
        this.anisotropicFilterPercent=tex.getAnisotropicFilterPercent();
        this.apply=tex.getApply();
        this.minificationFilter=tex.getMinificationFilter();
        this.magnificationFilter=tex.getMagnificationFilter();
        this.environmentalMapMode=tex.getEnvironmentalMapMode();
        this.rttSource=tex.getRTTSource();
        this.hasBorder=tex.hasBorder();

        // Enum values are copied with no null checks, so any that come back null will make
        // writeBinary throw NullPointerException at its ordinal() call.
        this.combineFuncRGB=tex.getCombineFuncRGB();
        this.combineSrc0RGB=tex.getCombineSrc0RGB();
        this.combineSrc1RGB=tex.getCombineSrc1RGB();
        this.combineSrc2RGB=tex.getCombineSrc2RGB();
        this.combineOp0RGB=tex.getCombineOp0RGB();
        this.combineOp1RGB=tex.getCombineOp1RGB();
        this.combineOp2RGB=tex.getCombineOp2RGB();
        this.combineScaleRGB=tex.getCombineScaleRGB();

        this.combineFuncAlpha=tex.getCombineFuncAlpha();
        this.combineSrc0Alpha=tex.getCombineSrc0Alpha();
        this.combineSrc1Alpha=tex.getCombineSrc1Alpha();
        this.combineSrc2Alpha=tex.getCombineSrc2Alpha();
        this.combineOp0Alpha=tex.getCombineOp0Alpha();
        this.combineOp1Alpha=tex.getCombineOp1Alpha();
        this.combineOp2Alpha=tex.getCombineOp2Alpha();
        this.combineScaleAlpha=tex.getCombineScaleAlpha();

        this.depthCompareMode=tex.getDepthCompareMode();
        this.depthCompareFunc=tex.getDepthCompareFunc();
        this.depthMode=tex.getDepthMode();
        this.type=tex.getType();
        // This may be null, and writeBinary handles that case with a presence flag.
        this.imageLocation=tex.getImageLocation();

        // Each case sets all three wrap fields, so none is left unset for writeBinary, which
        // writes all three; a null type throws NullPointerException at the switch itself.
        switch(tex.getType())
        {
            case OneDimensional:
                // Example: a 1D texture whose S wrap is mode M ends up with S, T and R all M, and
                // only the S axis is queried.
                this.wrapS=tex.getWrap(WrapAxis.S);
                this.wrapT=wrapS;
                this.wrapR=wrapS;
                break;
            case TwoDimensional:
                this.wrapS=tex.getWrap(WrapAxis.S);
                this.wrapT=tex.getWrap(WrapAxis.T);
                // A 2D texture is queried on S and T only, and R takes T's value.
                this.wrapR=wrapT;
                break;
            case ThreeDimensional:
                this.wrapR=tex.getWrap(WrapAxis.R);
                this.wrapS=tex.getWrap(WrapAxis.S);
                this.wrapT=tex.getWrap(WrapAxis.T);
                break;
            // Cube maps are queried on all three axes, the same as 3D textures.
            case CubeMap:
                this.wrapR=tex.getWrap(WrapAxis.R);
                this.wrapS=tex.getWrap(WrapAxis.S);
                this.wrapT=tex.getWrap(WrapAxis.T);
                break;
            // Any Type constant not listed above is rejected instead of leaving the wrap fields
            // null.
            default:
                throw new IllegalArgumentException("invalid texture type "+tex.getType());
        }
    }

    /**
     * Sets every field except imageLocation, which stays null and is written as an absent flag by
     * writeBinary.
     */
    protected TextureDataWrapper()
    {
        super();
        this.blendColor=new ColorRGBA(0.0f,0.0f,0.0f,1.0f);
        this.border=new ColorRGBA(0.0f,0.0f,0.0f,1.0f);
        this.translation=new Vector3f(0.0f,0.0f,0.0f);
        this.scale=new Vector3f(1.0f,1.0f,1.0f);
        this.rotation=new Quaternion().fromAngles(0.0f,0.0f,0.0f);
        this.anisotropicFilterPercent=0.0f;
        this.apply=ApplyMode.Modulate;
        this.minificationFilter=Texture.MinificationFilter.NearestNeighborNoMipMaps;
        this.magnificationFilter=Texture.MagnificationFilter.NearestNeighbor;
        this.environmentalMapMode=Texture.EnvironmentalMapMode.None;
        this.rttSource=RenderToTextureType.RGBA;
        this.hasBorder=false;

        this.combineFuncRGB=CombinerFunctionRGB.Modulate;
        this.combineSrc0RGB=CombinerSource.CurrentTexture;
        this.combineSrc1RGB=CombinerSource.Previous;
        this.combineSrc2RGB=CombinerSource.Constant;
        this.combineOp0RGB=CombinerOperandRGB.SourceColor;
        this.combineOp1RGB=CombinerOperandRGB.SourceColor;
        this.combineOp2RGB=CombinerOperandRGB.SourceAlpha;
        this.combineScaleRGB=CombinerScale.One;

        this.combineFuncAlpha=CombinerFunctionAlpha.Modulate;
        this.combineSrc0Alpha=CombinerSource.CurrentTexture;
        this.combineSrc1Alpha=CombinerSource.Previous;
        this.combineSrc2Alpha=CombinerSource.Constant;
        this.combineOp0Alpha=CombinerOperandAlpha.SourceAlpha;
        this.combineOp1Alpha=CombinerOperandAlpha.SourceAlpha;
        this.combineOp2Alpha=CombinerOperandAlpha.SourceAlpha;
        this.combineScaleAlpha=CombinerScale.One;

        this.depthCompareMode=DepthTextureCompareMode.None;
        this.depthCompareFunc=DepthTextureCompareFunc.GreaterThanEqual;
        this.depthMode=DepthTextureMode.Intensity;

        this.wrapR=WrapMode.Clamp;
        this.wrapS=WrapMode.Clamp;
        this.wrapT=WrapMode.Clamp;

        // The default type is two-dimensional, yet the wrap fields above are set for all three
        // axes.
        this.type=Type.TwoDimensional;

    }

    /**
     * @return the apply
     */
    public ApplyMode getApply() {
        return apply;
    }

    /**
     * @param apply the apply to set
     */
    public void setApply(ApplyMode apply) {
        this.apply = apply;
    }

    /**
     * @return the blendColor
     */
    public ColorRGBA getBlendColor() {
        // Returns the stored object itself, so changes made to it show up in this wrapper and in
        // the next writeBinary.
        return blendColor;
    }

    /**
     * @param blendColor the blendColor to set
     */
    public void setBlendColor(ColorRGBA blendColor) {
        // Stores the reference as given; a null here makes writeBinary throw NullPointerException
        // at asIntARGB.
        this.blendColor = blendColor;
    }


    /**
     * @return the border
     */
    public ColorRGBA getBorderColor() {
        return border;
    }

    /**
     * @param border the border to set
     */
    public void setBorderColor(ColorRGBA border) {
        // Same rule as the blend color: a null border breaks writeBinary.
        this.border = border;
    }

    /**
     * @return the combineFuncAlpha
     */
    public CombinerFunctionAlpha getCombineFuncAlpha() {
        return combineFuncAlpha;
    }

    /**
     * @param combineFuncAlpha the combineFuncAlpha to set
     */
    public void setCombineFuncAlpha(CombinerFunctionAlpha combineFuncAlpha) {
        this.combineFuncAlpha = combineFuncAlpha;
    }

    /**
     * @return the combineFuncRGB
     */
    public CombinerFunctionRGB getCombineFuncRGB() {
        return combineFuncRGB;
    }

    /**
     * @param combineFuncRgb the combineFuncRGB to set
     */
    public void setCombineFuncRGB(CombinerFunctionRGB combineFuncRgb) {
        combineFuncRGB = combineFuncRgb;
    }

    public CombinerOperandAlpha getCombineOp0Alpha() {
        return combineOp0Alpha;
    }

    public void setCombineOp0Alpha(CombinerOperandAlpha combineOp0Alpha) {
        this.combineOp0Alpha = combineOp0Alpha;
    }

    public CombinerOperandRGB getCombineOp0RGB() {
        return combineOp0RGB;
    }

    public void setCombineOp0RGB(CombinerOperandRGB combineOp0RGB) {
        this.combineOp0RGB = combineOp0RGB;
    }

    public CombinerOperandAlpha getCombineOp1Alpha() {
        return combineOp1Alpha;
    }

    public void setCombineOp1Alpha(CombinerOperandAlpha combineOp1Alpha) {
        this.combineOp1Alpha = combineOp1Alpha;
    }

    public CombinerOperandRGB getCombineOp1RGB() {
        return combineOp1RGB;
    }

    public void setCombineOp1RGB(CombinerOperandRGB combineOp1RGB) {
        this.combineOp1RGB = combineOp1RGB;
    }

    public CombinerOperandAlpha getCombineOp2Alpha() {
        return combineOp2Alpha;
    }

    public void setCombineOp2Alpha(CombinerOperandAlpha combineOp2Alpha) {
        this.combineOp2Alpha = combineOp2Alpha;
    }

    public CombinerOperandRGB getCombineOp2RGB() {
        return combineOp2RGB;
    }

    public void setCombineOp2RGB(CombinerOperandRGB combineOp2RGB) {
        this.combineOp2RGB = combineOp2RGB;
    }

    public CombinerScale getCombineScaleAlpha() {
        return combineScaleAlpha;
    }

    public void setCombineScaleAlpha(CombinerScale combineScaleAlpha) {
        this.combineScaleAlpha = combineScaleAlpha;
    }

    public CombinerScale getCombineScaleRGB() {
        return combineScaleRGB;
    }

    public void setCombineScaleRGB(CombinerScale combineScaleRGB) {
        this.combineScaleRGB = combineScaleRGB;
    }

    /**
     * @return the combineSrc0Alpha
     */
    public CombinerSource getCombineSrc0Alpha() {
        return combineSrc0Alpha;
    }

    /**
     * @param combineSrc0Alpha the combineSrc0Alpha to set
     */
    public void setCombineSrc0Alpha(CombinerSource combineSrc0Alpha) {
        this.combineSrc0Alpha = combineSrc0Alpha;
    }

    /**
     * @return the combineSrc0RGB
     */
    public CombinerSource getCombineSrc0RGB() {
        return combineSrc0RGB;
    }

    /**
     * @param combineSrc0RGB the combineSrc0RGB to set
     */
    public void setCombineSrc0RGB(CombinerSource combineSrc0RGB) {
        this.combineSrc0RGB = combineSrc0RGB;
    }

    /**
     * @return the combineSrc1Alpha
     */
    public CombinerSource getCombineSrc1Alpha() {
        return combineSrc1Alpha;
    }

    /**
     * @param combineSrc1Alpha the combineSrc1Alpha to set
     */
    public void setCombineSrc1Alpha(CombinerSource combineSrc1Alpha) {
        this.combineSrc1Alpha = combineSrc1Alpha;
    }

    /**
     * @return the combineSrc1RGB
     */
    public CombinerSource getCombineSrc1RGB() {
        return combineSrc1RGB;
    }

    /**
     * @param combineSrc1RGB the combineSrc1RGB to set
     */
    public void setCombineSrc1RGB(CombinerSource combineSrc1RGB) {
        this.combineSrc1RGB = combineSrc1RGB;
    }

    /**
     * @return the combineSrc2Alpha
     */
    public CombinerSource getCombineSrc2Alpha() {
        return combineSrc2Alpha;
    }

    /**
     * @param combineSrc2Alpha the combineSrc2Alpha to set
     */
    public void setCombineSrc2Alpha(CombinerSource combineSrc2Alpha) {
        this.combineSrc2Alpha = combineSrc2Alpha;
    }

    /**
     * @return the combineSrc2RGB
     */
    public CombinerSource getCombineSrc2RGB() {
        return combineSrc2RGB;
    }

    /**
     * @param combineSrc2RGB the combineSrc2RGB to set
     */
    public void setCombineSrc2RGB(CombinerSource combineSrc2RGB) {
        this.combineSrc2RGB = combineSrc2RGB;
    }

  /**
     * @return the depthCompareFunc
     */
    public DepthTextureCompareFunc getDepthCompareFunc() {
        return depthCompareFunc;
    }

    /**
     * @param depthCompareFunc the depthCompareFunc to set
     */
    public void setDepthCompareFunc(DepthTextureCompareFunc depthCompareFunc) {
        this.depthCompareFunc = depthCompareFunc;
    }

    /**
     * @return the depthCompareMode
     */
    public DepthTextureCompareMode getDepthCompareMode() {
        return depthCompareMode;
    }

    /**
     * @param depthCompareMode the depthCompareMode to set
     */
    public void setDepthCompareMode(DepthTextureCompareMode depthCompareMode) {
        this.depthCompareMode = depthCompareMode;
    }

    /**
     * @return the depthMode
     */
    public DepthTextureMode getDepthMode() {
        return depthMode;
    }

    /**
     * @param depthMode the depthMode to set
     */
    public void setDepthMode(DepthTextureMode depthMode) {
        this.depthMode = depthMode;
    }

    /**
     * @return the environmentalMapMode
     */
    public EnvironmentalMapMode getEnvironmentalMapMode() {
        return environmentalMapMode;
    }

    /**
     * @param environmentalMapMode the environmentalMapMode to set
     */
    public void setEnvironmentalMapMode(EnvironmentalMapMode environmentalMapMode) {
        this.environmentalMapMode = environmentalMapMode;
    }

    /**
     * @return the imageLocation
     */
    public String getImageLocation() {
        return imageLocation;
    }

    /**
     * @param imageLocation the imageLocation to set
     */
    public void setImageLocation(String imageLocation) {
        // Null is allowed here: writeBinary then writes only a false flag, and readBinary restores
        // null.
        this.imageLocation = imageLocation;
    }

    /**
     * @return the magnificationFilter
     */
    public MagnificationFilter getMagnificationFilter() {
        return magnificationFilter;
    }

    /**
     * @param magnificationFilter the magnificationFilter to set
     */
    public void setMagnificationFilter(MagnificationFilter magnificationFilter) {
        this.magnificationFilter = magnificationFilter;
    }

    /**
     * @return the minificationFilter
     */
    public MinificationFilter getMinificationFilter() {
        return minificationFilter;
    }

    /**
     * @param minificationFilter the minificationFilter to set
     */
    public void setMinificationFilter(MinificationFilter minificationFilter) {
        this.minificationFilter = minificationFilter;
    }

    /**
     * @return the rttSource
     */
    public RenderToTextureType getRttSource() {
        return rttSource;
    }

    /**
     * @param rttSource the rttSource to set
     */
    public void setRttSource(RenderToTextureType rttSource) {
        this.rttSource = rttSource;
    }

    /**
     * @return the type
     */
    public Type getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(Type type) {
        // Only stores the type; the wrap fields are not re-derived the way the Texture constructor
        // does it.
        this.type = type;
    }

    /**
     * @return the rotation
     */
    public Quaternion getRotation() {
        return rotation;
    }

    /**
     * @param rotation the rotation to set
     */
    public void setRotation(Quaternion rotation) {
        // readBinary writes into whatever object is stored here, so a null rotation makes
        // readBinary throw NullPointerException.
        this.rotation = rotation;
    }

    public Vector3f getTranslation() {
        return translation;
    }

    public void setTranslation(Vector3f translation) {
        // Like the rotation, this must stay non-null for both writeBinary and readBinary.
        this.translation = translation;
    }

    public Vector3f getScale() {
        return scale;
    }

    public void setScale(Vector3f scale) {
        // Like the rotation, this must stay non-null for both writeBinary and readBinary.
        this.scale = scale;
    }

    /**
     * @return the anisotropicFilterPercent
     */
    public float getAnisotropicFilterPercent() {
        return anisotropicFilterPercent;
    }

    /**
     * @param anisotropicFilterPercent the anisotropicFilterPercent to set
     */
    public void setAnisotropicFilterPercent(float anisotropicFilterPercent) {
        this.anisotropicFilterPercent = anisotropicFilterPercent;
    }

    /**
     * @return whether the texture has a border
     */
    public boolean getHasBorder() {
        return hasBorder;
    }

    /**
     * @param border whether the texture has a border
     */
    public void setHasBorder(boolean border) {
        hasBorder = border;
    }

    /**
     * @return the wrapR
     */
    public WrapMode getWrapR() {
        return wrapR;
    }

    /**
     * @param wrapR the wrapR to set
     */
    public void setWrapR(WrapMode wrapR) {
        // Each wrap axis can be set on its own, and nothing here reapplies the constructor's
        // copying between axes.
        this.wrapR = wrapR;
    }

    /**
     * @return the wrapS
     */
    public WrapMode getWrapS() {
        return wrapS;
    }

    /**
     * @param wrapS the wrapS to set
     */
    public void setWrapS(WrapMode wrapS) {
        this.wrapS = wrapS;
    }

    /**
     * @return the wrapT
     */
    public WrapMode getWrapT() {
        return wrapT;
    }

    /**
     * @param wrapT the wrapT to set
     */
    public void setWrapT(WrapMode wrapT) {
        this.wrapT = wrapT;
    }

    /**
     * Writes every field in a fixed order that readBinary reads back the same way, so reordering,
     * adding or dropping a write breaks stored data unless readBinary changes with it. Example:
     * with imageLocation null the record is 170 bytes: 4 + 23 ints (92) + 1 flag + 7 ints (28) +
     * 11 floats (44) + 1 boolean.
     */
    public void writeBinary(DataOutput out) throws IOException {
        out.writeFloat(anisotropicFilterPercent);
        // Enums are stored by ordinal(), so the stored ints depend on the declaration order of the
        // jME enum constants.
        out.writeInt(apply.ordinal());
        // Packs the four float channels into one int, so colors come back only to that int's
        // precision.
        out.writeInt(blendColor.asIntARGB());
        out.writeInt(border.asIntARGB());
        out.writeInt(combineFuncAlpha.ordinal());
        out.writeInt(combineFuncRGB.ordinal());
        out.writeInt(combineOp0Alpha.ordinal());
        out.writeInt(combineOp0RGB.ordinal());
        out.writeInt(combineOp1Alpha.ordinal());
        out.writeInt(combineOp1RGB.ordinal());
        out.writeInt(combineOp2Alpha.ordinal());
        out.writeInt(combineOp2RGB.ordinal());
        out.writeInt(combineScaleAlpha.ordinal());
        out.writeInt(combineScaleRGB.ordinal());
        out.writeInt(combineSrc0Alpha.ordinal());
        out.writeInt(combineSrc0RGB.ordinal());
        out.writeInt(combineSrc1Alpha.ordinal());
        out.writeInt(combineSrc1RGB.ordinal());
        out.writeInt(combineSrc2Alpha.ordinal());
        out.writeInt(combineSrc2RGB.ordinal());
        out.writeInt(depthCompareFunc.ordinal());
        out.writeInt(depthCompareMode.ordinal());
        out.writeInt(depthMode.ordinal());
        out.writeInt(environmentalMapMode.ordinal());
        // A leading boolean tells a null location apart from a present one; a null location costs
        // just that one byte.
        if(imageLocation==null)
        {
            out.writeBoolean(false);
        }else{
            out.writeBoolean(true);
            // Example: "a.png" writes true, then 5, then five 2-byte chars, for 1 + 4 + 10 = 15
            // bytes.
            int charCount=imageLocation.length();
            out.writeInt(charCount);
            for(int i=0;i<charCount;i++)
            {
                // writeChar emits each UTF-16 unit as two bytes, matching readChar in readBinary,
                // and unlike writeUTF it has no 65535-byte limit.
                out.writeChar(imageLocation.charAt(i));
            }
        }
        out.writeInt(magnificationFilter.ordinal());
        out.writeInt(minificationFilter.ordinal());
        out.writeInt(rttSource.ordinal());
        out.writeInt(type.ordinal());
        out.writeInt(wrapR.ordinal());
        out.writeInt(wrapS.ordinal());
        out.writeInt(wrapT.ordinal());
        // Raw quaternion components are written so that the rotation comes back exactly, without
        // going through angles.
        out.writeFloat(rotation.x);
        out.writeFloat(rotation.y);
        out.writeFloat(rotation.z);
        out.writeFloat(rotation.w);
        out.writeFloat(translation.x);
        out.writeFloat(translation.y);
        out.writeFloat(translation.z);
        out.writeFloat(scale.x);
        out.writeFloat(scale.y);
        out.writeFloat(scale.z);
        // anisotropicFilterPercent appears a second time at the end of the record, and readBinary
        // reads both copies at the matching positions.
        out.writeFloat(anisotropicFilterPercent);
        out.writeBoolean(hasBorder);

    }

    /* (non-Javadoc)
     * @see it.beltevo.jupiter.io.BinaryData#readBinary(java.io.DataInput)
     */
    public void readBinary(DataInput in) throws IOException {
        //cache enumerative values
        CombinerOperandAlpha[] coa=CombinerOperandAlpha.values();
        // values() returns a fresh copy on each call, so the enums used for several fields are
        // fetched once. A stored int outside an enum's range throws
        // ArrayIndexOutOfBoundsException, and a short stream throws EOFException.
        CombinerOperandRGB[] cor=CombinerOperandRGB.values();
        CombinerScale[] cscale=CombinerScale.values();
        CombinerSource[] csource=CombinerSource.values();
        WrapMode[] wmode=WrapMode.values();
        // Reads in exactly writeBinary's order, and this first float is overwritten by the final
        // one near the end.
        anisotropicFilterPercent=in.readFloat();
        apply=ApplyMode.values()[in.readInt()];
        // New color objects are made here, unlike the transform below, which is filled in place.
        blendColor=new ColorRGBA();
        blendColor.fromIntARGB(in.readInt());
        border=new ColorRGBA();
        border.fromIntARGB(in.readInt());
        combineFuncAlpha=CombinerFunctionAlpha.values()[in.readInt()];
        combineFuncRGB=CombinerFunctionRGB.values()[in.readInt()];
        combineOp0Alpha=coa[in.readInt()];
        combineOp0RGB=cor[in.readInt()];
        combineOp1Alpha=coa[in.readInt()];
        combineOp1RGB=cor[in.readInt()];
        combineOp2Alpha=coa[in.readInt()];
        combineOp2RGB=cor[in.readInt()];
        combineScaleAlpha=cscale[in.readInt()];
        combineScaleRGB=cscale[in.readInt()];
        combineSrc0Alpha=csource[in.readInt()];
        combineSrc0RGB=csource[in.readInt()];
        combineSrc1Alpha=csource[in.readInt()];
        combineSrc1RGB=csource[in.readInt()];
        combineSrc2Alpha=csource[in.readInt()];
        combineSrc2RGB=csource[in.readInt()];
        depthCompareFunc=DepthTextureCompareFunc.values()[in.readInt()];
        depthCompareMode=DepthTextureCompareMode.values()[in.readInt()];
        depthMode=DepthTextureMode.values()[in.readInt()];
        environmentalMapMode=EnvironmentalMapMode.values()[in.readInt()];
        boolean hasImage=in.readBoolean();
        // Reset first so that a location from an earlier read does not survive when the stream
        // flags none.
        imageLocation=null;
        if(hasImage)
        {
            int charCount=in.readInt();
            // Starting from the empty string keeps a zero count distinct from null: flag true with
            // count 0 gives "", and flag false gives null.
            imageLocation="";
            for(int i=0;i<charCount;i++)
            {
                // Builds the string by repeated concatenation, consuming one two-byte char per
                // step.
                imageLocation+=in.readChar();
            }
        }
        magnificationFilter=MagnificationFilter.values()[in.readInt()];
        minificationFilter=MinificationFilter.values()[in.readInt()];
        rttSource=RenderToTextureType.values()[in.readInt()];
        type=Texture.Type.values()[in.readInt()];
        // Wrap modes are taken as stored, without the per-type axis copying that the Texture
        // constructor does.
        wrapR=wmode[in.readInt()];
        wrapS=wmode[in.readInt()];
        wrapT=wmode[in.readInt()];

        // Writes into the existing rotation object, so it must be non-null; any other holder of
        // that object sees the new values.
        rotation.x=in.readFloat();
        rotation.y=in.readFloat();
        rotation.z=in.readFloat();
        rotation.w=in.readFloat();

        // Filled in place like the rotation, so a null translation throws NullPointerException
        // here.
        translation.x=in.readFloat();
        translation.y=in.readFloat();
        translation.z=in.readFloat();

        // Filled in place like the rotation, so a null scale throws NullPointerException here.
        scale.x=in.readFloat();
        scale.y=in.readFloat();
        scale.z=in.readFloat();

        // The second copy of the anisotropic value overwrites the one read at the start, so this
        // is the value that stands.
        anisotropicFilterPercent=in.readFloat();
        // This is the last byte of the record, so a caller reading records back to back starts the
        // next one right after it.
        hasBorder=in.readBoolean();

    }
}
