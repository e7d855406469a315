/*
 * Declares an interface whose k method maps a substitution to another w0_2.
 */
package ne;

import java.util.Collection;
import java.util.List;

public interface w0_2 extends qe.m_2 {

  List<wc.b1_2> getParameters();

  Collection<d0_2> i();

  tc.h_2 j();

  w0_2 k(oe.h_2 substitution);

  wc.h_2 l();

  boolean m();
}
