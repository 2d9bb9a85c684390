/*
 * Captures a LightState's enabled, local-viewer, separate-specular and two-sided flags, its light
 * mask, its global ambient colour, and its lights as per-type wrappers for directional, point and
 * spot lights. It can also serialize all of this to a binary stream and back. The constructor that
 * takes a LightState converts each light according to its Light.Type. writeBinary and readBinary
 * share one field order, and each light's type goes first as an ordinal so the reader can create
 * the right wrapper before filling it. getVector picks the vector each wrapper type carries, so
 * both directions handle location and direction the same way.
 */
package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.light.DirectionalLight;
import com.jme.light.Light;
import com.jme.light.PointLight;
import com.jme.light.SpotLight;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.state.LightState;
import com.jme.scene.state.RenderState;

import it.beltevo.jupiter.datawrappers.AbstractLightDataWrapper;
import it.beltevo.jupiter.datawrappers.DirectionalLightDataWrapper;
import it.beltevo.jupiter.datawrappers.PointLightDataWrapper;
import it.beltevo.jupiter.datawrappers.SpotLightDataWrapper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class LightStateDataWrapper implements RenderStateDataWrapper {

    /**
     * Each constructor creates this list, and afterwards it is only cleared and refilled.
     * getLightList therefore returns a live view of the wrapper's lights.
     */
    private ArrayList<AbstractLightDataWrapper> lightList;
    private boolean enabled;
    private ColorRGBA globalAmbient;
    private int lightMask;
    private boolean localViewer;
    private boolean separateSpecular;
    private boolean twoSidedLighting;

    /**
     * Equivalent to calling protected constructor, but always return a new instance
     * @return a new LightStateDataWrapper
     */
    public static LightStateDataWrapper newInstance() {
        return new LightStateDataWrapper();
    }
    public static LightStateDataWrapper newInstance(LightState source) {
        return new LightStateDataWrapper(source);
    }

    /**
     * The defaults are disabled, mask 0, two-sided lighting on, and an opaque black global ambient
     * with alpha 1.
     */
    protected LightStateDataWrapper() {
        lightList = new ArrayList();
        enabled = false;
        lightMask = 0;
        twoSidedLighting = true;
        globalAmbient = new ColorRGBA(0,0,0,1);
        localViewer = false;
        separateSpecular = false;
    }

    protected LightStateDataWrapper(LightState source) {
        enabled = source.isEnabled();
        lightMask = source.getLightMask();
        twoSidedLighting  = source.getTwoSidedLighting();
        globalAmbient = source.getGlobalAmbient().clone();
        localViewer = source.getLocalViewer();
        separateSpecular = source.getSeparateSpecular();

        lightList = new ArrayList();
        // Each case ends with continue, which just moves to the next light. Any light type other
        // than Directional, Point or Spot falls to the default branch and is left out of the list.
        if (source.getQuantity() != 0){
            for (Light light : source.getLightList()) {
                switch(light.getType()){
                    case Directional:
                        lightList.add(DirectionalLightDataWrapper.newInstance(((DirectionalLight) light)));
                        continue;
                    case Point:
                        lightList.add(PointLightDataWrapper.newInstance(((PointLight) light)));
                        continue;
                    case Spot:
                        lightList.add(SpotLightDataWrapper.newInstance(((SpotLight) light)));
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    public Collection<AbstractLightDataWrapper> getLightList() {
        return lightList;
    }

    public void setLightList(Collection<AbstractLightDataWrapper> lightList) {
        // The argument is copied before the clear, so passing getLightList() itself still works.
        // Without the copy, clear would empty the source before addAll ran.
        ArrayList<AbstractLightDataWrapper> copy = new ArrayList<AbstractLightDataWrapper>(lightList);
        this.lightList.clear();
        this.lightList.addAll(copy);
    }

    @Override
    public RenderState.StateType getTargetStateType() {
        return RenderState.StateType.Light;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ColorRGBA getGlobalAmbient() {
        return globalAmbient;
    }

    public void setGlobalAmbient(ColorRGBA globalAmbient) {
        this.globalAmbient = globalAmbient;
    }

    public int getLightMask() {
        return lightMask;
    }

    public void setLightMask(int lightMask) {
        this.lightMask = lightMask;
    }

    public boolean getLocalViewer() {
        return localViewer;
    }
    
    public void setLocalViewer(boolean localViewer) {
        this.localViewer = localViewer;
    }

    public boolean getSeparateSpecular() {
        return separateSpecular;
    }
    
    public void setSeparateSpecular(boolean separateSpecular) {
        this.separateSpecular = separateSpecular;
    }
    
    public boolean getTwoSidedLighting() {
        return twoSidedLighting;
    }

    public void setTwoSidedLighting(boolean twoSidedLighting) {
        this.twoSidedLighting = twoSidedLighting;
    }

    /**
     * Layout: the state's fields, a light count, then for each light its Light.Type ordinal,
     * colours, attenuation, mask and flags, its direction (location for a point light), and for a
     * spot light the angle and exponent.
     */
    public void writeBinary(DataOutput out) throws IOException {
        out.writeBoolean(enabled);
        // Each colour is packed into a single int with asIntARGB, and readColor unpacks it with
        // fromIntARGB.
        out.writeInt(globalAmbient.asIntARGB());
        out.writeInt(lightMask);
        out.writeBoolean(localViewer);
        out.writeBoolean(separateSpecular);
        out.writeBoolean(twoSidedLighting);
        out.writeInt(lightList.size());
        for (AbstractLightDataWrapper l : lightList) {
            // Storing the ordinal ties the stream to the declaration order of Light.Type
            // constants. Reordering that enum changes which wrapper readBinary creates for
            // existing data.
            out.writeInt(l.getType().ordinal());
            out.writeInt(l.getAmbient().asIntARGB());
            out.writeInt(l.getDiffuse().asIntARGB());
            out.writeInt(l.getSpecular().asIntARGB());
            out.writeFloat(l.getConstant());
            out.writeFloat(l.getLinear());
            out.writeFloat(l.getQuadratic());
            out.writeInt(l.getLightMask());
            out.writeBoolean(l.getAttenuate());
            out.writeBoolean(l.getEnabled());
            out.writeBoolean(l.getShadowCaster());
            // A point light contributes its location here, while spot and directional lights
            // contribute their direction.
            Vector3f v = getVector(l);
            out.writeFloat(v.x);
            out.writeFloat(v.y);
            out.writeFloat(v.z);
            // Only spot lights get two extra floats, angle then exponent. readBinary applies the
            // same instanceof test so the stream stays aligned.
            if (l instanceof SpotLightDataWrapper) {
                out.writeFloat(((SpotLightDataWrapper) l).getAngle());
                out.writeFloat(((SpotLightDataWrapper) l).getExponent());
            }
        }
    }

    /**
     * This reads back in writeBinary's order and replaces the light list contents instead of
     * appending to them.
     */
    public void readBinary(DataInput in) throws IOException {
        enabled = in.readBoolean();
        globalAmbient = readColor(in);
        lightMask = in.readInt();
        localViewer = in.readBoolean();
        separateSpecular = in.readBoolean();
        twoSidedLighting = in.readBoolean();
        lightList.clear();
        // The stored count is counted down to zero, so a count of zero or less reads no lights.
        for (int i = in.readInt(); i > 0; i--) {
            Light.Type type = Light.Type.values()[in.readInt()];
            // Any stored type other than Point or Spot becomes a directional wrapper.
            AbstractLightDataWrapper l = type == Light.Type.Point ? PointLightDataWrapper.newInstance()
                    : type == Light.Type.Spot ? SpotLightDataWrapper.newInstance() : DirectionalLightDataWrapper.newInstance();
            l.setAmbient(readColor(in));
            l.setDiffuse(readColor(in));
            l.setSpecular(readColor(in));
            l.setConstant(in.readFloat());
            l.setLinear(in.readFloat());
            l.setQuadratic(in.readFloat());
            l.setLightMask(in.readInt());
            l.setAttenuate(in.readBoolean());
            l.setEnabled(in.readBoolean());
            l.setShadowCaster(in.readBoolean());
            // The three floats are stored by assigning into the Vector3f that getVector returns,
            // not through a setter.
            Vector3f v = getVector(l);
            v.x = in.readFloat();
            v.y = in.readFloat();
            v.z = in.readFloat();
            if (l instanceof SpotLightDataWrapper) {
                ((SpotLightDataWrapper) l).setAngle(in.readFloat());
                ((SpotLightDataWrapper) l).setExponent(in.readFloat());
            }
            lightList.add(l);
        }
    }

    /**
     * Any wrapper that is neither a point nor a spot wrapper is cast to
     * DirectionalLightDataWrapper. Another subclass would therefore throw a ClassCastException
     * here.
     */
    private static Vector3f getVector(AbstractLightDataWrapper l) {
        return l instanceof PointLightDataWrapper ? ((PointLightDataWrapper) l).getLocation()
                : l instanceof SpotLightDataWrapper ? ((SpotLightDataWrapper) l).getDirection()
                : ((DirectionalLightDataWrapper) l).getDirection();
    }

    private static ColorRGBA readColor(DataInput in) throws IOException {
        ColorRGBA color = new ColorRGBA();
        color.fromIntARGB(in.readInt());
        return color;
    }
}
