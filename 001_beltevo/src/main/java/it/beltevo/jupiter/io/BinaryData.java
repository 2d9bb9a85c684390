/*
 * Contract for objects that write their state to a DataOutput and read it back from a DataInput.
 */
package it.beltevo.jupiter.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface BinaryData {

    public void writeBinary(final DataOutput out) throws IOException;
    public void readBinary(final DataInput in) throws IOException;
}
