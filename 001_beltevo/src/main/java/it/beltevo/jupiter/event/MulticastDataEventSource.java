/*
 * Event source that delivers each fired event to every registered listener, in registration order,
 * on the caller's thread. Because the list is copy-on-write, listeners can be added or removed
 * during delivery without ConcurrentModificationException, and the loop keeps iterating the
 * snapshot it started with. Adding the same listener twice makes it receive each event twice, and
 * remove drops only the first match.
 */
package it.beltevo.jupiter.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MulticastDataEventSource implements UnicastDataEventSource{

    public static MulticastDataEventSource newInstance(){
        return new MulticastDataEventSource();
    }

    private final CopyOnWriteArrayList<DataEventListener> LISTENERS;
    private volatile boolean enabled;
    
    protected MulticastDataEventSource(){
        this.LISTENERS = new CopyOnWriteArrayList<DataEventListener>();
        this.enabled = true;
    }

    public void addDataEventListener(DataEventListener listener){
        getDataEventListeners().add(listener);
    }
    
    public void removeDataEventListener(DataEventListener listener){
        getDataEventListeners().remove(listener);
    }
    
    private List<DataEventListener> getDataEventListeners(){
        return LISTENERS;
    }
     
    public void fireEvent(DataEvent e){
        // While disabled, events are dropped, not queued; the source starts enabled.
        if (getEnabled()){
            for(DataEventListener l: getDataEventListeners()){
                l.dataEventPerformed(e);
            }
        }
    }
    
    private boolean getEnabled(){
        return enabled;
    }
    
    private void setEnabled(boolean enabled){
        this.enabled = enabled;
    }
    
    public void enableEvents(){
        setEnabled(true);
    }
    
    public void disableEvents(){
        setEnabled(false);
    }
    
        
}
