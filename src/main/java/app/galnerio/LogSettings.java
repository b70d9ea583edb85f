package app.galnerio;

import i.a.d.a.h_2;

/** Logging is on from LOG_LEVEL_SQL up. */
public class LogSettings {
  final static int LOG_LEVEL_SQL = 1;
  final static int LOG_LEVEL_VERBOSE = 2;

  static Integer getLogLevel(h_2 call) {
    return call.a("logLevel");
  }

  /**
   * Example: level 1 logs SQL only, and level 2 also counts as verbose.
   */
  static boolean isLogging(int logLevel) {
    return logLevel >= LOG_LEVEL_SQL;
  }

  static boolean isVerbose(int logLevel) {
    return logLevel >= LOG_LEVEL_VERBOSE;
  }
}
