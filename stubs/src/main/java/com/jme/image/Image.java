// Stand-in of the jME 2.0 engine: pixel data of a texture with its format and size.
package com.jme.image;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class Image implements Serializable {

    public enum Format { RGBA8 }

    private final Format format;
    private final int width, height;
    private final ByteBuffer data;

    public Image(Format format, int width, int height, ByteBuffer data) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
