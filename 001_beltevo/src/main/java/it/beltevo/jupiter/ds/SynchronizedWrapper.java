package it.beltevo.jupiter.ds;

/**
 * Synchronized wrapper to safely store and pass a reference.
 */
public final class SynchronizedWrapper<T>{
    
    private final Object MONITOR = new Object();
    private T value;
    
    /**
     * The constructor is protected in a final class, so code outside the package can obtain
     * instances only through newInstance.
     */
    protected SynchronizedWrapper(){
    }
        
    /**
     * Reads and writes share MONITOR, so get on any thread sees the value stored by newInstance.
     */
    private void set(T value){
        synchronized(MONITOR){
            this.value = value;
        }
    }
        
    public T get(){
        synchronized(MONITOR){
            return value;
        }
    }

    /**
     * Creates a synchronized wrapper containing a reference of type T.
     * The returned instance of this class will be of type SynchronizedWrapper&lt;T&gt;.
     * 
     * @param value the object to put in the SynchronizedWrapper&lt;T&gt;
     * @return the SynchronizedWrapper&lt;T&gt; filled with value.
     */
    public static <T> SynchronizedWrapper<T> newInstance(T value){
        SynchronizedWrapper<T> w = new SynchronizedWrapper<T>();
        w.set(value);
        return w;
    }
    
}
