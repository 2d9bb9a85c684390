/*
 * Holds named Serializable values for a scene object and lets the jME export system save them.
 * Values go in through the typed setters and come out through the typed getters or the query
 * methods of Map, while put, putAll and clear throw and remove still works. On write, the whole
 * map becomes one byte array by Java serialization, and read replaces the map with the decoded
 * copy.
 */
package it.beltevo.jupiter.spatials;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SpatialInfo implements Savable, Cloneable, Map<String, Serializable> {

    public static final String USER_DATA_ID = "info";
    private HashMap<String, Serializable> dataMap = new HashMap<String, Serializable>();

    public static SpatialInfo newInstance() {
        return new SpatialInfo();
    }

    public void setObject(String key, Serializable value) {
        dataMap.put(key, value);
    }

    public Serializable getObject(String key) {
        return dataMap.get(key);
    }

    /**
     * Casts the stored value, so a value of another type throws ClassCastException, while a
     * missing key gives null; getString behaves the same way.
     */
    public Float getFloat(String key) {
        return (Float) dataMap.get(key);
    }

    public void setFloat(String key, Float value) {
        dataMap.put(key, value);
    }

    public String getString(String key) {
        return (String) dataMap.get(key);
    }

    public void setString(String key, String value) {
        dataMap.put(key, value);
    }

    /**
     * Unlike getFloat, this never throws: a missing key or a non-Boolean value reads as false.
     */
    public boolean getBoolean(String key) {

        Object val = dataMap.get(key);

        if (val instanceof Boolean) {
            return (Boolean) val;
        } else {
            return false;
        }
    }

    public void setBoolean(String key, boolean value) {
        dataMap.put(key, value);
    }

    /**
     * All entries are stored as one byte array under the capsule key dataMap. Every value and
     * everything it references must be serializable, or the write fails with an IOException.
     */
    public void write(JMEExporter ex) throws IOException {
        OutputCapsule capsule = ex.getCapsule(this);
        capsule.write(serialize(dataMap), "dataMap", null);
    }

    /**
     * Replaces the map outright rather than merging, so entries set before read are lost.
     */
    public void read(JMEImporter im) throws IOException {
        InputCapsule capsule = im.getCapsule(this);
        dataMap = (HashMap<String, Serializable>) deserialize(capsule.readByteArray("dataMap", null));
    }

    public Class<? extends Savable> getClassTag() {
        return SpatialInfo.class;
    }

    /**
     * Copies the entries into a fresh map, but the value objects themselves are shared with the
     * original.
     */
    @Override
    public SpatialInfo clone() {

        SpatialInfo that = newInstance();
        that.dataMap.putAll(dataMap);

        return that;
    }

    /**
     * A class missing from the classpath surfaces as an IOException wrapping
     * ClassNotFoundException, matching what read declares.
     */
    private Object deserialize(byte[] data) throws IOException {

        ByteArrayInputStream buffer = new ByteArrayInputStream(data);
        ObjectInputStream in = new ObjectInputStream(buffer);

        try {
            Object value = in.readObject();
            in.close();
            return value;
        } catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        }

    }

    /**
     * ObjectOutputStream buffers its output, so the stream is flushed and closed before
     * toByteArray reads the buffer.
     */
    private byte[] serialize(Serializable s) throws IOException {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(buffer);

        try {
            out.writeObject(s);
            out.flush();
        } finally {
            out.close();
        }

        return buffer.toByteArray();
    }

    // ---------------------------------------------------------------------
    // java.util.Map implementation
    // ---------------------------------------------------------------------
    
    public int size() {
        return dataMap.size();
    }

    public boolean isEmpty() {
        return dataMap.isEmpty();
    }

    public Serializable get(String key) {
        return dataMap.get(key);
    }

    public Serializable put(String key, Serializable value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void putAll(Map<? extends String, ? extends Serializable> m) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void clear() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * These views are backed by the internal map, so removing through them removes entries.
     */
    public Set<String> keySet() {
        return dataMap.keySet();
    }

    public Collection<Serializable> values() {
        return dataMap.values();
    }

    public Set<Map.Entry<String, Serializable>> entrySet() {
        return dataMap.entrySet();
    }

    public boolean containsKey(Object key) {
        return dataMap.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return dataMap.containsValue(value);
    }

    public Serializable get(Object key) {
        return dataMap.get(key);
    }

    public Serializable remove(Object key) {
        return dataMap.remove(key);
    }
}
