// Stand-in of the jME 2.0 engine: depth test settings, kept and returned.
package com.jme.scene.state;

public class ZBufferState extends RenderState {

    public enum TestFunction {
        Never, Always, EqualTo, NotEqualTo, LessThan, LessThanOrEqualTo, GreaterThan,
        GreaterThanOrEqualTo
    }

    /**
     * The depth test defaults to Never in this stub, unlike jME, which starts at LessThan.
     */
    private TestFunction function = TestFunction.Never;
    private boolean writable = true;

    public StateType getStateType() { return StateType.ZBuffer; }

    public TestFunction getFunction() { return function; }
    public void setFunction(TestFunction f) { function = f; }
    public boolean isWritable() { return writable; }
    public void setWritable(boolean b) { writable = b; }
}
