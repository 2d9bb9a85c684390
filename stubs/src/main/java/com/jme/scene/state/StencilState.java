// Stand-in of the jME 2.0 engine: stencil test settings for front and back faces, kept and returned.
package com.jme.scene.state;

/**
 * Concrete in this stub and built with new, unlike jME 2.0, where the class is abstract and
 * instances come from the renderer's create methods.
 */
public class StencilState extends RenderState {

    public enum StencilFunction {
        Never, LessThan, LessThanOrEqualTo, GreaterThan, GreaterThanOrEqualTo, EqualTo, NotEqualTo,
        Always
    }
    public enum StencilOperation { Keep, Zero, Replace, Increment, Decrement, IncrementWrap, DecrementWrap, Invert }

    private boolean useTwoSided;
    private StencilFunction functionFront = StencilFunction.Always, functionBack = StencilFunction.Always;
    private StencilOperation failFront = StencilOperation.Keep, failBack = StencilOperation.Keep;
    private StencilOperation zFailFront = StencilOperation.Keep, zFailBack = StencilOperation.Keep;
    private StencilOperation zPassFront = StencilOperation.Keep, zPassBack = StencilOperation.Keep;
    private int referenceFront, referenceBack;
    private int funcMaskFront = ~0, funcMaskBack = ~0, writeMaskFront = ~0, writeMaskBack = ~0;

    public StateType getStateType() { return StateType.Stencil; }

    public boolean isUseTwoSided() { return useTwoSided; }
    public void setUseTwoSided(boolean b) { useTwoSided = b; }
    public StencilFunction getStencilFunctionFront() { return functionFront; }
    public void setStencilFunctionFront(StencilFunction f) { functionFront = f; }
    public StencilFunction getStencilFunctionBack() { return functionBack; }
    public void setStencilFunctionBack(StencilFunction f) { functionBack = f; }
    public StencilOperation getStencilOpFailFront() { return failFront; }
    public void setStencilOpFailFront(StencilOperation o) { failFront = o; }
    public StencilOperation getStencilOpFailBack() { return failBack; }
    public void setStencilOpFailBack(StencilOperation o) { failBack = o; }
    public StencilOperation getStencilOpZFailFront() { return zFailFront; }
    public void setStencilOpZFailFront(StencilOperation o) { zFailFront = o; }
    public StencilOperation getStencilOpZFailBack() { return zFailBack; }
    public void setStencilOpZFailBack(StencilOperation o) { zFailBack = o; }
    public StencilOperation getStencilOpZPassFront() { return zPassFront; }
    public void setStencilOpZPassFront(StencilOperation o) { zPassFront = o; }
    public StencilOperation getStencilOpZPassBack() { return zPassBack; }
    public void setStencilOpZPassBack(StencilOperation o) { zPassBack = o; }
    public int getStencilReferenceFront() { return referenceFront; }
    public void setStencilReferenceFront(int r) { referenceFront = r; }
    public int getStencilReferenceBack() { return referenceBack; }
    public void setStencilReferenceBack(int r) { referenceBack = r; }
    public int getStencilFuncMaskFront() { return funcMaskFront; }
    public void setStencilFuncMaskFront(int m) { funcMaskFront = m; }
    public int getStencilFuncMaskBack() { return funcMaskBack; }
    public void setStencilFuncMaskBack(int m) { funcMaskBack = m; }
    public int getStencilWriteMaskFront() { return writeMaskFront; }
    public void setStencilWriteMaskFront(int m) { writeMaskFront = m; }
    public int getStencilWriteMaskBack() { return writeMaskBack; }
    public void setStencilWriteMaskBack(int m) { writeMaskBack = m; }
}
