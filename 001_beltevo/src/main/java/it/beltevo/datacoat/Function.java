/*
 * Callback from one argument to a result, used by foreach scans.
 */
package it.beltevo.datacoat;

public interface Function<R, A> {

  R evaluate(A value);
}
