// Stand-in of the jME 2.0 engine: vertex program text and its parameters, kept (nothing is compiled).
package com.jme.scene.state;

import java.util.HashMap;

public class VertexProgramState extends RenderState {

    private String program;
    private final HashMap<Integer, float[]> parameters = new HashMap<Integer, float[]>();

    public StateType getStateType() { return StateType.VertexProgram; }

    public void load(String program) { this.program = program; }
    public String getProgram() { return program; }
    public void setParameter(float[] values, int index) { parameters.put(index, values); }
}
