/*
 * Generic one-argument function type that maps an A to an R.
 */
package it.beltevo.jupiter.ds;

public interface Function1<A, R>{

    public R apply(A arg);
    
}
