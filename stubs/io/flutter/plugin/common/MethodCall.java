// Stand-in for the Flutter engine's MethodCall: a method name and its arguments as sent by the
// Flutter side (the host cannot run here, so tests and the example build calls themselves).
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
  public final String method;
  public final Object arguments;

  public MethodCall(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  /** The argument under key, or null when the call has no arguments or no such key. */
  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    if (arguments == null) {
      return null;
    }
    // Flutter's also reads JSONObject arguments; this cast throws on them.
    return (T) ((Map<?, ?>) arguments).get(key);
  }
}
