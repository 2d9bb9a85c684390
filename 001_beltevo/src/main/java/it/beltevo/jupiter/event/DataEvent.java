/*
 * Thread-safe key/value payload passed to event listeners.
 */
package it.beltevo.jupiter.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataEvent{
        
    public static DataEvent newInstance(){
        return new DataEvent();
    }
    
    private final ConcurrentHashMap<Object, Object> DATA;
    
    protected DataEvent(){
        this.DATA = new ConcurrentHashMap<Object, Object>();
    }

    private Map<Object, Object> getData(){
        return DATA;
    }
    
    public void set(Object key, Object value){
        // Storing null removes the key instead, because ConcurrentHashMap rejects null values.
        if (value == null){
            getData().remove(key);
        }
        else{
            getData().put(key, value);
        }
    }
    
    public Object get(Object key){
        return getData().get(key);
    }
    
    /**
     * Looks up the value stored under the Class object itself and returns it only if it is an
     * instance of that type, otherwise null.
     */
    public <T extends Object> T get(Class<T> typeKey){
        Object value = getData().get(typeKey);
        if (value == null) return null;
        if (typeKey.isAssignableFrom(value.getClass())){
            return typeKey.cast(value);
        }
        return null;
    }
       
}
