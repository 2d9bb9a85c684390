/*
 * Stores camera bookmarks as strings in a list and saves them through jME's Savable export as one
 * byte array holding a Java-serialized list. encode and decode convert between a bookmark string
 * and its six numbers plus name.
 */
package it.beltevo.jupiter.script;

import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.Savable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Camera bookmarks, one string each, kept as the root's "bookmarks" user data. A bookmark is
 * "x;y;z;rx;ry;rz;name", so the name may hold any character.
 */
public class BookmarkList extends LinkedList<String> implements Savable
{
    public static String encode(String name, float x, float y, float z, float rx, float ry, float rz)
    {
        // The name goes last so it may contain ';'; floats print via Float.toString, so 1.5f
        // becomes "1.5".
        return x + ";" + y + ";" + z + ";" + rx + ";" + ry + ";" + rz + ";" + name;
    }

    /**
     * Fills v[0..5] with the location and angles and returns the name.
     */
    public static String decode(String data, float[] v)
    {
        // The limit of 7 keeps every ';' in the name: "1;2;3;0;90;0;a;b" gives parts[6] = "a;b". v
        // needs six slots; fewer than seven parts or a non-number field throws.
        String[] parts = data.split(";", 7);
        for (int i = 0; i < 6; i++)
        {
            v[i] = Float.parseFloat(parts[i]);
        }
        return parts[6];
    }

    @Override
    public void write(JMEExporter exporter) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(buffer);
        // Writing a plain LinkedList copy keeps this subclass out of the serialized stream.
        out.writeObject(new LinkedList<String>(this));
        out.close();
        exporter.getCapsule(this).write(buffer.toByteArray(), "data", null);
    }

    @Override
    public void read(JMEImporter importer) throws IOException
    {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(importer.getCapsule(this).readByteArray("data", null)));
        try
        {
            // Entries are appended to whatever the list already holds.
            addAll((Collection<String>) in.readObject());
        }
        catch (ClassNotFoundException ex)
        {
            // On this exception the list keeps its prior contents and only a message goes to
            // standard error.
            System.err.println("Corrupted object stream.");
        }
        in.close();
    }

    @Override
    public Class<?> getClassTag()
    {
        return BookmarkList.class;
    }
}
