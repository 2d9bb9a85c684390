/*
 * Presents a ByteBuffer as a ReadableByteChannel, so channel-reading code can consume in-memory
 * bytes; each read advances the wrapped buffer's position.
 */
package it.beltevo.jupiter.modules.basic.common;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

public class ByteBufferChannel implements ReadableByteChannel {

    public static ByteBufferChannel newInstance(ByteBuffer buffer) {
        return new ByteBufferChannel(buffer);
    }
    private boolean closed;
    private ByteBuffer buffer;

    protected ByteBufferChannel(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        // An exhausted source reports end of stream as -1; a source with bytes left but a full dst
        // returns 0.
        if (!buffer.hasRemaining()) {
            return -1;
        }
        int read = 0;
        // With 10 bytes left and 4 free in dst, 4 bytes move and 6 remain.
        while (buffer.hasRemaining() && dst.hasRemaining()) {
            dst.put(buffer.get());
            read++;
        }
        return read;
    }

    @Override
    public boolean isOpen() {
        return !closed;
    }

    @Override
    public void close() throws IOException {
        closed = true;
    }
}
