/*
 * Drives the plugin's method-call handler directly, with no channel, and checks each reply against
 * a real SQLite file in a temporary folder. Each test starts from a freshly opened database
 * holding one client table, so ids and row ids start anew per test. Requests are built as flat
 * key-value argument maps, and Reply captures whichever of the three result callbacks the plugin
 * invoked.
 */
package app.galnerio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalnerioPluginTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private final GalnerioPlugin plugin = new GalnerioPlugin();
  private String path;
  private Object id;

  /** What one call answered: "ok", "error" or "not implemented", with the value or error. */
  static class Reply implements MethodChannel.Result {
    /**
     * kind stays null if the plugin never answers; code and message are set only by error.
     */
    String kind;
    Object value;
    String code;
    String message;

    @Override public void success(Object result) { kind = "ok"; value = result; }
    /**
     * details is dropped; the tests check only the code and the message.
     */
    @Override public void error(String code, String message, Object details) {
      kind = "error"; this.code = code; this.message = message;
    }
    @Override public void notImplemented() { kind = "not implemented"; }
  }

  /**
   * Reads the arguments as alternating key and value, so ("id", 3, "sql", s) gives {id=3, sql=s};
   * an odd count throws out of bounds, and a repeated key keeps its last value.
   */
  private static Map<String, Object> map(Object... pairs) {
    Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < pairs.length; i += 2) {
      map.put((String) pairs[i], pairs[i + 1]);
    }
    return map;
  }

  private Reply call(String method, Object... pairs) {
    Reply reply = new Reply();
    plugin.onMethodCall(new MethodCall(method, map(pairs)), reply);
    return reply;
  }

  private Object ok(String method, Object... pairs) {
    Reply reply = call(method, pairs);
    // The error message, if any, becomes the assertion text, so a failed call shows why it failed
    // and not just "expected ok".
    assertEquals(reply.message, "ok", reply.kind);
    return reply.value;
  }

  @Before
  public void openWithTable() throws Exception {
    path = new File(folder.getRoot(), "salon.db").getPath();
    // The id the plugin hands back is kept as an opaque Object and passed back unchanged in every
    // later call.
    id = ok("openDatabase", "path", path);
    ok("execute", "id", id, "sql", "CREATE TABLE client (id INTEGER PRIMARY KEY, name TEXT UNIQUE, visits INTEGER, photo BLOB)");
  }

  @Test
  public void insertQueryUpdateCloseAndDelete() {
    // Row ids come back as Long, starting at 1 in the fresh table; the photo list [1, 255] is
    // stored as a blob.
    assertEquals(1L, ok("insert", "id", id, "sql", "INSERT INTO client (name, visits, photo) VALUES (?, ?, ?)",
        "arguments", Arrays.asList("Ann", 2, Arrays.asList(1, 255))));
    assertEquals(2L, ok("insert", "id", id, "sql", "INSERT INTO client (name, visits) VALUES (?, ?)",
        "arguments", Arrays.asList("Bea", 5)));
    // update answers the count of changed rows as an Integer, not a Long.
    assertEquals(1, ok("update", "id", id, "sql", "UPDATE client SET visits = visits + ? WHERE name = ?",
        "arguments", Arrays.asList(1, "Ann")));

    @SuppressWarnings("unchecked")
    Map<String, Object> answer = (Map<String, Object>) ok("query", "id", id,
        "sql", "SELECT name, visits, photo FROM client WHERE visits > ? ORDER BY id LIMIT ?", "arguments", Arrays.asList(2, 5));
    // Ann's visits rise from 2 to 3, so with visits > 2 both rows match, ordered by id; the answer
    // is a map of column names and row lists.
    assertEquals(Arrays.asList("name", "visits", "photo"), answer.get("columns"));
    List<?> rows = (List<?>) answer.get("rows");
    assertEquals(2, rows.size());
    List<?> ann = (List<?>) rows.get(0);
    assertEquals("Ann", ann.get(0));
    // Integer columns read back as Long, and the blob's 255 returns as the signed byte -1.
    assertEquals(3L, ann.get(1));
    assertArrayEquals(new byte[] {1, -1}, (byte[]) ann.get(2));
    // Bea was inserted without a photo, so that column reads back null.
    assertEquals(Arrays.asList("Bea", 5L, null), rows.get(1));

    ok("closeDatabase", "id", id);
    // After closing, the same id is refused with an error whose message names it.
    Reply closed = call("query", "id", id, "sql", "SELECT * FROM client");
    assertEquals("error", closed.kind);
    assertEquals("database_closed " + id, closed.message);
    ok("deleteDatabase", "path", path);
    assertFalse(new File(path).exists());
  }

  @Test
  public void sqlErrorAnswersAnError() {
    Reply reply = call("execute", "id", id, "sql", "INSERT INTO missing VALUES (1)");
    assertEquals("error", reply.kind);
    assertEquals("sqlite_error", reply.code);
    assertTrue(reply.message, reply.message.contains("missing"));
  }

  private Object batch(boolean continueOnError) {
    // The second insert repeats a name in the UNIQUE column, so it fails, while the first insert
    // and the count query are valid.
    List<Map<String, Object>> operations = Arrays.asList(
        map("method", "insert", "sql", "INSERT INTO client (name) VALUES (?)", "arguments", Arrays.asList("Cy")),
        map("method", "insert", "sql", "INSERT INTO client (name) VALUES (?)", "arguments", Arrays.asList("Cy")),
        map("method", "query", "sql", "SELECT count(*) AS n FROM client"));
    Reply reply = call("batch", "id", id, "operations", operations, "continueOnError", continueOnError);
    // Returns the success value, or only the error code when the batch failed.
    return "ok".equals(reply.kind) ? reply.value : reply.code;
  }

  @Test
  public void batchStopsAtTheFailingEntry() {
    // Stopping at the duplicate still leaves the first insert committed, so exactly one row is
    // counted.
    assertEquals("sqlite_error", batch(false));
    @SuppressWarnings("unchecked")
    Map<String, Object> count = (Map<String, Object>) ok("query", "id", id, "sql", "SELECT count(*) FROM client");
    assertEquals(Arrays.asList(Arrays.asList(1L)), count.get("rows"));
  }

  @Test
  public void batchContinuingOnErrorListsEachOutcome() {
    // Each entry maps to either a result or an error with its own code; the query after the
    // failure still runs and sees one row.
    List<?> results = (List<?>) batch(true);
    assertEquals(3, results.size());
    assertEquals(1L, ((Map<?, ?>) results.get(0)).get("result"));
    assertEquals("sqlite_error", ((Map<?, ?>) ((Map<?, ?>) results.get(1)).get("error")).get("code"));
    Map<?, ?> query = (Map<?, ?>) ((Map<?, ?>) results.get(2)).get("result");
    assertEquals(Arrays.asList(Arrays.asList(1L)), query.get("rows"));
  }

  @Test
  public void batchWithNoResultAnswersNull() {
    // noResult makes a successful batch answer null instead of a list of outcomes.
    Reply reply = call("batch", "id", id, "noResult", true, "operations",
        Arrays.asList(map("method", "execute", "sql", "DELETE FROM client")));
    assertEquals("ok", reply.kind);
    assertNull(reply.value);
  }

  @Test
  public void singleInstanceReopenGivesTheSameId() {
    // Reopening the same path returns the existing id by default; singleInstance false opens a
    // second connection with a new id.
    assertEquals(id, ok("openDatabase", "path", path));
    assertTrue(!id.equals(ok("openDatabase", "path", path, "singleInstance", false)));
  }

  @Test
  public void readOnlyOpenOfADamagedFileKeepsIt() throws Exception {
    File damaged = new File(folder.getRoot(), "damaged.db");
    byte[] garbage = "this is not an SQLite database, just some text".getBytes("UTF-8");
    Files.write(damaged.toPath(), garbage);
    // Opening read-only succeeds even though the file is not a database; the failure shows only
    // when it is queried, and the file's bytes stay as written.
    Object damagedId = ok("openDatabase", "path", damaged.getPath(), "readOnly", true);
    Reply query = call("query", "id", damagedId, "sql", "SELECT * FROM sqlite_master");
    assertEquals("sqlite_error", query.code);
    assertArrayEquals(garbage, Files.readAllBytes(damaged.toPath()));
  }

  @Test
  public void commandsWithANullArgumentCompareByValue() {
    String sql = "INSERT INTO client (name, photo) VALUES (?, ?)";
    // A null argument must not break equality, while a byte array in that place makes the commands
    // differ.
    SqlCommand insert = new SqlCommand(sql, Arrays.<Object>asList("Ana", null));
    assertEquals(insert, new SqlCommand(sql, Arrays.<Object>asList("Ana", null)));
    assertFalse(insert.equals(new SqlCommand(sql, Arrays.<Object>asList("Ana", new byte[] {1}))));
  }

  @Test
  public void unknownMethodIsNotImplemented() {
    // A method the plugin does not know gets notImplemented rather than an error.
    assertEquals("not implemented", call("getPlatformVersion").kind);
  }
}
