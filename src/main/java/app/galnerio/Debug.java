package app.galnerio;

/** Debug switch of the SQLite plugin: when on, SqlCommand logs each argument it binds. */
public class Debug {
  /**
   * Set by GalnerioPlugin.openDatabase whenever a log level comes with the call.
   */
  public static boolean verbose;
}
