/*
 * Holds a detached copy of every front-face and back-face stencil setting of a jME StencilState.
 * The settings can be edited through plain getters and setters, and written to or read from a
 * binary stream. Instances come from the two newInstance factories: one fills in fixed defaults,
 * and the other copies each value from a live StencilState. writeBinary and readBinary must handle
 * the same fields in the same order, because the stream carries no field tags or lengths. Enum
 * values travel as their ordinal ints.
 */
package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.scene.state.RenderState;
import com.jme.scene.state.StencilState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A wrapper class for StencilState objects.
 */
public class StencilStateDataWrapper implements RenderStateDataWrapper{
    private boolean enabled;
    private boolean useTwoSided;
    private int stencilFuncMaskBack;
    private int stencilFuncMaskFront;
    /**
     * Both the front and the back variant of each setting are stored, copied and streamed,
     * whatever useTwoSided holds.
     */
    private StencilState.StencilFunction stencilFunctionBack;
    private StencilState.StencilFunction stencilFunctionFront;
    private StencilState.StencilOperation stencilOpFailBack;
    private StencilState.StencilOperation stencilOpFailFront;
    private StencilState.StencilOperation stencilOpZFailBack;
    private StencilState.StencilOperation stencilOpZFailFront;
    private StencilState.StencilOperation stencilOpZPassBack;
    private StencilState.StencilOperation stencilOpZPassFront;
    private int stencilReferenceBack;
    private int stencilReferenceFront;
    private int stencilWriteMaskBack;
    private int stencilWriteMaskFront;
    
    /**
     * Allocates a new, default StencilStateDataWrapper object.
     */
    public static StencilStateDataWrapper newInstance(){
        return new StencilStateDataWrapper();
    }
    
    /**
     * Allocates a new StencilStateDataWrapper object that represents the data from a given source StencilState.
     * @param source the source StencilState
     */
    public static StencilStateDataWrapper newInstance(StencilState source){
        // source must not be null, since the constructor dereferences it at once.
        return new StencilStateDataWrapper(source);
    }
    
    /**
     * Allocates a new, default StencilStateDataWrapper object.
     */
    protected StencilStateDataWrapper(){
        // Defaults are: disabled, one-sided, function Always for both faces, every fail,
        // depth-fail and depth-pass operation Keep, and reference 0. Both function and write masks
        // are -1, which in two's complement has all 32 bits set (0xFFFFFFFF).
        this.enabled = false;
        this.useTwoSided = false;
        this.stencilFuncMaskBack = -1;
        this.stencilFuncMaskFront = -1;
        this.stencilFunctionFront = StencilState.StencilFunction.Always;
        this.stencilFunctionBack = StencilState.StencilFunction.Always;
        this.stencilOpFailBack = StencilState.StencilOperation.Keep;
        this.stencilOpFailFront = StencilState.StencilOperation.Keep;
        this.stencilOpZFailBack = StencilState.StencilOperation.Keep;
        this.stencilOpZFailFront = StencilState.StencilOperation.Keep;
        this.stencilOpZPassBack = StencilState.StencilOperation.Keep;
        this.stencilOpZPassFront = StencilState.StencilOperation.Keep;
        this.stencilReferenceBack = 0;
        this.stencilReferenceFront = 0;
        this.stencilWriteMaskBack = -1;
        this.stencilWriteMaskFront = -1;
    }
    
    /**
     * Allocates a new StencilStateDataWrapper object that represents the data from a given source StencilState.
     * @param source the source StencilState
     */
    protected StencilStateDataWrapper(StencilState source){
        // Each value is read once through the StencilState getters, and all of them are ints,
        // booleans or enum constants. Later changes to the source are therefore not seen by this
        // wrapper, and changes made here do not reach the source.
        this.useTwoSided = source.isUseTwoSided();
        this.enabled = source.isEnabled();
        this.stencilFuncMaskBack = source.getStencilFuncMaskBack();
        this.stencilFuncMaskFront = source.getStencilFuncMaskFront();
        this.stencilFunctionFront = source.getStencilFunctionFront();
        this.stencilFunctionBack = source.getStencilFunctionBack();
        this.stencilOpFailBack = source.getStencilOpFailBack();
        this.stencilOpFailFront = source.getStencilOpFailFront();
        this.stencilOpZFailBack = source.getStencilOpZFailBack();
        this.stencilOpZFailFront = source.getStencilOpZFailFront();
        this.stencilOpZPassBack = source.getStencilOpZPassBack();
        this.stencilOpZPassFront = source.getStencilOpZPassFront();
        this.stencilReferenceBack = source.getStencilReferenceBack();
        this.stencilReferenceFront = source.getStencilReferenceFront();
        this.stencilWriteMaskBack = source.getStencilWriteMaskBack();
        this.stencilWriteMaskFront = source.getStencilWriteMaskFront();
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
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getUseTwoSided(){
        return useTwoSided;
    }

    public void setUseTwoSided(boolean useTwoSided){
        this.useTwoSided = useTwoSided;
    }

    public StencilState.StencilFunction getStencilFunctionBack() {
        return stencilFunctionBack;
    }

    /**
     * No null check is made here or in the other enum setters. A null left in any enum field makes
     * writeBinary throw NullPointerException when it calls ordinal().
     */
    public void setStencilFunctionBack(StencilState.StencilFunction stencilFunctionBack) {
        this.stencilFunctionBack = stencilFunctionBack;
    }

    public StencilState.StencilFunction getStencilFunctionFront() {
        return stencilFunctionFront;
    }

    public void setStencilFunctionFront(StencilState.StencilFunction stencilFunctionFront) {
        this.stencilFunctionFront = stencilFunctionFront;
    }

    public int getStencilReferenceFront(){
        return stencilReferenceFront;
    }

    /**
     * Reference values and masks are stored as given, with no range check; any int, negative ones
     * included, is kept and streamed unchanged.
     */
    public void setStencilReferenceFront(int stencilReferenceFront){
        this.stencilReferenceFront = stencilReferenceFront;
    }

    public int getStencilFuncMaskFront(){
        return stencilFuncMaskFront;
    }

    public void setStencilFuncMaskFront(int stencilFuncMaskFront){
        this.stencilFuncMaskFront = stencilFuncMaskFront;
    }

    public int getStencilWriteMaskFront(){
        return stencilWriteMaskFront;
    }

    public void setStencilWriteMaskFront(int stencilWriteMaskFront){
        this.stencilWriteMaskFront = stencilWriteMaskFront;
    }

    public int getStencilReferenceBack(){
        return stencilReferenceBack;
    }

    public void setStencilReferenceBack(int stencilReferenceBack){
        this.stencilReferenceBack = stencilReferenceBack;
    }

    public int getStencilFuncMaskBack(){
        return stencilFuncMaskBack;
    }

    public void setStencilFuncMaskBack(int stencilFuncMaskBack){
        this.stencilFuncMaskBack = stencilFuncMaskBack;
    }

    public int getStencilWriteMaskBack(){
        return stencilWriteMaskBack;
    }

    public void setStencilWriteMaskBack(int stencilWriteMaskBack){
        this.stencilWriteMaskBack = stencilWriteMaskBack;
    }

    public StencilState.StencilOperation getStencilOpFailFront() {
        return stencilOpFailFront;
    }

    public void setStencilOpFailFront(StencilState.StencilOperation stencilOpFailFront) {
        this.stencilOpFailFront = stencilOpFailFront;
    }

    public StencilState.StencilOperation getStencilOpZFailFront() {
        return stencilOpZFailFront;
    }

    public void setStencilOpZFailFront(StencilState.StencilOperation stencilOpZFailFront) {
        this.stencilOpZFailFront = stencilOpZFailFront;
    }

    public StencilState.StencilOperation getStencilOpZPassFront() {
        return stencilOpZPassFront;
    }

    public void setStencilOpZPassFront(StencilState.StencilOperation stencilOpZPassFront) {
        this.stencilOpZPassFront = stencilOpZPassFront;
    }

    public StencilState.StencilOperation getStencilOpFailBack() {
        return stencilOpFailBack;
    }

    public void setStencilOpFailBack(StencilState.StencilOperation stencilOpFailBack) {
        this.stencilOpFailBack = stencilOpFailBack;
    }

    public StencilState.StencilOperation getStencilOpZFailBack(){
        return stencilOpZFailBack;
    }

    public void setStencilOpZFailBack(StencilState.StencilOperation stencilOpZFailBack){
        this.stencilOpZFailBack = stencilOpZFailBack;
    }

    public StencilState.StencilOperation getStencilOpZPassBack(){
        return stencilOpZPassBack;
    }

    public void setStencilOpZPassBack(StencilState.StencilOperation stencilOpZPassBack){
        this.stencilOpZPassBack = stencilOpZPassBack;
    }

    /**
     * {@inheritDoc}
     */
    public RenderState.StateType getTargetStateType() {
        // Returns a fixed constant that ties this wrapper to the jME Stencil render state type,
        // whatever the field values are.
        return RenderState.StateType.Stencil;
    }

    /**
     * {@inheritDoc}
     */
    public void writeBinary(DataOutput out) throws IOException {
        // Stored ordinals depend on the order of the StencilFunction and StencilOperation constants.
        out.writeBoolean(enabled);
        out.writeBoolean(useTwoSided);
        // After the two booleans come fourteen 4-byte ints, with the back value before the front
        // value in each pair. Each record is therefore 2 + 14 × 4 = 58 bytes long.
        out.writeInt(stencilFuncMaskBack);
        out.writeInt(stencilFuncMaskFront);
        // Each function and operation is written as its ordinal() int, so the int stored depends
        // only on where the constant is declared in its enum.
        out.writeInt(stencilFunctionBack.ordinal());
        out.writeInt(stencilFunctionFront.ordinal());
        out.writeInt(stencilOpFailBack.ordinal());
        out.writeInt(stencilOpFailFront.ordinal());
        out.writeInt(stencilOpZFailBack.ordinal());
        out.writeInt(stencilOpZFailFront.ordinal());
        out.writeInt(stencilOpZPassBack.ordinal());
        out.writeInt(stencilOpZPassFront.ordinal());
        out.writeInt(stencilReferenceBack);
        out.writeInt(stencilReferenceFront);
        out.writeInt(stencilWriteMaskBack);
        out.writeInt(stencilWriteMaskFront);
    }

    /**
     * {@inheritDoc}
     */
    public void readBinary(DataInput in) throws IOException {
        // values() is fetched once up front, so each ordinal read below becomes an array index. An
        // ordinal outside 0 to length-1 throws ArrayIndexOutOfBoundsException rather than
        // IOException.
        StencilState.StencilFunction[] functions = StencilState.StencilFunction.values();
        StencilState.StencilOperation[] operations = StencilState.StencilOperation.values();
        // Fields are read in exactly the order writeBinary wrote them; because the stream has no
        // markers, any mismatch shifts every later value. Fields are overwritten one at a time, so
        // an exception partway through leaves this wrapper partly updated.
        enabled = in.readBoolean();
        useTwoSided = in.readBoolean();
        stencilFuncMaskBack = in.readInt();
        stencilFuncMaskFront = in.readInt();
        // For example, an int 0 read here yields functions[0], which is whichever constant is
        // declared first in StencilFunction.
        stencilFunctionBack = functions[in.readInt()];
        stencilFunctionFront = functions[in.readInt()];
        stencilOpFailBack = operations[in.readInt()];
        stencilOpFailFront = operations[in.readInt()];
        stencilOpZFailBack = operations[in.readInt()];
        stencilOpZFailFront = operations[in.readInt()];
        stencilOpZPassBack = operations[in.readInt()];
        stencilOpZPassFront = operations[in.readInt()];
        stencilReferenceBack = in.readInt();
        stencilReferenceFront = in.readInt();
        stencilWriteMaskBack = in.readInt();
        stencilWriteMaskFront = in.readInt();
    }
}
