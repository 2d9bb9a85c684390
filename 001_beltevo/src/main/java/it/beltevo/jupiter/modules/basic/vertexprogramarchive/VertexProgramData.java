/*
 * Holds one archived vertex program, its label and source text, and is Serializable; createCopy
 * returns a new holder that shares both strings.
 */
package it.beltevo.jupiter.modules.basic.vertexprogramarchive;

import java.io.Serializable;

/**
 * One archived vertex program: its label and source text.
 */
public class VertexProgramData implements Serializable {

    private String label;
    private String program;

    public String getLabel() {
        return label;
    }

    public String getProgram() {
        return program;
    }

    /**
     * Sharing the strings is enough, as String is immutable.
     */
    public VertexProgramData createCopy() {
        VertexProgramData copy = new VertexProgramData();
        copy.label = label;
        copy.program = program;
        return copy;
    }
}
