/*
 * Pairs a TextureState, whose unit 0 holds the tile texture and unit 1 the mask texture, with the
 * writable image behind that mask. The mask's alpha is the per-pixel layer strength, and it can be
 * read or written by u/v fraction or by pixel. Edits change only the CPU buffer until the whole
 * mask is uploaded with updateTextureSubImage.
 */
package it.beltevo.jupiter.tools;

import com.jme.image.Texture;
import com.jme.renderer.Renderer;
import com.jme.scene.state.TextureState;

public class PassLayer {

	private TextureState textureState;
	private RGBAWritableImage mask;
	
	public static PassLayer newInstance(TextureState state, RGBAWritableImage mask) {
		return new PassLayer(state, mask);
	}
	
	protected PassLayer(TextureState state, RGBAWritableImage mask) {
		this.textureState = state;
		this.mask = mask;
	}

	public TextureState getState() {
		return textureState;
	}

	public Texture getTileTexture() {
		return textureState.getTexture(0);
	}
	
	public Texture getMaskTexture() {
		return textureState.getTexture(1);
	}

	public RGBAWritableImage getWritableMask() {
		return mask;
	}
	
	/**
	 * Scales u and v by the mask edge and truncates (size 256 and u 0.5 give x 128), then returns
	 * the alpha byte.
	 */
	public int getMaskValue(float u, float v) {
		int x = (int) (mask.getSize() * u);
		int y = (int) (mask.getSize() * v);
		int argb = mask.getPixelColor(x, y);
		return (argb >> 24) & 0xff;
	}
	
	
	
	public void setMaskValue(float u, float v, int value, Renderer renderer) {
		int x = (int) (mask.getSize() * u);
		int y = (int) (mask.getSize() * v);
		// Red, green and blue are forced to 255, so only the alpha channel carries the value.
		int argb = (value << 24) + 0xff0000 + 0x00ff00 + 0xff;
		mask.setPixelColor(argb, x, y);
		// With a null renderer only the buffer changes, and updateMaskTexture must upload it
		// later; a non-null one re-sends the entire mask for this single pixel.
		if (renderer != null) {
			renderer.updateTextureSubImage(getMaskTexture(),0, 0, mask.getImage(), 0, 0, mask.getSize(), mask.getSize());
		}
	}
	
	public int getMaskSize() {
		return mask.getSize();
	}
	
	public void setMaskValue(int x, int y, int value) {
		int argb = (value << 24) + 0xff0000 + 0x00ff00 + 0xff;
		mask.setPixelColor(argb, x, y);
	}
	
	/**
	 * Clamps the sum to 0..255, so alpha 250 plus 10 is stored as 255 and 5 minus 20 as 0.
	 */
	public void addMaskValue(int x, int y, int value) {
		int alpha = mask.getPixelAlpha(x, y) & 0xff;
		alpha+=value;
		if (alpha<0) alpha=0;
		else if (alpha>255) alpha=255;
		setMaskValue(x,y,alpha);
	}
	
	public void updateMaskTexture(Renderer renderer) {
		renderer.updateTextureSubImage(getMaskTexture(),0, 0, mask.getImage(), 0, 0, mask.getSize(), mask.getSize());
	}
	
	
}
