/*
 * Keeps a detached copy of a jME TextureState: its enabled flag, its correction type, its texture
 * coordinate offset, and a map from each texture unit number to a TextureDataWrapper for that
 * unit's texture. The source constructor fills the map by probing units 0 to 99, and
 * setTextureDataWrapper and clearTextureUnitWrappers edit it afterwards. writeBinary and
 * readBinary share one layout: three header values, a unit count, and then for each unit its index
 * followed by that TextureDataWrapper's own binary form.
 */
package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.image.Texture;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.TextureState;

import it.beltevo.jupiter.datawrappers.TextureDataWrapper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * A wrapper class for TextureState objects.
 */
public class TextureStateDataWrapper implements RenderStateDataWrapper{
    /**
     * Allocates a new TextureStateDataWrapper object that represents the data from a given TextureState object.
     * @param source the source TextureState
     * @return The allocated TextureStateDataWrapper
     */
    public static TextureStateDataWrapper newInstance(TextureState source){
        return new TextureStateDataWrapper(source);
    }
    
    /**
     * Allocates a new default TextureStateDataWrapper.
     * @return The allocated TextureStateDataWrapper
     */
    public static TextureStateDataWrapper newInstance(){
        return new TextureStateDataWrapper();
    }
    
    /**
     * Keyed by texture unit index, with entries only for units that hold a texture, so the indices
     * can be sparse, for example {0, 2}.
     */
    private Map<Integer, TextureDataWrapper> textureUnits;
    private boolean enabled;
    private TextureState.CorrectionType correctionType;
    private int textureCoordinateOffset;
    
    /**
     * Allocates a new TextureStateDataWrapper object that represents the data from a given TextureState object.
     * @param source the source TextureState
     */
    protected TextureStateDataWrapper(TextureState source){
        this.textureUnits = new HashMap<Integer, TextureDataWrapper>();
        
        this.enabled = source.isEnabled();
        this.correctionType = source.getCorrectionType();
        this.textureCoordinateOffset = source.getTextureCoordinateOffset();
        
        // scans the first 100 texture units of the source state
        for (int i = 0; i < 100; i++){
            Texture texture = source.getTexture(i);
            if (texture == null){
                textureUnits.remove(i);
            } else {
                TextureDataWrapper textureUnitData = TextureDataWrapper.newInstance(texture);
                textureUnits.put(i, textureUnitData);
            }
        }
    }

    /**
     * Allocates a new default TextureStateDataWrapper object.
     */
    protected TextureStateDataWrapper(){
        this.textureUnits = new HashMap<Integer, TextureDataWrapper>();
        this.enabled = false;
        this.correctionType = TextureState.CorrectionType.Perspective;
        this.textureCoordinateOffset = 0;
    }

    public TextureState.CorrectionType getCorrectionType(){
        return correctionType;
    }

    public void setCorrectionType(TextureState.CorrectionType t){
        this.correctionType = t;
    }

    public void setTextureCoordinateOffset(int offset){
        this.textureCoordinateOffset = offset;
    }

    public int getTextureCoordinateOffset(){
        return textureCoordinateOffset;
    }

    public Collection<Integer> getTextureUnitIndices(){
        // Returns a sorted copy, so keys {3, 0} come back as [0, 3]; changing the returned set
        // does not touch the map.
        return new TreeSet<Integer>(textureUnits.keySet());
    }

    public void clearTextureUnitWrappers(){
        textureUnits.clear();
    }

    /**
     * Replaces any wrapper already at that unit. A null wrapper stored here makes writeBinary
     * throw NullPointerException when it reaches that entry.
     */
    public void setTextureDataWrapper(TextureDataWrapper texture, int unit){
        textureUnits.put(unit, texture);
    }

    /**
     * Returns null for a unit that has no entry.
     */
    public TextureDataWrapper getTextureDataWrapper(int unit){
        return textureUnits.get(unit);
    }

    /**
     * {@inheritDoc}
     */
    public RenderState.StateType getTargetStateType(){
        return RenderState.StateType.Texture;
    }

    /**
     * {@inheritDoc}
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * {@inheritDoc}
     */
    public void setEnabled(boolean value){
        this.enabled = value;
    }

    /**
     * {@inheritDoc}
     */
    public void writeBinary(DataOutput out) throws IOException {
        out.writeInt(correctionType.ordinal());
        out.writeBoolean(enabled);
        out.writeInt(textureCoordinateOffset);
        
        out.writeInt(textureUnits.size());
        // Entries come out in HashMap order, not sorted by unit. readBinary keys each entry by its
        // stored index, so this order does not matter.
        for (Map.Entry<Integer, TextureDataWrapper> e: textureUnits.entrySet()){
            out.writeInt(e.getKey());
            e.getValue().writeBinary(out);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void readBinary(DataInput in) throws IOException {
        // An ordinal outside the range of CorrectionType.values() throws
        // ArrayIndexOutOfBoundsException.
        this.correctionType = TextureState.CorrectionType.values()[in.readInt()];
        this.enabled = in.readBoolean();
        this.textureCoordinateOffset = in.readInt();
        
        int textureUnitCount = in.readInt();
        // Entries are added to the existing map without clearing it first. For example, a wrapper
        // holding units {0, 3} that reads a stream with units {3, 5} ends up with {0, 3, 5}, and
        // unit 3 is taken from the stream.
        for (int i = 0; i < textureUnitCount; i++){
            int index = in.readInt();
            TextureDataWrapper tex = TextureDataWrapper.newInstance();
            tex.readBinary(in);
            
            textureUnits.put(index, tex);
        }
    }
}
