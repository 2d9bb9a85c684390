/*
 * Turns a one-argument void action into a Function1: apply runs vApply, then returns null.
 */
package it.beltevo.jupiter.ds;

public abstract class VFunction1<A> implements Function1<A, Void>{

    public Void apply(A arg){
        vApply(arg);
        return null;
    }
    
    public abstract void vApply(A arg);
    
}
