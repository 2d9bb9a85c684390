/*
 * Event source holding at most one listener: adding a listener replaces the previous one.
 * fireEvent reads the listener under the monitor but invokes it after releasing the lock, so the
 * listener may re-register or remove itself during delivery. The volatile flag lets any thread
 * enable or disable delivery, and the source starts enabled.
 */
package it.beltevo.jupiter.event;

public class BasicDataEventSource implements UnicastDataEventSource{

    public static BasicDataEventSource newInstance(){
        return new BasicDataEventSource();
    }

    private final Object MONITOR = new Object();
    
    private DataEventListener listener;
    private volatile boolean enabled;
    
    protected BasicDataEventSource(){
        this.enabled = true;
    }

    public void addDataEventListener(DataEventListener listener){
        synchronized(MONITOR){
            this.listener = listener;
        }
    }
    
    public void removeDataEventListener(DataEventListener listener){
        synchronized(MONITOR){
            // Compares by identity, not equals, so passing a different listener leaves the current
            // one in place.
            if (this.listener == listener){
                this.listener = null;
            }
        }        
    }
    
    public void fireEvent(DataEvent e){
        if (!getEnabled()) return;
        DataEventListener eventListener;
        synchronized(MONITOR){
            eventListener = this.listener;
        }
        if (eventListener != null){
           eventListener.dataEventPerformed(e);
        }
    }
    
    private void setEnabled(boolean val){
        this.enabled = val;
    }
    
    private boolean getEnabled(){
        return this.enabled;
    }
    
    public void enable(){
        setEnabled(true);
    }
    
    public void disable(){
        setEnabled(false);
    }
    
        
}
