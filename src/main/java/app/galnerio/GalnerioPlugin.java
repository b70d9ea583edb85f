/*
 * Dispatches Flutter method-channel calls for SQLite by method name. Open databases are kept by an
 * int id that counts up from 1; later calls find theirs by the "id" argument, and an unknown id is
 * answered with a "database_closed" error. execute, query, insert and update answer through a
 * ProxyOperation wrapping the call, while batch wraps each entry in a MapOperation and gathers
 * their outcomes into one answer. The shared run method picks the SQLite call for the method name
 * and turns an SQLException into an error on that operation. The log level from the latest
 * openDatabase that carries one governs logging for every database.
 */
package app.galnerio;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.galnerio.operation.MapOperation;
import app.galnerio.operation.ProxyOperation;
import app.galnerio.operation.Operation;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQLite plugin that the Flutter side sends its method calls to. Databases are opened by path and
 * kept by id; execute, query, insert, update and batch run through the operation classes.
 */
public class GalnerioPlugin {
  /**
   * An entry is removed when its database is closed or its path deleted.
   */
  private final Map<Integer, DatabaseWrapper> databases = new HashMap<>();
  /**
   * Only ever incremented, so the id of a closed database is not handed out again.
   */
  private int lastId = 0;
  private int logLevel = 0;

  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "openDatabase":
        openDatabase(call, result);
        break;
      case "closeDatabase": {
        // When the id is unknown, getDatabase has already sent the error, so nothing more is
        // answered here.
        DatabaseWrapper database = getDatabase(call, result);
        if (database != null) {
          database.close();
          databases.remove(database.id);
          result.success(null);
        }
        break;
      }
      case "deleteDatabase": {
        String path = call.argument("path");
        // Iterates over a copy because entries are removed inside the loop. Every open handle on
        // the path is closed, single-instance or not, and the file is deleted even when none was
        // open.
        for (DatabaseWrapper database : new ArrayList<>(databases.values())) {
          if (database.path.equals(path)) {
            database.close();
            databases.remove(database.id);
          }
        }
        DatabaseWrapper.deleteDatabase(path);
        result.success(null);
        break;
      }
      case "execute":
      case "query":
      case "insert":
      case "update": {
        DatabaseWrapper database = getDatabase(call, result);
        if (database != null) {
          // run's boolean is not needed here: the operation has already answered the call either
          // way.
          run(database, call.method, new ProxyOperation(call, result));
        }
        break;
      }
      case "batch":
        batch(call, result);
        break;
      default:
        result.notImplemented();
    }
  }

  /** Answers the new id, or the open one's id for a single-instance path that is already open. */
  private void openDatabase(MethodCall call, MethodChannel.Result result) {
    String path = call.argument("path");
    // A missing readOnly means writable; a missing singleInstance means single-instance, since
    // only an explicit false turns it off.
    boolean readOnly = Boolean.TRUE.equals(call.argument("readOnly"));
    boolean singleInstance = !Boolean.FALSE.equals(call.argument("singleInstance"));
    Integer level = LogSettings.getLogLevel(call);
    if (level != null) {
      logLevel = level;
      Debug.verbose = LogSettings.isVerbose(level);
    }
    if (singleInstance) {
      // The existing handle's id is returned even when this request's readOnly flag differs, and a
      // close from either caller removes the handle for both.
      for (DatabaseWrapper open : databases.values()) {
        if (open.singleInstance && open.path.equals(path)) {
          result.success(open.id);
          return;
        }
      }
    }
    int flags = readOnly ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.CREATE_IF_NECESSARY;
    // The id is taken before opening, so a failed open still uses one up.
    DatabaseWrapper database = new DatabaseWrapper(path, ++lastId, singleInstance, flags);
    database.readOnly = readOnly;
    try {
      if (readOnly) {
        database.openIgnoringCorruption();
      } else {
        database.openWriteAheadLog();
      }
    } catch (SQLException e) {
      result.error("sqlite_error", "open_failed " + path + ": " + e.getMessage(), null);
      return;
    }
    // Only a database that opened without an SQLException is registered.
    databases.put(database.id, database);
    result.success(database.id);
  }

  private DatabaseWrapper getDatabase(MethodCall call, MethodChannel.Result result) {
    Integer id = call.argument("id");
    DatabaseWrapper database = databases.get(id);
    if (database == null) {
      // With no "id" argument the message reads "database_closed null".
      result.error("sqlite_error", "database_closed " + id, null);
    }
    return database;
  }

  /**
   * Runs "operations" in order. A failing entry ends the batch with its error unless
   * "continueOnError" is set, in which case its error takes its place in the results.
   */
  private void batch(MethodCall call, MethodChannel.Result result) {
    DatabaseWrapper database = getDatabase(call, result);
    if (database == null) {
      return;
    }
    boolean continueOnError = Boolean.TRUE.equals(call.argument("continueOnError"));
    // noResult is read from the batch call itself and applies to every entry; the entries still
    // run, and the batch answers null.
    boolean noResult = new ProxyOperation(call, result).getNoResult();
    List<Map<String, Object>> operations = call.argument("operations");
    List<Map<String, Object>> results = new ArrayList<>();
    // Entries run in list order. Each answers into its MapOperation instead of the channel, and
    // addSuccess or addError appends that outcome to results.
    for (Map<String, Object> entry : operations) {
      MapOperation operation = new MapOperation(entry, noResult);
      if (run(database, operation.getMethod(), operation)) {
        operation.addSuccess(results);
      } else if (continueOnError) {
        operation.addError(results);
      } else {
        // The failed entry's error becomes the whole batch's answer; results gathered so far are
        // dropped, though the work of the earlier entries is not undone here.
        operation.sendError(result);
        return;
      }
    }
    result.success(noResult ? null : results);
  }

  /** Runs one command and answers through the operation; false when it answered an error. */
  private boolean run(DatabaseWrapper database, String method, Operation operation) {
    SqlCommand command = operation.getSqlCommand();
    if (LogSettings.isLogging(logLevel)) {
      Log.d("Galnerio", database.logPrefix() + method + " " + command);
    }
    SQLiteDatabase db = database.getDatabase();
    try {
      switch (method) {
        case "execute":
          // execSQL runs the statement with its arguments bound and returns nothing, so the answer
          // is null.
          db.execSQL(command.getSql(), command.getRawArguments());
          operation.success(null);
          return true;
        case "insert":
          // try-with-resources closes the statement once run. executeInsert answers the new row
          // id, or -1 when nothing was inserted.
          try (SQLiteStatement statement = compile(db, command)) {
            operation.success(statement.executeInsert());
          }
          return true;
        case "update":
          try (SQLiteStatement statement = compile(db, command)) {
            // executeUpdateDelete answers the number of rows changed.
            operation.success(statement.executeUpdateDelete());
          }
          return true;
        case "query":
          operation.success(query(db, command));
          return true;
        default:
          // Reached only from batch, since onMethodCall passes just the four known names to run.
          operation.error("bad_args", "unknown method " + method, null);
          return false;
      }
    } catch (SQLException e) {
      // The details carry the command's text, so the caller sees which statement failed.
      operation.error("sqlite_error", e.getMessage(), command.toString());
      return false;
    }
  }

  private static SQLiteStatement compile(SQLiteDatabase db, SqlCommand command) {
    SQLiteStatement statement = db.compileStatement(command.getSql());
    Object[] arguments = command.getRawArguments();
    for (int i = 0; i < arguments.length; i++) {
      // SQLite parameter indices start at 1, hence i + 1; bindObjectToProgram picks the binding
      // from each object's class.
      DatabaseUtils.bindObjectToProgram(statement, i + 1, arguments[i]);
    }
    return statement;
  }

  /**
   * Answers {"columns": [names], "rows": [[values]]}. Integer arguments are written into the SQL so
   * that they compare as numbers; the rest are bound as strings.
   */
  private static Map<String, Object> query(SQLiteDatabase db, SqlCommand command) {
    SqlCommand inlined = command.inlineArguments();
    // The cursor is closed by try-with-resources after the column names have been read.
    try (Cursor cursor = db.rawQuery(inlined.getSql(), inlined.getArgumentsAsStrings())) {
      List<List<Object>> rows = new ArrayList<>();
      while (cursor.moveToNext()) {
        List<Object> row = new ArrayList<>();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
          // The type is read per cell, so a column may give different Java types from row to row:
          // 3 in one row gives a Long and 'x' in the next a String.
          switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_NULL:
              row.add(null);
              break;
            case Cursor.FIELD_TYPE_INTEGER:
              row.add(cursor.getLong(i));
              break;
            case Cursor.FIELD_TYPE_FLOAT:
              row.add(cursor.getDouble(i));
              break;
            case Cursor.FIELD_TYPE_BLOB:
              row.add(cursor.getBlob(i));
              break;
            default:
              // FIELD_TYPE_STRING and any other type are read as text.
              row.add(cursor.getString(i));
          }
        }
        rows.add(row);
      }
      Map<String, Object> answer = new HashMap<>();
      // The names come from the cursor, so a query matching no rows still lists its columns.
      answer.put("columns", Arrays.asList(cursor.getColumnNames()));
      answer.put("rows", rows);
      return answer;
    }
  }
}
