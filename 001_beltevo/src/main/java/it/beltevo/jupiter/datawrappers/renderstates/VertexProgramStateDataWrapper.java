package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.scene.state.RenderState;
import com.jme.scene.state.VertexProgramState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A wrapper class for VertexProgramState objects.
 */
public class VertexProgramStateDataWrapper implements RenderStateDataWrapper{
    /**
     * Allocates a new empty VertexProgramStateDataWrapper.
     */
    public static VertexProgramStateDataWrapper newInstance(){
        return new VertexProgramStateDataWrapper();
    }
    
    /**
     * Allocates a new VertexProgramStateDataWrapper object that represents the data from a given VertexProgramState object.
     * @param source the source VertexProgramState
     * @return The allocated VertexProgramStateDataWrapper
     */
    public static VertexProgramStateDataWrapper newInstance(VertexProgramState source){
        return new VertexProgramStateDataWrapper(source);
    }
    
    /**
     * Null until it is set or copied from a source.
     */
    private String program;
    private boolean enabled;
    
    /**
     * Neither constructor sets this field, so it stays null until setParameters is called.
     * Building from a VertexProgramState does not copy any parameters.
     */
    private Map<Integer, float[]> parameters;
    
    /**
     * Allocates a new VertexProgramStateDataWrapper.
     */
    protected VertexProgramStateDataWrapper(){
        // By default there is no program text and the wrapper is disabled.
        this.program = null;
        this.enabled = false;
    }
    
    /**
     * Allocates a new VertexProgramStateDataWrapper object that represents the data from a given VertexProgramState object.
     * @param source the source VertexProgramState
     */
    protected VertexProgramStateDataWrapper(VertexProgramState source){
        // Only the program text and the enabled flag are taken from the source.
        this.program = source.getProgram();
        this.enabled = source.isEnabled();
    }
    
    /**
     * Sets an array of explicit program parameters to feed into the VertexProgramState.
     * The data is stored in a map {index of the parameter:data}. Each bean data and its dimension is program-specific.
     * @param parameters the map containing the data. The key to each element is the index of the parameter, as set in the vertex program.
     */
    public void setParameters(Map<Integer, float[]> parameters) {
        // Keeps the caller's map itself, not a copy. Later changes to that map, or to the arrays
        // inside it, show up through getParameters.
        this.parameters = parameters;
    }

    /**
     * Gets the array of explicit program parameters fed into the VertexProgramState.
     * The data is stored in a map {index of the parameter:data}. Each bean data and its dimension is program-specific.
     * @return the map containing the data. The key to each element is the index of the parameter, as set in the vertex program.
     */
    public Map<Integer, float[]> getParameters() {
        // Returns the stored map itself, or null if none was ever set.
        return parameters;
    }

    /**
     * {@inheritDoc}
     */
    public RenderState.StateType getTargetStateType(){
        return RenderState.StateType.VertexProgram;
    }
    
    /**
     * Gets the assembly source code of the vertex program.
     */
    public String getProgram() {
        return program;
    }
    
    /**
     * Sets the assembly source code of the vertex program.
     */
    public void setProgram(String program) {
        this.program = program;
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

    /**
     * {@inheritDoc}
     */
    public void writeBinary(DataOutput out) throws IOException {
        // A null program or parameter map is written as a length of -1.
        out.writeBoolean(enabled);
        out.writeInt(program == null ? -1 : program.length());
        if (program != null) {
            out.writeChars(program);
        }
        out.writeInt(parameters == null ? -1 : parameters.size());
        if (parameters != null) {
            for (Map.Entry<Integer, float[]> e : parameters.entrySet()) {
                out.writeInt(e.getKey());
                out.writeInt(e.getValue().length);
                for (float f : e.getValue()) {
                    out.writeFloat(f);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void readBinary(DataInput in) throws IOException {
        enabled = in.readBoolean();
        int length = in.readInt();
        char[] chars = new char[Math.max(length, 0)];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = in.readChar();
        }
        program = length < 0 ? null : new String(chars);
        int count = in.readInt();
        parameters = count < 0 ? null : new HashMap<Integer, float[]>();
        for (int i = 0; i < count; i++) {
            int index = in.readInt();
            float[] values = new float[in.readInt()];
            for (int j = 0; j < values.length; j++) {
                values[j] = in.readFloat();
            }
            parameters.put(index, values);
        }
    }
}
