// Stand-in of the jME 2.0 engine: turns an AWT picture into an RGBA8 image and a 2D texture.
package com.jme.util;

import com.jme.image.Image;
import com.jme.image.Texture;
import com.jme.image.Texture2D;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

public class TextureManager {

    public static Texture loadTexture(BufferedImage image, Texture.MinificationFilter min, Texture.MagnificationFilter mag, boolean flipped) {
        Texture texture = new Texture2D();
        texture.setImage(loadImage(image, flipped));
        texture.setMinificationFilter(min);
        texture.setMagnificationFilter(mag);
        return texture;
    }

    // Rows go from the top of the picture down, or from the bottom up when flipped; each pixel is R, G, B, A.
    public static Image loadImage(BufferedImage image, boolean flipped) {
        int w = image.getWidth(), h = image.getHeight();
        ByteBuffer data = ByteBuffer.allocateDirect(w * h * 4);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = image.getRGB(x, flipped ? h - 1 - y : y);
                data.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >> 24));
            }
        }
        data.flip();
        return new Image(Image.Format.RGBA8, w, h, data);
    }
}
