/*
 * Holds one SQLite database handle with its path and numeric id, opens it in one of two modes and
 * builds thread-tagged log prefixes. The open methods assign database, and close, getDatabase and
 * getOpenDatabase use it, so one of the opens must run first.
 */
package app.galnerio;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

class DatabaseWrapper {
  final String path;
  final boolean singleInstance;
  final int id;
  /**
   * Null until openWriteAheadLog or openIgnoringCorruption assigns it.
   */
  SQLiteDatabase database;
  boolean readOnly;
  final int openFlags;

  DatabaseWrapper(String path, int id, boolean singleInstance, int openFlags) {
    this.path = path;
    this.singleInstance = singleInstance;
    this.id = id;
    this.openFlags = openFlags;
  }

  static void deleteDatabase(String path) {
    SQLiteDatabase.deleteDatabase(new File(path));
  }

  public void close() {
    database.close();
  }

  public SQLiteDatabase getDatabase() {
    return database;
  }

  String logPrefix() {
    // For id 3 on thread "main" with thread id 2 this gives "[3,main(2)] ".
    return "[" + describeThread() + "] ";
  }

  String describeThread() {

    Thread thread = Thread.currentThread();
    return id + "," + thread.getName() + "(" + thread.getId() + ")";
  }

  public SQLiteDatabase getOpenDatabase() {
    return this.database;
  }

  public void openWriteAheadLog() {
    database =
        SQLiteDatabase.openDatabase(
            path, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
  }

  public void openIgnoringCorruption() {
    // Opens read-only and replaces the default corruption handler with one that does nothing when
    // corruption is reported.
    database =
        SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY,
            new DatabaseErrorHandler() {
              @Override
              public void onCorruption(SQLiteDatabase dbObj) {}
            });
  }
}
