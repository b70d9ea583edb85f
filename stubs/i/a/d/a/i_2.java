// Stand-in for the Flutter engine's MethodChannel, of which the code uses only the Result that a
// method call answers through (the host cannot run here).
package i.a.d.a;

public final class i_2 {
  private i_2() {}

  /** The answer to one method call: b success, a error, c not implemented. */
  public interface d_2 {
    void b(Object result);

    void a(String code, String message, Object details);

    void c();
  }
}
