package it.beltevo.jupiter.ds;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This class implements a simple data-map to store and retrieve data.
 * Stored values are always cast-able to the Object class.
 * <p>
 * Can be used to store some data
 * before passing the object.
 * 
 */

public class DataBox{
    
    private final ConcurrentHashMap<Object,Object> values;
    
    public DataBox(){
        this.values = new ConcurrentHashMap<Object, Object>();
    }
    
    /**
     * A null value removes the key, because ConcurrentHashMap rejects null values. A later get
     * then returns null.
     */
    public void set(Object key, Object value){
        if (value == null){
            values.remove(key);
        }
        else{
            values.put(key, value);
        }
    }
    
    /**
     * The Class object itself is the key. Returns null when nothing is stored under it or when the
     * stored value is not an instance of it.
     */
    public <T> T get(Class<T> key){
        Object value = values.get(key);
        if (value == null){
            return null;
        }
        if (key.isAssignableFrom(value.getClass())){
            return key.cast(value);
        }
        return null;
    }
    
    public String getString(Object key){
        Object value = values.get(key);
        if (value == null){
            return null;
        }
        if (value instanceof String)
            return (String) value;
        return null;
    }
    
    public Object get(Object key){
        return values.get(key);
    }
    
    /**
     * Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key, after the earlier pairs are already stored.
     */
    public void set(Object...interleavedKeyValue){
        for(int i = 0; i < interleavedKeyValue.length; i += 2){
            if (interleavedKeyValue[i + 1] == null){
                values.remove(interleavedKeyValue[i]);
            }
            else{
                values.put(interleavedKeyValue[i], interleavedKeyValue[i + 1]);
            }
        }
    }
    
}
