/*
 * Gives y0_2 implementations value equality over a, b and getType, a hash that agrees with it, and
 * a short text form.
 */
package ne;

public abstract class z0_2 implements y0_2 {

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof y0_2)) {
      return false;
    }
    y0_2 projection = (y0_2) o;
    if (a() != projection.a()) {
      return false;
    }
    if (b() != projection.b()) {
      return false;
    }
    if (!getType().equals(projection.getType())) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // When f1_2.w holds for the type, 19 replaces its hash; otherwise a() true gives
    // 31*b().hashCode()+17, whatever the type.
    int result = b().hashCode();
    if (f1_2.w(getType())) {
      return (31 * result) + 19;
    }
    return (31 * result) + (a() ? 17 : getType().hashCode());
  }

  @Override
  public String toString() {
    // a() true prints *; INVARIANT prints the type alone; any other b value prefixes the type.
    if (a()) {
      return "*";
    }
    if (b() == k1_2.INVARIANT) {
      return getType().toString();
    }
    return b() + " " + getType();
  }
}
