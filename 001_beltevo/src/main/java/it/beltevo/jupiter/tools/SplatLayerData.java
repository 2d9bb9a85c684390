/*
 * Holds one terrain splat layer (a byte mask, an edge size, a layer index and a tile image id) and
 * serializes it with its own binary layout. writeObject and readObject must stay in step. The
 * order is two ints, then a length-prefixed string (-1 for null), then a byte count, a byte-order
 * flag and the raw mask bytes.
 */
package it.beltevo.jupiter.tools;

import com.jme.util.geom.BufferUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SplatLayerData implements Serializable{

    private ByteBuffer maskData;

    private int edgeSize;

    private int layerIndex;

    private String tileImageUid;

    /**
     * maskData must be set before serializing. Rewinding first writes the whole buffer from the
     * start whatever its position was, and the position is left at the limit afterwards. The uid
     * bytes use the platform default charset, which readObject also uses.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(edgeSize);
        out.writeInt(layerIndex);
        if (tileImageUid!=null) {
            byte[] data=tileImageUid.getBytes();
            out.writeInt(data.length);
            out.write(data);
        } else {
            out.writeInt(-1);
        }
        maskData.rewind();
        out.writeInt(maskData.remaining());
        // The flag is 1 for big-endian and 0 for any other order. readObject applies it only to
        // its temporary buffer.
        if (maskData.order()==ByteOrder.BIG_ENDIAN) out.writeInt(1);
        else out.writeInt(0);
        while (maskData.hasRemaining()) out.write(maskData.get());
    }

    /**
     * Reads fields in exactly the order writeObject wrote them. For example, a stored length of -1
     * restores tileImageUid as null.
     */
    private void readObject(ObjectInputStream in) throws IOException {
        edgeSize=in.readInt();
        layerIndex=in.readInt();
        int charCount=in.readInt();
        if (charCount==-1) tileImageUid=null;
        else {
            byte[] data=new byte[charCount];
            in.readFully(data);
            tileImageUid=new String(data);
        }
        int byteCount=in.readInt();
        int order=in.readInt();
        // The bytes are first gathered in a heap buffer and then copied into a buffer from
        // BufferUtils.createByteBuffer. The copy goes one byte at a time, so the values match the
        // stream, and the mask ends with whatever order BufferUtils gives it.
        ByteBuffer buffer=ByteBuffer.allocate(byteCount);
        if (order==1) buffer.order(ByteOrder.BIG_ENDIAN);
        else buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int i=0; i<byteCount; i++) buffer.put((byte)in.read());
        buffer.rewind();
        maskData= BufferUtils.createByteBuffer(byteCount);
        buffer.order(maskData.order());
        while (buffer.hasRemaining()) maskData.put(buffer.get());
        // Rewound so that readers of getMaskData start at the first mask byte.
        maskData.rewind();
    }

    public void setTileImageUid(String value) {
        tileImageUid=value;
    }
    public String getTileImageUid() {
        return tileImageUid;
    }
    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int index) {
        layerIndex=index;
    }

    public ByteBuffer getMaskData() {
        return maskData;
    }

    /**
     * Keeps the reference as given, so the caller and this layer share the same buffer and its
     * position.
     */
    public void setMaskData(ByteBuffer maskData) {
        this.maskData = maskData;
    }

    public int getEdgeSize() {
        return edgeSize;
    }

    public void setEdgeSize(int edgeSize) {
        this.edgeSize = edgeSize;
    }


}
