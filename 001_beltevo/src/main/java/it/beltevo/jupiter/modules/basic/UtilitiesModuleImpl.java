/*
 * Exposes jME binary serialization and a few resource helpers as a module. BinaryExporter turns a
 * Savable into bytes, BinaryImporter rebuilds one from bytes, and clone chains the two; text and
 * icon loading read from the classpath.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.Savable;
import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.export.binary.BinaryImporter;

import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.UtilitiesModule;
import it.beltevo.jupiter.modules.basic.common.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Module form of the shared helpers; readFully hands on to Utils.readFully.
 */
public class UtilitiesModuleImpl extends DefaultModule implements UtilitiesModule {

    public UtilitiesModuleImpl() {
    }

    /**
     * Copies through a full round trip of the binary format: the result is whatever BinaryImporter
     * rebuilds from the bytes that serializeSavable produced.
     */
    public Savable clone(Savable target) {
        return deserializeSavable(serializeSavable(target));
    }
    
    public byte[] serializeSavable(Savable savable) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        JMEExporter exporter = BinaryExporter.getInstance();
        byte[] data;
        try {
            exporter.save(savable, buffer);
            data = buffer.toByteArray();
        } catch (IOException ex) {
            // An IOException in either direction is printed and turned into a null result rather
            // than thrown, so callers must check for null.
            ex.printStackTrace();
            data = null;
        }
        return data;
    }

    public Savable deserializeSavable(byte[] data) {
        ByteArrayInputStream buffer = new ByteArrayInputStream(data);
        JMEImporter importer = BinaryImporter.getInstance();
        Savable savable;
        try {
            savable = importer.load(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
            savable = null;
        }
        return savable;
    }

    public String readFully(URL textResource) {
        return Utils.readFully(textResource);
    }

    /**
     * name is given without extension; '.png' is appended and the file is looked up under
     * /resources/ on the classpath, so 'save' loads /resources/save.png.
     */
    public ImageIcon loadPNGIcon(String name) {
        return new ImageIcon(UtilitiesModuleImpl.class.getResource("/resources/" + name + ".png"));
    }

}
