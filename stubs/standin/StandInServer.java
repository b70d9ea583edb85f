/*
 * Serves two JSON HTTP routes from one synchronized handler, with the Telemetry handler taking
 * /GatorService: paths under /v1/ go to paymentsApi along with the Bearer token from the
 * Authorization header, and paths under /api/ go to backend. The query string and the form or JSON
 * body are merged into one parameter map before either route sees it. Every answer leaves through
 * a Reply: error paths throw it, success paths build it, and any other RuntimeException becomes a
 * 500 api_error. The store maps are shared state guarded by the server's lock, so requests
 * touching them run one at a time. Calls must come in order: a connection token from the backend
 * unlocks activate, whose session token is then the bearer for reading cards and for retrieving,
 * confirming or canceling an intent that the backend created and later captures.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the servers the app talks to, on 127.0.0.1: the card payments API that
 * {@code com.stripe.stripeterminal.request} calls (system property {@code api.base.url}) and the
 * app's own backend that {@code fave.salon.fave_stylist.payment.PaymentApi} calls
 * ({@code backend.base.url}). One in-memory store serves both: the connection tokens the backend
 * issues authorise the terminal's calls, and the payment intents the backend creates are the ones
 * the terminal retrieves, confirms or cancels and the backend then captures.
 *
 * <p>{@code fave.salon.fave_stylist.ApiRequester} ({@code requester.base.url}) calls the same backend
 * paths; a JSON body counts as parameters, like a form body or the query.
 *
 * <p>Rules of this stand-in: card data is read from the request as sent (the PAN from EMV tag 5A,
 * the masked PAN of tag C4 or track 2 equivalent data; nothing is decrypted); a card whose number
 * starts with 400000 and ends with 0002 is declined; activating a reader again expires its earlier
 * session token; SDKs older than {@link #MIN_SDK_VERSION} and reader firmware older than
 * {@link #MIN_READER_FIRMWARE} are refused.
 */
public final class StandInServer {
    static final String MIN_SDK_VERSION = "1.0.0";
    static final String MIN_READER_FIRMWARE = "1.00.03.00";
    private static final String DECLINED_BIN = "400000";
    private static final String DECLINED_LAST4 = "0002";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private int requests;
    private final Set<String> connectionTokens = new HashSet<>();
    private final Set<String> rpcSessions = new HashSet<>();
    private final Map<String, JsonObject> readersBySerial = new LinkedHashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Set<String> expiredSessions = new HashSet<>();
    private final Map<String, JsonObject> intents = new HashMap<>();
    /** The telemetry service ({@code events.base.url} = url()) and what it received. */
    public final Telemetry telemetry = new Telemetry(this::isRpcSession);

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/", exchange -> handle(exchange, true));
        server.createContext("/api/", exchange -> handle(exchange, false));
        server.createContext("/GatorService", telemetry);
    }

    private synchronized boolean isRpcSession(String token) {
        return rpcSessions.contains(token);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        standIn.server.start();
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + standIn.url());
    }

    /** The base URL, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Copies of the payment intents in the store, for tests and the start command to check. */
    public synchronized List<JsonObject> paymentIntents() {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject intent : intents.values()) {
            copies.add(intent.deepCopy());
        }
        return copies;
    }

    public void stop() {
        server.stop(0);
    }

    /** An answer with its HTTP status. */
    private static final class Reply extends Exception {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private synchronized void handle(HttpExchange exchange, boolean paymentsApi) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            params.putAll(type != null && type.startsWith("application/json") ? parseJson(body) : parseForm(body));
            String method = exchange.getRequestMethod();
            if (paymentsApi) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
                reply = new Reply(200, paymentsApi(method, path, params, bearer));
            } else {
                reply = new Reply(200, backend(method, path, params));
            }
        } catch (Reply r) {
            reply = r;
        } catch (RuntimeException e) {
            reply = new Reply(500, apiError("api_error", null, String.valueOf(e)));
        }
        byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("request-id", "req_" + (++requests));
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- payments API ----

    private JsonElement paymentsApi(String method, String path, Map<String, String> form, String bearer) throws Reply {
        if (path.startsWith("/v1/terminal/connection_tokens/") || path.equals("/v1/terminal/readers")) {
            if (!connectionTokens.contains(bearer)) {
                throw new Reply(401, apiError("authentication_error", null, "Invalid connection token provided."));
            }
            if (path.endsWith("/generate_pos_rpc_session") && method.equals("POST")) {
                String token = "rpc_" + secret();
                rpcSessions.add(token);
                JsonObject session = new JsonObject();
                session.addProperty("sdk_rpc_session_token", token);
                return session;
            }
            if (path.endsWith("/activate") && method.equals("POST")) {
                return activate(form);
            }
            if (path.equals("/v1/terminal/readers") && method.equals("GET")) {
                return listReaders(form);
            }
            throw notFound(path);
        }
        JsonObject reader = sessions.get(bearer);
        if (reader == null) {
            throw new Reply(401, expiredSessions.contains(bearer)
                    ? apiError("invalid_request_error", "api_key_expired", "Expired API Key provided.")
                    : apiError("authentication_error", null, "Invalid API Key provided."));
        }
        if (path.equals("/v1/terminal/read_card_payment_method") && method.equals("POST")) {
            return paymentMethod(form, readCard(form));
        }
        String[] parts = path.split("/");
        if (parts.length < 4 || !parts[2].equals("payment_intents")) {
            throw notFound(path);
        }
        JsonObject intent = intents.get(parts[3]);
        if (intent == null) {
            throw new Reply(404, apiError("invalid_request_error", "resource_missing",
                    "No such payment_intent: '" + parts[3] + "'"));
        }
        String status = intent.get("status").getAsString();
        String action = parts.length > 4 ? parts[4] : "";
        if (action.isEmpty() && method.equals("GET")) {
            return intent;
        }
        if (action.equals("confirm") && method.equals("POST")) {
            if (!status.equals("requires_payment_method") && !status.equals("requires_confirmation")) {
                throw unexpectedState(intent, "confirm");
            }
            return confirm(intent, form, readCard(form));
        }
        if (action.equals("cancel") && method.equals("POST")) {
            if (status.equals("succeeded") || status.equals("canceled")) {
                throw unexpectedState(intent, "cancel");
            }
            intent.addProperty("status", "canceled");
            intent.addProperty("canceled_at", System.currentTimeMillis() / 1000);
            intent.addProperty("cancellation_reason", "requested_by_customer");
            intent.addProperty("amount_capturable", 0);
            return intent;
        }
        throw notFound(path);
    }

    private JsonObject activate(Map<String, String> form) throws Reply {
        String clientVersion = form.get("pos_version_info[client_version]");
        if (clientVersion != null && compareVersions(clientVersion, MIN_SDK_VERSION) < 0) {
            throw new Reply(400, apiError("invalid_request_error", "terminal_unsupported_sdk_version",
                    "SDK version " + clientVersion + " is no longer supported."));
        }
        String appVersion = form.getOrDefault("reader[app_model][app_version]", "");
        String firmware = appVersion.split("-")[0];
        if (firmware.matches("[0-9.]+") && compareVersions(firmware, MIN_READER_FIRMWARE) < 0) {
            throw new Reply(400, apiError("invalid_request_error", "terminal_unsupported_reader_version",
                    "Reader software " + firmware + " must be updated."));
        }
        String deviceType = form.get("device_type");
        if (deviceType == null || deviceType.isEmpty()) {
            throw new Reply(400, apiError("invalid_request_error", "parameter_missing", "Missing device_type."));
        }
        String serial = form.getOrDefault("device_serial_number", "unknown-" + secret());
        JsonObject reader = readersBySerial.get(serial);
        if (reader == null) {
            reader = new JsonObject();
            reader.addProperty("id", "tmr_" + secret());
            reader.addProperty("object", "terminal.reader");
            reader.addProperty("serial_number", serial);
            reader.addProperty("label", serial);
            reader.addProperty("livemode", "false");
            readersBySerial.put(serial, reader);
        } else {
            String previous = reader.get("session").getAsString();
            sessions.remove(previous);
            expiredSessions.add(previous);
        }
        reader.addProperty("device_type", deviceType);
        reader.addProperty("device_sw_version", firmware);
        reader.addProperty("status", "online");
        String session = "rss_" + secret();
        reader.addProperty("session", session);
        sessions.put(session, reader);

        JsonObject activation = new JsonObject();
        activation.addProperty("activation_id", "act_" + secret());
        activation.addProperty("activation_secret", secret());
        activation.addProperty("connection_id", "conn_" + secret());
        activation.addProperty("session_token", session);
        return activation;
    }

    private JsonObject listReaders(Map<String, String> query) {
        JsonArray data = new JsonArray();
        for (JsonObject reader : readersBySerial.values()) {
            String location = query.get("location");
            if (reader.get("device_type").getAsString().equals(query.get("device_type"))
                    && (location == null || reader.has("location") && reader.get("location").getAsString().equals(location))) {
                JsonObject row = reader.deepCopy();
                row.remove("session");
                data.add(row);
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("object", "list");
        list.add("data", data);
        return list;
    }

    /** The card details the reader's data carries: pan, exp_month, exp_year, cardholder_name. */
    private Map<String, String> readCard(Map<String, String> form) throws Reply {
        String prefix = "payment_method_data[card_present]";
        Map<String, String> card = new HashMap<>();
        String type = form.get(prefix + "[type]");
        String track2;
        if ("encrypted_emv".equals(type) && form.get(prefix + "[emv_data]") != null) {
            Map<String, String> tags = new HashMap<>();
            parseTlv(form.get(prefix + "[emv_data]"), tags);
            String pan = tags.containsKey("5A") ? tags.get("5A") : tags.get("C4");
            track2 = tags.get("57");
            if (pan != null) {
                card.put("pan", pan.replaceAll("[Ff]+$", ""));
            }
            String expiry = tags.get("5F24");
            if (expiry != null && expiry.length() >= 4) {
                card.put("expiry", expiry.substring(0, 4));
            }
            if (tags.containsKey("5F20")) {
                card.put("cardholder_name", new String(hex(tags.get("5F20")), StandardCharsets.US_ASCII).trim());
            }
        } else if ("encrypted_track_data".equals(type)) {
            track2 = form.get(prefix + "[track_2]");
        } else {
            throw new Reply(400, apiError("invalid_request_error", "parameter_invalid", "Unsupported " + prefix + "[type]."));
        }
        if (!card.containsKey("pan") && track2 != null) {
            // Track 2: PAN, separator ('D' in EMV tag 57, '=' on the stripe), YYMM.
            String[] fields = track2.replace(";", "").split("[D=d]", 2);
            if (fields.length == 2 && fields[0].matches("[0-9]{12,19}")) {
                card.put("pan", fields[0]);
                card.put("expiry", fields[1].length() >= 4 ? fields[1].substring(0, 4) : null);
            }
        }
        if (!card.containsKey("pan") || card.get("pan").length() < 10) {
            throw new Reply(400, apiError("invalid_request_error", "incorrect_number", "The card data could not be read."));
        }
        card.put("read_method", form.get(prefix + "[read_method]"));
        return card;
    }

    private JsonObject cardDetails(Map<String, String> card, boolean present) {
        String pan = card.get("pan");
        JsonObject details = new JsonObject();
        // Brand comes only from the leading digits, so any number not starting with 4, 5, 34, 37
        // or 6 is reported as unknown, including 2-series Mastercard numbers, which the card
        // payments API reports as mastercard.
        details.addProperty("brand", pan.startsWith("4") ? "visa" : pan.startsWith("5") ? "mastercard"
                : pan.startsWith("34") || pan.startsWith("37") ? "amex" : pan.startsWith("6") ? "discover" : "unknown");
        details.addProperty("last4", pan.substring(pan.length() - 4));
        // Funding is fixed at credit for every card, where the card payments API reports the
        // card's actual funding type, such as debit or prepaid.
        details.addProperty("funding", "credit");
        String expiry = card.get("expiry");
        if (expiry != null && expiry.matches("[0-9]{4}")) {
            details.addProperty("exp_year", 2000 + Integer.parseInt(expiry.substring(0, 2)));
            details.addProperty("exp_month", Integer.parseInt(expiry.substring(2, 4)));
        }
        if (present) {
            details.addProperty("read_method", card.get("read_method"));
            details.addProperty("cardholder_name", card.get("cardholder_name"));
        }
        return details;
    }

    private JsonObject paymentMethod(Map<String, String> form, Map<String, String> card) {
        JsonObject method = new JsonObject();
        method.addProperty("id", "pm_" + secret());
        method.addProperty("object", "payment_method");
        method.add("card", cardDetails(card, false));
        method.addProperty("created", System.currentTimeMillis() / 1000);
        method.addProperty("customer", form.get("customer"));
        method.addProperty("livemode", false);
        method.add("metadata", metadata(form));
        method.addProperty("type", "card_present");
        return method;
    }

    private JsonObject confirm(JsonObject intent, Map<String, String> form, Map<String, String> card) throws Reply {
        String pan = card.get("pan");
        JsonObject charge = new JsonObject();
        charge.addProperty("id", "ch_" + secret());
        charge.addProperty("object", "charge");
        charge.addProperty("amount", intent.get("amount").getAsInt());
        charge.addProperty("captured", false);
        charge.addProperty("created", System.currentTimeMillis() / 1000);
        charge.addProperty("currency", intent.get("currency").getAsString());
        charge.addProperty("livemode", false);
        charge.addProperty("payment_intent", intent.get("id").getAsString());
        charge.addProperty("payment_method", "pm_" + secret());
        JsonObject details = new JsonObject();
        details.addProperty("type", "card_present");
        details.add("card_present", cardDetails(card, true));
        charge.add("payment_method_details", details);
        intent.getAsJsonObject("charges").getAsJsonArray("data").add(charge);
        intent.addProperty("payment_method", charge.get("payment_method").getAsString());
        // Declines any number with this first six and last four, e.g. 4000000000000002 or
        // 4000001234560002; every other number succeeds, with no check of expiry, amount or the
        // number's check digit.
        if (pan.startsWith(DECLINED_BIN) && pan.endsWith(DECLINED_LAST4)) {
            charge.addProperty("paid", false);
            charge.addProperty("status", "failed");
            charge.addProperty("failure_code", "card_declined");
            charge.addProperty("failure_message", "Your card was declined.");
            JsonObject error = apiError("card_error", "card_declined", "Your card was declined.");
            error.getAsJsonObject("error").addProperty("decline_code", "generic_decline");
            error.getAsJsonObject("error").addProperty("charge", charge.get("id").getAsString());
            intent.addProperty("status", "requires_payment_method");
            intent.add("last_payment_error", error.deepCopy());
            error.getAsJsonObject("error").add("payment_intent", intent);
            throw new Reply(402, error);
        }
        charge.addProperty("paid", true);
        charge.addProperty("status", "succeeded");
        intent.addProperty("status", "requires_capture");
        intent.addProperty("amount_capturable", intent.get("amount").getAsInt());
        intent.remove("last_payment_error");
        return intent;
    }

    // ---- app backend ----

    private JsonElement backend(String method, String path, Map<String, String> query) throws Reply {
        if (path.equals("/api/stripe/connection-token") && method.equals("GET")) {
            String token = "pst_" + secret();
            connectionTokens.add(token);
            JsonObject body = new JsonObject();
            // The app reads the token from the key "a" (fave_stylist.model.ConnectionToken).
            body.addProperty("a", token);
            return body;
        }
        if (query.getOrDefault("access_token", "").isEmpty()) {
            throw new Reply(401, message("Unauthenticated."));
        }
        if (path.equals("/api/stripe/payment-intent") && method.equals("POST")) {
            JsonObject intent = new JsonObject();
            String id = "pi_" + secret();
            intent.addProperty("id", id);
            intent.addProperty("object", "payment_intent");
            intent.addProperty("amount", cents(query.get("amount")));
            intent.addProperty("amount_capturable", 0);
            intent.addProperty("amount_received", 0);
            intent.addProperty("capture_method", "manual");
            JsonObject charges = new JsonObject();
            charges.add("data", new JsonArray());
            intent.add("charges", charges);
            intent.addProperty("client_secret", id + "_secret_" + secret());
            intent.addProperty("confirmation_method", "automatic");
            intent.addProperty("created", System.currentTimeMillis() / 1000);
            intent.addProperty("currency", "usd");
            intent.addProperty("livemode", false);
            JsonObject metadata = new JsonObject();
            metadata.addProperty("client_id", query.get("client_id"));
            metadata.addProperty("user_type", query.get("user_type"));
            intent.add("metadata", metadata);
            intent.addProperty("status", "requires_payment_method");
            intents.put(id, intent);
            return data(intent);
        }
        JsonObject intent = intents.get(query.get("payment_intent_id"));
        if (intent == null) {
            throw new Reply(404, message("No such payment intent."));
        }
        String status = intent.get("status").getAsString();
        if (path.equals("/api/stripe/payment-intent") && method.equals("PUT")) {
            if (!status.equals("requires_payment_method") && !status.equals("requires_confirmation")) {
                throw new Reply(400, message("A payment intent in status " + status + " cannot be updated."));
            }
            intent.addProperty("amount", cents(query.get("amount")));
            return data(intent);
        }
        if (path.equals("/api/sams/capture/payment/") && method.equals("GET")) {
            if (!status.equals("requires_capture")) {
                throw new Reply(400, message("A payment intent in status " + status + " cannot be captured."));
            }
            intent.addProperty("status", "succeeded");
            intent.addProperty("amount_received", intent.get("amount_capturable").getAsInt());
            intent.addProperty("amount_capturable", 0);
            for (JsonElement charge : intent.getAsJsonObject("charges").getAsJsonArray("data")) {
                if (charge.getAsJsonObject().get("paid").getAsBoolean()) {
                    charge.getAsJsonObject().addProperty("captured", true);
                }
            }
            return data(intent);
        }
        throw new Reply(404, message("No route for " + method + " " + path));
    }

    private static int cents(String amount) throws Reply {
        try {
            long cents = Math.round(Double.parseDouble(amount) * 100);
            if (cents > 0 && cents <= Integer.MAX_VALUE) {
                return (int) cents;
            }
        } catch (NumberFormatException | NullPointerException e) {
            // answered below
        }
        throw new Reply(422, message("The amount must be a positive number."));
    }

    private static JsonObject data(JsonObject item) {
        JsonArray data = new JsonArray();
        data.add(item);
        JsonObject body = new JsonObject();
        body.add("data", data);
        return body;
    }

    private static JsonObject message(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return body;
    }

    // ---- helpers ----

    private static JsonObject apiError(String type, String code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("type", type);
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject error = new JsonObject();
        error.add("error", inner);
        return error;
    }

    private static Reply notFound(String path) {
        return new Reply(404, apiError("invalid_request_error", null, "Unrecognized request URL: " + path));
    }

    private static Reply unexpectedState(JsonObject intent, String action) {
        JsonObject error = apiError("invalid_request_error", "payment_intent_unexpected_state", "This PaymentIntent's status is "
                + intent.get("status").getAsString() + ", so it cannot be " + action + "ed.");
        error.getAsJsonObject("error").add("payment_intent", intent);
        return new Reply(400, error);
    }

    private static JsonObject metadata(Map<String, String> form) {
        JsonObject metadata = new JsonObject();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (entry.getKey().startsWith("metadata[") && entry.getKey().endsWith("]")) {
                metadata.addProperty(entry.getKey().substring(9, entry.getKey().length() - 1), entry.getValue());
            }
        }
        return metadata;
    }

    private String secret() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(36)));
        }
        return sb.toString();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** A JSON object body (ApiRequester's POST) as parameters: each non-null member as text. */
    private static Map<String, String> parseJson(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (!value.isJsonNull()) {
                params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return params;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("[0-9]+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("[0-9]+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** BER-TLV as hex into tag to value (hex, upper case), constructed tags opened as well. */
    private static void parseTlv(String hexText, Map<String, String> tags) throws Reply {
        byte[] b;
        try {
            b = hex(hexText);
        } catch (RuntimeException e) {
            throw new Reply(400, apiError("invalid_request_error", "parameter_invalid", "emv_data is not hex."));
        }
        int i = 0;
        while (i < b.length && b[i] != 0) {
            int start = i;
            if ((b[i++] & 0x1F) == 0x1F) {
                while (i < b.length && (b[i++] & 0x80) != 0) {
                    // further tag bytes
                }
            }
            boolean constructed = (b[start] & 0x20) != 0;
            String tag = hexText.substring(2 * start, 2 * i).toUpperCase();
            if (i >= b.length) {
                break;
            }
            int length = b[i++] & 0xFF;
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int k = 0; k < count && i < b.length; k++) {
                    length = (length << 8) | (b[i++] & 0xFF);
                }
            }
            int end = Math.min(b.length, i + length);
            String value = hexText.substring(2 * i, 2 * end).toUpperCase();
            tags.put(tag, value);
            if (constructed) {
                parseTlv(value, tags);
            }
            i = end;
        }
    }
}
