/*
 * Declares the interface that z0_2 implements, with a, b, getType and k.
 */
package ne;

public interface y0_2 extends qe.l_2 {
  boolean a();

  k1_2 b();

  d0_2 getType();

  y0_2 k(oe.h_2 substitution);
}
