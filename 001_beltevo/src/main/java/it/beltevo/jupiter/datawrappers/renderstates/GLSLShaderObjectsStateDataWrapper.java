/*
 * Holds a GLSL shader's id, label, vertex and fragment source text, and its uniform and attribute
 * variables, and converts them to and from a binary stream. The factory that takes a
 * GLSLShaderObjectsState copies all of these from the state. writeBinary and readBinary must walk
 * the same field order. First come the optional id, label, fragment source and vertex source, each
 * behind a boolean presence flag. Then comes a uniform count followed by tagged uniform entries,
 * and last an attribute count. Every string is stored as an int character count followed by one
 * writeChar per character, and the int constants tell the uniform value kinds apart in the stream.
 */
package it.beltevo.jupiter.datawrappers.renderstates;

import com.jme.scene.state.GLSLShaderObjectsState;
import com.jme.scene.state.RenderState;
import com.jme.util.shader.ShaderVariable;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat2;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat3;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat4;
import com.jme.util.shader.uniformtypes.ShaderVariableInt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class GLSLShaderObjectsStateDataWrapper implements RenderStateDataWrapper {

    private String vertexShader;
    private String fragmentShader;
    /**
     * Both variable lists are created here and never reassigned. Setters and readBinary only clear
     * and refill them, so a list obtained from a getter keeps showing the current contents.
     */
    private ArrayList<ShaderVariable> shaderAttributes = new ArrayList();
    private ArrayList<ShaderVariable> shaderUniforms = new ArrayList();
    private String shaderId;
    private String shaderLabel;
    /**
     * These tag values are part of the stored format and come before each uniform's values. For
     * example, a three-float uniform is written as tag 4 followed by three floats. Changing a tag
     * makes previously written data read back as the wrong kind.
     */
    private static final int FLOAT_1 = 1;
    private static final int INT_1 = 2;
    private static final int FLOAT_2 = 3;
    private static final int FLOAT_3 = 4;
    private static final int FLOAT_4 = 5;

    /**
     * Equivalent to calling protected constructor, but return always a new
     * instance
     * @return a new GLSLShaderObjectsStateDataWrapper
     */

    public static GLSLShaderObjectsStateDataWrapper newInstance() {
        return new GLSLShaderObjectsStateDataWrapper();
    }

    /**
     * Returns a new instance of {@link GLSLShaderObjectsStateDataWrapper} 
     * wrapping the state passed as arg.
     * @param source the GLSLShaderObjectsState to wrap
     * @param stateId the source Shader unique ID
     * @param stateLabel an optional human-friendly short label for the source Shader
     * @return the new wrapper
     */
    public static GLSLShaderObjectsStateDataWrapper newInstance(
            GLSLShaderObjectsState source, String stateId, String stateLabel) {
        // The id and label are stored as given, and null is allowed because writeBinary encodes it
        // with a false flag. The source's variable collections are copied into this wrapper's own
        // lists, so only the ShaderVariable objects themselves are shared with the state.
        GLSLShaderObjectsStateDataWrapper data = GLSLShaderObjectsStateDataWrapper.newInstance();
        data.setShaderId(stateId);
        data.setShaderLabel(stateLabel);
        data.setFragmentShader(source.getFragmentShader());
        data.setVertexShader(source.getVertexShader());
        data.setShaderAttributes(source.getShaderAttributes());
        data.setShaderUniforms(source.getShaderUniforms());
        return data;
    }

    protected GLSLShaderObjectsStateDataWrapper() {
    }

    public RenderState.StateType getTargetStateType() {
        return RenderState.StateType.GLSLShaderObjects;
    }

    public void setShaderId(String value) {
        shaderId = value;
    }

    public String getShaderId() {
        return shaderId;
    }

    public String getShaderLabel() {
        return shaderLabel;
    }

    public void setShaderLabel(String shaderLabel) {
        this.shaderLabel = shaderLabel;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public void setVertexShader(String vertexProgram) {
        this.vertexShader = vertexProgram;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    public void setFragmentShader(String fragmentProgram) {
        this.fragmentShader = fragmentProgram;
    }

    public ArrayList<ShaderVariable> getShaderAttributes() {
        return shaderAttributes;
    }

    /**
     * This replaces the contents of the existing list rather than the list object, which keeps
     * earlier getter results in step with the wrapper.
     */
    public void setShaderAttributes(Collection<ShaderVariable> shaderAttributes) {
        this.shaderAttributes.clear();
        this.shaderAttributes.addAll(shaderAttributes);
    }

    public ArrayList<ShaderVariable> getShaderUniforms() {
        return shaderUniforms;
    }

    public void setShaderUniforms(Collection<ShaderVariable> shaderUniforms) {
        this.shaderUniforms.clear();
        this.shaderUniforms.addAll(shaderUniforms);
    }

    /**
     * A null field is written as a single false flag with nothing after it. readBinary then skips
     * that field and keeps whatever value it already had.
     */
    public void writeBinary(DataOutput out) throws IOException {
        boolean hasId = (shaderId != null);
        boolean hasLabel = (shaderLabel != null);
        out.writeBoolean(hasId);
        if (hasId) {
            writeString(shaderId, out);
        }
        out.writeBoolean(hasLabel);
        if (hasLabel) {
            writeString(shaderLabel, out);
        }

        boolean hasFragment = (fragmentShader != null);
        out.writeBoolean(hasFragment);
        if (hasFragment) {
            // This uses the same layout as writeString. For example, a source of 4 characters
            // costs an int 4 followed by 8 bytes of chars, 12 bytes in all.
            int count = fragmentShader.length();
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                out.writeChar(fragmentShader.charAt(i));
            }
        }

        boolean hasVertex = (vertexShader != null);
        out.writeBoolean(hasVertex);
        if (hasVertex) {
            int count = vertexShader.length();
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                out.writeChar(vertexShader.charAt(i));
            }
        }

        // Each uniform is written as its name, then a type tag, then its int or one to four float
        // values. Any other variable class makes the write throw.
        int uniCount = shaderUniforms.size();
        out.writeInt(uniCount);
        for (int i = 0; i < uniCount; i++) {
            ShaderVariable s = shaderUniforms.get(i);

            // The name uses writeString, so a uniform with a null name throws a
            // NullPointerException when s.length() is called.
            writeString(s.name, out);

            if (s instanceof ShaderVariableFloat) {
                out.writeInt(FLOAT_1);
                ShaderVariableFloat v = (ShaderVariableFloat) s;
                out.writeFloat(v.value1);
            } else if (s instanceof ShaderVariableInt) {
                out.writeInt(INT_1);
                ShaderVariableInt v = (ShaderVariableInt) s;
                out.writeInt(v.value1);
            } else if (s instanceof ShaderVariableFloat2) {
                out.writeInt(FLOAT_2);
                ShaderVariableFloat2 v = (ShaderVariableFloat2) s;
                out.writeFloat(v.value1);
                out.writeFloat(v.value2);
            } else if (s instanceof ShaderVariableFloat3) {
                out.writeInt(FLOAT_3);
                ShaderVariableFloat3 v = (ShaderVariableFloat3) s;
                out.writeFloat(v.value1);
                out.writeFloat(v.value2);
                out.writeFloat(v.value3);
            } else if (s instanceof ShaderVariableFloat4) {
                out.writeInt(FLOAT_4);
                ShaderVariableFloat4 v = (ShaderVariableFloat4) s;
                out.writeFloat(v.value1);
                out.writeFloat(v.value2);
                out.writeFloat(v.value3);
                out.writeFloat(v.value4);
            } else {
                throw new UnsupportedOperationException(s + " unsupported...");
            }
        }

        // An empty attribute list writes only the count 0. A non-empty list throws on the first
        // pass, after everything before it has already gone to out.
        int attCount = shaderAttributes.size();
        out.writeInt(attCount);
        for (int i = 0; i < attCount; i++) {
            throw new UnsupportedOperationException("ShaderAttributes are not writable right now.");
        }
    }

    /**
     * The int length is written first so readString knows how many chars to read back. writeChar
     * stores each char as two bytes.
     */
    private void writeString(String s, DataOutput out) throws IOException {
        out.writeInt(s.length());
        for (int i = 0; i < s.length(); i++) {
            out.writeChar(s.charAt(i));
        }
    }

    /**
     * This is the inverse of writeString: it reads the int count and then appends that many chars
     * one at a time.
     */
    private String readString(DataInput in) throws IOException {
        String s = "";
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            s += in.readChar();
        }
        return s;
    }

    /**
     * Fields must be read in exactly the order writeBinary wrote them. When a presence flag is
     * false, the current id, label or source text is left as it was rather than set to null.
     */
    public void readBinary(DataInput in) throws IOException {
        boolean hasId = in.readBoolean();
        if (hasId) {
            shaderId = readString(in);
        }
        boolean hasLabel = in.readBoolean();
        if (hasLabel) {
            shaderLabel = readString(in);
        }

        boolean hasFragment = in.readBoolean();
        if (hasFragment) {
            int count = in.readInt();
            // The field is reset before appending, so text from an earlier read or set does not
            // carry over.
            fragmentShader = "";
            for (int i = 0; i < count; i++) {
                fragmentShader += in.readChar();
            }
        }

        boolean hasVertex = in.readBoolean();
        if (hasVertex) {
            int count = in.readInt();
            vertexShader = "";
            for (int i = 0; i < count; i++) {
                vertexShader += in.readChar();
            }
        }

        int uniCount = in.readInt();
        // The list is cleared rather than replaced, so callers holding the result of
        // getShaderUniforms see the newly read uniforms.
        shaderUniforms.clear();
        for (int i = 0; i < uniCount; i++) {
            String name = readString(in);
            int vtype = in.readInt();

            // Each tag rebuilds its matching ShaderVariable class and consumes as many values as
            // writeBinary wrote for it. The counts are one float for tag 1, one int for tag 2, and
            // two, three or four floats for tags 3, 4 and 5.
            if (vtype == FLOAT_1) {
                ShaderVariableFloat v = new ShaderVariableFloat();
                v.name = name;
                v.value1 = in.readFloat();
                shaderUniforms.add(v);
            } else if (vtype == INT_1) {
                ShaderVariableInt v = new ShaderVariableInt();
                v.name = name;
                v.value1 = in.readInt();
                shaderUniforms.add(v);
            } else if (vtype == FLOAT_2) {
                ShaderVariableFloat2 v = new ShaderVariableFloat2();
                v.name = name;
                v.value1 = in.readFloat();
                v.value2 = in.readFloat();
                shaderUniforms.add(v);
            } else if (vtype == FLOAT_3) {
                ShaderVariableFloat3 v = new ShaderVariableFloat3();
                v.name = name;
                v.value1 = in.readFloat();
                v.value2 = in.readFloat();
                v.value3 = in.readFloat();
                shaderUniforms.add(v);
            } else if (vtype == FLOAT_4) {
                ShaderVariableFloat4 v = new ShaderVariableFloat4();
                v.name = name;
                v.value1 = in.readFloat();
                v.value2 = in.readFloat();
                v.value3 = in.readFloat();
                v.value4 = in.readFloat();
                shaderUniforms.add(v);
            }

        }

        // Reading the attribute count moves the stream past the final int that writeBinary wrote.
        int attCount = in.readInt();
        for (int i = 0; i < attCount; i++) {
        }
    }
}
