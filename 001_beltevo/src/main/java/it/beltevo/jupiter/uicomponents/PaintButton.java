/*
 * Shows an image-archive entry as a toggle button whose icon is decoded from the entry's bytes at
 * 40 by 40, and keeps the entry so its UID can be read back.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

class PaintButton extends JToggleButton {

    private ImageArchiveImage imageData;
    
    public PaintButton(ImageArchiveImage data) {
        super(new ImageIcon(Utils.imageFromBytes(data.getData(), 40, 40)));
        this.imageData = data;
    }
    
    public String getImageUID() {
        return imageData.getUid();
    }
    
}
