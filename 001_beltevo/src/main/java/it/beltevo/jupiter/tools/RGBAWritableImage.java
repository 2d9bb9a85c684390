/*
 * Square RGBA8 image held in a ByteBuffer of edge*edge*4 bytes and wrapped in a jME Image, so that
 * the renderer can upload it. A pixel's bytes start at (x*edge + y)*4 and are stored as r, g, b,
 * a. The public methods take and return packed ARGB ints, and the pixel methods repack bytes
 * between the two layouts.
 */
package it.beltevo.jupiter.tools;

import com.jme.image.Image;
import com.jme.util.geom.BufferUtils;

import it.beltevo.jupiter.debug.DebugPrinter;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

public class RGBAWritableImage {

	public static RGBAWritableImage newInstance(int edgeSize) {
		return new RGBAWritableImage(edgeSize);
	}
	
	public static RGBAWritableImage newInstance(int edgeSize, ByteBuffer imageData) {
		return new RGBAWritableImage(edgeSize, imageData);
	}
	
	private final int EDGE_SIZE;
	private final ByteBuffer IMAGE_DATA;
	private final Image IMAGE;
	
	/**
	 * Uses the caller's buffer as it is, without checking its size against the edge.
	 */
	protected RGBAWritableImage(int edgeSize,  ByteBuffer imageData) {
		EDGE_SIZE = edgeSize;
		IMAGE_DATA = imageData;
		IMAGE = new Image(Image.Format.RGBA8, EDGE_SIZE, EDGE_SIZE, IMAGE_DATA);
	}
	
	protected RGBAWritableImage(int edgeSize) {
		this.EDGE_SIZE = edgeSize;
		IMAGE_DATA =
				BufferUtils.createByteBuffer(EDGE_SIZE*EDGE_SIZE*4);
		IMAGE = new Image(Image.Format.RGBA8, EDGE_SIZE, EDGE_SIZE, IMAGE_DATA); 
	}
	
	public ByteBuffer getImageData() {
		return IMAGE_DATA;
	}

	/**
	 * @return the edge size
	 */
	public int getEdgeSize() {
		return EDGE_SIZE;
	}

	public Image getImage() {
		return IMAGE;
	}
	
	public int getSize() {
		return EDGE_SIZE; 
	}
	
	/**
	 * clear resets the position to 0 and the limit to capacity, and the relative puts then fill
	 * the whole buffer, leaving the position at the end; 0x80FF0000 is written as bytes FF, 00,
	 * 00, 80 per pixel.
	 */
	public void fill(int argb) {
		IMAGE_DATA.clear();
		byte a = (byte) ((argb >> 24) & 0xff);
		byte r = (byte) ((argb >> 16) & 0xff);
		byte g = (byte) ((argb >> 8) & 0xff);
		byte b = (byte) (argb & 0xff);
		while(IMAGE_DATA.hasRemaining()) {
			IMAGE_DATA.put(r);
			IMAGE_DATA.put(g);
			IMAGE_DATA.put(b);
			IMAGE_DATA.put(a);
		}
	}
	
	/**
	 * Returns 0 when the computed index falls outside the buffer.
	 */
	public int getPixelColor(int x, int y) {
		int index = (x * EDGE_SIZE + y) * 4;
		if (index < 0 || index >= IMAGE_DATA.capacity()) return 0;
		int r = IMAGE_DATA.get(index) & 0xff;
		int g = IMAGE_DATA.get(index+1) & 0xff;
		int b = IMAGE_DATA.get(index+2) & 0xff;
		// The alpha byte is not masked, so it may be negative, but shifting it left 24 drops the
		// sign-extended bits, and 0x80 still yields 0x80000000.
		int a = IMAGE_DATA.get(index+3);
		int argb = (a << 24) + (r << 16)+ (g << 8)+ b;
		return argb;
	}
	
	/**
	 * Truncates toward zero, so u 0.999 on edge 256 gives 255.
	 */
	public int uToX(float u) {
		return (int) (EDGE_SIZE * u);
	}
	
	public int vToY(float v) {
		return (int) (EDGE_SIZE * v);
	}
	
	/**
	 * Centres the source on the given point, so a 5x5 source at (10,10) starts at (8,8); pixels
	 * landing off the image are dropped by setPixelColor.
	 */
	public void setPixelsFrom(BufferedImage source, int destCenterX, int destCenterY) {
		int minX = destCenterX - source.getWidth()/2;
		int minY = destCenterY - source.getHeight()/2; 
		for(int y = 0 ; y < source.getHeight() ; y++) {
			for(int x = 0 ; x < source.getWidth() ; x++) {
				int sourceArgb = source.getRGB(x,y);
				int px = minX+x;
				int py = minY+y;
				setPixelColor(sourceArgb, px, py);
			}
		}
	}
	
	/**
	 * Builds the picture through getPixelColor, and prints a debug line for each pixel whose first
	 * stored byte is not 0xFF.
	 */
	public BufferedImage toBufferedImage() {
		BufferedImage image = new BufferedImage(EDGE_SIZE, EDGE_SIZE, BufferedImage.TYPE_INT_ARGB);
		for(int x = 0 ; x < image.getWidth() ; x++) {
			for(int y = 0 ; y < image.getHeight() ; y++) {
				int index = (x * EDGE_SIZE + y) * 4;
				int a = IMAGE_DATA.get(index);
				int argb = getPixelColor(x, y);
				if (a!=-1) DebugPrinter.print(a, x+","+y);
				image.setRGB(x, y,  argb);
			}
		}
		return image;
	}
	
	/**
	 * Returns the raw signed byte, so callers mask it with 0xff as addMaskValue does; there is no
	 * bounds check here.
	 */
	public int getPixelAlpha(int x, int y) {
		int index = (x * EDGE_SIZE + y) * 4;
		return IMAGE_DATA.get(index+3);
	}
	
	/**
	 * Writes are silently ignored when the index leaves the buffer or either coordinate leaves
	 * 0..edge-1.
	 */
	public void setPixelColor(int argb, int x, int y) {
		int index = (x * EDGE_SIZE + y) * 4;
		if (index < 0 || index >= IMAGE_DATA.capacity()) return;
		if (x < 0 || x >= EDGE_SIZE || y < 0 || y >= EDGE_SIZE) return;
		int a = (argb >> 24) & 0xff;
		int r = (argb>>16) & 0xff;
		int g = (argb>>8) & 0xff;
		int b = argb & 0xff;
		IMAGE_DATA.put(index, (byte) r);
		IMAGE_DATA.put(index+1, (byte) g);
		IMAGE_DATA.put(index+2, (byte) b);
		IMAGE_DATA.put(index+3, (byte)a);
	}
	
	
}
