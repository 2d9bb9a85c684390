/*
 * Turns a two-argument void action into a Function2: apply calls vApply and always returns null.
 */
package it.beltevo.jupiter.ds;

public abstract class VFunction2<A, B> implements Function2<A, B, Void>{

    public Void apply(A first, B second){
        vApply(first, second);
        return null;
    }
    
    public abstract void vApply(A first, B second);
    
}
