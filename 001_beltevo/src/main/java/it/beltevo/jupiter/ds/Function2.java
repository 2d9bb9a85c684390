/*
 * Generic two-argument function type that combines an A and a B into an R.
 */
package it.beltevo.jupiter.ds;

public interface Function2<A, B, R>{

    public R apply(A first, B second);
    
}
