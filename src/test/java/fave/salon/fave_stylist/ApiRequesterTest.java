/*
 * Checks that ApiRequester.request answers JSON bytes in each case: the backend's reply to a GET,
 * the reply to a POST whose map is sent as JSON, a refused request, and an unreachable backend.
 * For a refused request or an unreachable backend the reply has status false, a message and null
 * data. One StandInServer serves the whole class, and the requester base-URL property points at
 * its /api/ path.
 */
package fave.salon.fave_stylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.StandInServer;

public class ApiRequesterTest {
  private static StandInServer server;

  @BeforeClass
  public static void startStandIn() throws IOException {
    server = StandInServer.start(0);
    System.setProperty("requester.base.url", server.url() + "/api/");
  }

  @AfterClass
  public static void stopStandIn() {
    server.stop();
  }

  /**
   * getAsJsonObject throws if the reply bytes aren't a JSON object.
   */
  private static JsonObject request(String uri, String method, HashMap<String, Object> data) {
    return JsonParser.parseString(new String(ApiRequester.request(uri, method, data), StandardCharsets.UTF_8))
        .getAsJsonObject();
  }

  /**
   * Adds the intent fields to the caller's map, so any access token already in it is sent with
   * them. The amount 12.5 comes back as 1250, and client_id 7 comes back as the string "7" in
   * metadata.
   */
  private static JsonObject createIntent(HashMap<String, Object> data) {
    data.put("amount", 12.5);
    data.put("user_type", "stylist");
    data.put("client_id", 7);
    return request("stripe/payment-intent", "POST", data);
  }

  @Test
  public void getAnswersTheBackendsJson() {
    String token = request("stripe/connection-token", "GET", null).get("a").getAsString();
    assertTrue(token, token.startsWith("pst_"));
  }

  @Test
  public void postSendsTheMapAsJson() {
    HashMap<String, Object> data = new HashMap<>();
    data.put("access_token", "tok_stylist");
    JsonObject intent = createIntent(data).getAsJsonArray("data").get(0).getAsJsonObject();
    assertEquals(1250, intent.get("amount").getAsInt());
    assertEquals("7", intent.getAsJsonObject("metadata").get("client_id").getAsString());
    assertEquals("requires_payment_method", intent.get("status").getAsString());
  }

  @Test
  public void refusedRequestAnswersStatusFalse() {
    // Without an access_token the backend answers Unauthorized with null data.
    JsonObject unauthenticated = createIntent(new HashMap<>());
    assertTrue(unauthenticated.get("data").isJsonNull());
    assertEquals("Unauthorized", unauthenticated.get("message").getAsString());
    assertFalse(unauthenticated.get("status").getAsBoolean());

    HashMap<String, Object> data = new HashMap<>();
    data.put("access_token", "tok_stylist");
    String id = createIntent(data).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
    // Capturing an intent that was created but never confirmed is answered as Bad Request.
    JsonObject notConfirmed = request("sams/capture/payment/?access_token=tok_stylist&payment_intent_id=" + id, "GET", null);
    assertEquals("Bad Request", notConfirmed.get("message").getAsString());
    assertFalse(notConfirmed.get("status").getAsBoolean());
  }

  @Test
  public void unreachableBackendAnswersTheFailure() throws IOException {
    // The port is kept so that the finally block can restart the server at the same URL, which
    // later tests and the stop in AfterClass still rely on, whatever order the tests run in.
    int port = URI.create(server.url()).getPort();
    server.stop();
    try {
      JsonObject reply = request("stripe/connection-token", "GET", null);
      assertTrue(reply.get("data").isJsonNull());
      assertTrue(reply.get("message").getAsString(), reply.get("message").getAsString().contains("Failed to connect"));
      assertFalse(reply.get("status").getAsBoolean());
    } finally {
      server = StandInServer.start(port);
    }
  }
}
