/*
 * Carries one miniature and its archive record from the group-loading worker's publish call to
 * process.
 */
package it.beltevo.jupiter.modules.basic;

import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;

import java.awt.image.BufferedImage;

class ImageDataWrapper
{
    BufferedImage icon;
    ImageArchiveImage data;
    final ImageArchiveModuleImpl owner;
    
    ImageDataWrapper(ImageArchiveModuleImpl owner)
    {
        this.owner = owner;
    }
}
