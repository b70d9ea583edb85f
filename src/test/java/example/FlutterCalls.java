/*
 * Drives GalnerioPlugin's method-call handler as the Flutter host would, printing each call and
 * its answer, then prints ApiRequester replies from a StandInServer. run takes a SQLite file
 * through delete, open, table creation, inserts, an update, a batch, a query and close, passing
 * the id that openDatabase answered to every later call. The requests send no access token and
 * then one, and a last request goes out after the server has stopped, so the output shows a
 * success, a refusal and a connection failure.
 */
package example;

import app.galnerio.GalnerioPlugin;
import fave.salon.fave_stylist.ApiRequester;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

/**
 * The example: the Flutter host's part. It sends the SQLite plugin a sequence of method calls and
 * prints each answer, then makes ApiRequester requests to the stand-in server. Not a test: run it with {@code mvn -B -o -q test -Dtest=FlutterCalls}.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterCalls {
  private final GalnerioPlugin plugin = new GalnerioPlugin();

  /**
   * Reads the arguments as alternating keys and values, so map("path", p) gives {path=p}. An odd
   * count throws ArrayIndexOutOfBoundsException, and a key that isn't a String throws
   * ClassCastException.
   */
  private static Map<String, Object> map(Object... pairs) {
    Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < pairs.length; i += 2) {
      map.put((String) pairs[i], pairs[i + 1]);
    }
    return map;
  }

  /** Sends one method call and prints it with its answer; answers a success's value. */
  private Object send(String method, Object... pairs) {
    // A one-element array lets the anonymous Result store the value. It is read right after
    // onMethodCall returns, so only an answer given before then is returned; an error or
    // notImplemented leaves it null.
    Object[] answer = new Object[1];
    System.out.print(method + " " + map(pairs) + "\n  -> ");
    plugin.onMethodCall(new MethodCall(method, map(pairs)), new MethodChannel.Result() {
      @Override public void success(Object result) {
        answer[0] = result;
        System.out.println("success " + result);
      }
      @Override public void error(String code, String message, Object details) {
        System.out.println("error " + code + ": " + message + " (" + details + ")");
      }
      @Override public void notImplemented() {
        System.out.println("not implemented");
      }
    });
    return answer[0];
  }

  private static void request(String uri, String method, HashMap<String, Object> data) {
    System.out.println("ApiRequester.request(" + uri + ", " + method + ", " + data + ")\n  -> "
        + new String(ApiRequester.request(uri, method, data), StandardCharsets.UTF_8));
  }

  @Test
  public void run() throws IOException {
    // The directory is created if missing, and the file is deleted before opening so that every
    // run starts from an empty database.
    String path = new File("target/example/salon.db").getAbsolutePath();
    new File(path).getParentFile().mkdirs();
    send("deleteDatabase", "path", path);
    Object id = send("openDatabase", "path", path);
    send("execute", "id", id, "sql", "CREATE TABLE client (id INTEGER PRIMARY KEY, name TEXT UNIQUE, visits INTEGER)");
    send("insert", "id", id, "sql", "INSERT INTO client (name, visits) VALUES (?, ?)", "arguments", Arrays.asList("Ann", 2));
    send("insert", "id", id, "sql", "INSERT INTO client (name, visits) VALUES (?, ?)", "arguments", Arrays.asList("Bea", 5));
    send("update", "id", id, "sql", "UPDATE client SET visits = visits + 1 WHERE name = ?", "arguments", Arrays.asList("Ann"));
    // continueOnError is set, and the second insert repeats a name that is already stored under
    // the UNIQUE constraint, so that operation fails while the first can still go in.
    send("batch", "id", id, "continueOnError", true, "operations", Arrays.asList(
        map("method", "insert", "sql", "INSERT INTO client (name, visits) VALUES (?, ?)", "arguments", Arrays.asList("Cy", 1)),
        map("method", "insert", "sql", "INSERT INTO client (name, visits) VALUES (?, ?)", "arguments", Arrays.asList("Ann", 1))));
    // The argument 2 keeps only clients with at least two visits, ordered by name.
    send("query", "id", id, "sql", "SELECT name, visits FROM client WHERE visits >= ? ORDER BY name", "arguments", Arrays.asList(2));
    send("getPlatformVersion");
    send("closeDatabase", "id", id);
    send("deleteDatabase", "path", path);

    StandInServer server = StandInServer.start(0);
    // The base URL ends in /api/, so each relative URI below is resolved under it.
    System.setProperty("requester.base.url", server.url() + "/api/");
    request("stripe/connection-token", "GET", null);
    HashMap<String, Object> data = new HashMap<>(map("amount", 42.5, "user_type", "stylist", "client_id", 7));
    request("stripe/payment-intent", "POST", data);
    data.put("access_token", "tok_stylist");
    request("stripe/payment-intent", "POST", data);
    server.stop();
    // The server has stopped, so this prints the failure reply that ApiRequester answers instead
    // of throwing.
    request("stripe/connection-token", "GET", null);
  }
}
