package it.beltevo.jupiter.modules;

import it.beltevo.jupiter.framework.ApplicationModule;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;

/**
 * Image archive keyed by name. storeImage returns the same wrapper type as getImage, so callers
 * can treat both results alike.
 */
public interface ImageArchiveModule extends ApplicationModule {

    /**
     * Loads an image from the archive.
     * @param name the image name.
     * @return an {@code ImageArchiveImage} object representing the loaded image.
     */
    public ImageArchiveImage getImage(final String name);
    /**
     * Stores a new image into the archive and returns it.
     * @param name the name for the stored image.
     * @param imageData an array representing the image data itself.
     * @return an {@code ImageArchiveImage} object representing the stored
     * image.
     */
    public ImageArchiveImage storeImage(final String name, final byte[] imageData);
}
