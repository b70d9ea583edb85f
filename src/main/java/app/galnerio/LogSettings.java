/*
 * Reads the log level from a Flutter method call and tests it against two thresholds: 1 turns
 * logging on, 2 adds verbose output.
 */
package app.galnerio;

import io.flutter.plugin.common.MethodCall;

/** Logging is on from LOG_LEVEL_SQL up. */
public class LogSettings {
  final static int LOG_LEVEL_SQL = 1;
  final static int LOG_LEVEL_VERBOSE = 2;

  static Integer getLogLevel(MethodCall call) {
    // Null when the call has no "logLevel" argument.
    return call.argument("logLevel");
  }

  static boolean isLogging(int logLevel) {
    return logLevel >= LOG_LEVEL_SQL;
  }

  static boolean isVerbose(int logLevel) {
    return logLevel >= LOG_LEVEL_VERBOSE;
  }
}
