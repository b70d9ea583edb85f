package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for the telemetry RPC service (rpc/: POST {events.base.url}/GatorService). It takes the
 * envelope RpcRequest builds, checks its session token against the RPC sessions the server issued,
 * decodes the content (rpc/PlainContentTransformer sends it as plain JSON) and keeps every trace
 * and event it received. It answers {"rpc_error_code": ...} as rpc/RpcResponse reads it.
 */
public final class Telemetry implements HttpHandler {
    private final Predicate<String> knownSessionToken;
    private final List<JsonObject> traces = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();

    public Telemetry(Predicate<String> knownSessionToken) {
        this.knownSessionToken = knownSessionToken;
    }

    /** The proxy_traces entries received so far, oldest first. */
    public synchronized List<JsonObject> traces() {
        return new ArrayList<>(traces);
    }

    /** The proxy_events entries received so far, oldest first. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        String code;
        try {
            JsonObject envelope = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String service = envelope.get("service").getAsString();
            String method = envelope.get("method").getAsString();
            JsonElement token = envelope.get("session_token");
            JsonObject content = JsonParser.parseString(envelope.get("content").getAsString()).getAsJsonObject();
            String listName = method.equals("reportTrace") ? "proxy_traces" : method.equals("reportEvent") ? "proxy_events" : null;
            if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/" + service) || listName == null || !content.has(listName)) {
                status = 400;
                code = "BAD_REQUEST";
            } else if (token == null || token.isJsonNull() || !knownSessionToken.test(token.getAsString())) {
                status = 401;
                code = "RPC_ERROR";
            } else {
                JsonArray received = content.getAsJsonArray(listName);
                synchronized (this) {
                    for (JsonElement entry : received) {
                        (listName.equals("proxy_traces") ? traces : events).add(entry.getAsJsonObject());
                    }
                }
                status = 200;
                code = "RPC_OK";
            }
        } catch (RuntimeException e) {
            status = 400;
            code = "BAD_REQUEST";
        }
        byte[] body = ("{\"rpc_error_code\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
