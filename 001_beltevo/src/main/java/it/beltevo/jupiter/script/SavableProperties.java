/*
 * Keeps string keys mapped to Serializable values in a private HashMap and forwards every Map
 * operation to it. It also lets jME export and import the whole map as one Java-serialized byte
 * array under the capsule name "data". ScriptEngine.findSpatial reads instances of this class from
 * a spatial's user data under ID. write and read must stay symmetric: read expects the bytes write
 * produced and swaps in the deserialized map.
 */
package it.beltevo.jupiter.script;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SavableProperties implements Savable, Map<String, Serializable>
{
    /**
     * User-data key under which ScriptEngine.findSpatial looks for these properties on a spatial.
     */
    public static final String ID = "properties";

    /**
     * Replaced as a whole by read, so views taken from keySet, values or entrySet before an import
     * keep pointing at the old map.
     */
    private HashMap<String, Serializable> data = new HashMap<String, Serializable>();

    public Set<String> keySet()
    {
        return data.keySet();
    }

    public Serializable get(String key)
    {
        return data.get(key);
    }

    public Serializable put(String key, Serializable value)
    {
        return data.put(key, value);
    }

    @Override
    public void write(JMEExporter exporter) throws IOException
    {
        OutputCapsule capsule = exporter.getCapsule(this);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The whole map goes through one ObjectOutputStream; a value whose contents cannot be
        // serialized makes writeObject throw NotSerializableException, which is an IOException.
        ObjectOutput out = new ObjectOutputStream(buffer);
        out.writeObject(data);
        // Flush and close before toByteArray so the stream's buffered bytes reach the array.
        out.flush();
        out.close();
        capsule.write(buffer.toByteArray(), "data", null);
    }

    @Override
    public void read(JMEImporter importer) throws IOException
    {
        InputCapsule capsule = importer.getCapsule(this);
        ByteArrayInputStream buffer = new ByteArrayInputStream(capsule.readByteArray("data", null));
        ObjectInput in = new ObjectInputStream(buffer);
        try
        {
            // On ClassNotFoundException the message is printed and the previous map is kept
            // unchanged.
            data = (HashMap<String, Serializable>) in.readObject();
        }
        catch (ClassNotFoundException ex)
        {
            System.err.println("Corrupted object stream.");
        }
        in.close();
    }

    @Override
    public Class<?> getClassTag()
    {
        return SavableProperties.class;
    }

    public int size()
    {
        return data.size();
    }

    public boolean isEmpty()
    {
        return data.isEmpty();
    }

    public boolean containsKey(Object key)
    {
        return data.containsKey(key);
    }

    public boolean containsValue(Object value)
    {
        return data.containsValue(value);
    }

    public Serializable get(Object key)
    {
        return data.get(key);
    }

    public Serializable remove(Object key)
    {
        return data.remove(key);
    }

    public void putAll(Map<? extends String, ? extends Serializable> m)
    {
        data.putAll(m);
    }

    public void clear()
    {
        data.clear();
    }

    public Collection<Serializable> values()
    {
        return data.values();
    }

    public Set<Entry<String, Serializable>> entrySet()
    {
        return data.entrySet();
    }
}
