// Stand-in of the jME 2.0 engine: keeps a Savable as exported bytes and hands out fresh copies of it.
package com.jme.util;

import com.jme.util.export.Savable;
import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.export.binary.BinaryImporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CloneImportExport {
    private byte[] data;

    public void saveClone(Savable object) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryExporter.getInstance().save(object, out);
        data = out.toByteArray();
    }

    public Savable loadClone() throws IOException {
        return BinaryImporter.getInstance().load(data);
    }
}
