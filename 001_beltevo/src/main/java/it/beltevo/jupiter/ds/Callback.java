/*
 * Abstract callback whose constructor stores its sender under "requestsender"; subclasses
 * implement call().
 */
package it.beltevo.jupiter.ds;

public abstract class Callback extends DataBox{
    
    public Callback(Object requestSender){
        set("requestsender", requestSender);
    }
    
    public abstract void call();
    
}
