/*
 * Listener registration contract implemented by both single- and multi-listener event sources.
 */
package it.beltevo.jupiter.event;

public interface UnicastDataEventSource{
    
    public void addDataEventListener(DataEventListener listener);
    public void removeDataEventListener(DataEventListener listener);
    
}
