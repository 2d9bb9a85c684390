/*
 * Generic three-argument function type that maps an A, B and C to an R.
 */
package it.beltevo.jupiter.ds;

public interface Function3<A, B, C, R>{

    public R apply(A first, B second, C third);
    
}
