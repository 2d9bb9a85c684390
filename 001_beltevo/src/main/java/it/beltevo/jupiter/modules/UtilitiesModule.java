/*
 * Application module contract for shared helpers. It clones a jME Savable, turns a Savable into
 * bytes and back, reads a URL's content into a String, and loads a PNG ImageIcon by name.
 */
package it.beltevo.jupiter.modules;

import com.jme.util.export.Savable;

import it.beltevo.jupiter.framework.ApplicationModule;

import java.net.URL;

import javax.swing.ImageIcon;

public interface UtilitiesModule extends ApplicationModule {

    public Savable clone(final Savable target);
    public byte[] serializeSavable(final Savable obj);
    public Savable deserializeSavable(final byte[] data);
    public String readFully(final URL oracle);
    public ImageIcon loadPNGIcon(final String name);
}
