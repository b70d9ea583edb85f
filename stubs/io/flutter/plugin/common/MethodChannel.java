// Stand-in for the Flutter engine's MethodChannel, of which the code uses only the Result that a
// method call answers through (the host cannot run here).
package io.flutter.plugin.common;

public final class MethodChannel {
  private MethodChannel() {}

  /** The answer to one method call: success, error, not implemented. */
  public interface Result {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
  }
}
