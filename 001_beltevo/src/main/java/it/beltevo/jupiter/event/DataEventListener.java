/*
 * Receiver interface through which event sources deliver fired DataEvents.
 */
package it.beltevo.jupiter.event;

public interface DataEventListener{

    public void dataEventPerformed(DataEvent e);
    
}
