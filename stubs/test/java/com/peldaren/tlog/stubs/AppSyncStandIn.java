/*
 * Answers the app's GraphQL calls and realtime subscriptions from in-memory lists per type, unlike
 * AppSync, which runs the schema's resolvers against its data sources. Only list, get, create and
 * update fields are served. Each answer carries the whole stored record rather than just the
 * fields the query selected.
 */
package com.peldaren.tlog.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the app's AWS AppSync GraphQL API, run inside the test JVM: POST /graphql on the
 * endpoint of res/raw/amplifyconfiguration.json (API key checked) answers list / get / create /
 * update of every model from records kept per type, seeded from stubs/data/seed.json; and the
 * realtime websocket that Amplify opens for subscriptions (wss://127.0.0.1:443/graphql/realtime,
 * TLS with the test JVM's trust store as key store) hands each create to the onCreate
 * subscribers of its type. Like AppSync over DynamoDB, a list examines at most min(limit,
 * scanLimit) stored items per page and filters those, so a page may hold fewer items than the
 * limit and still carry a nextToken; createdAt / updatedAt are set as AppSync does.
 */
public final class AppSyncStandIn {
    public static final String CONFIG = "src/main/res/raw/amplifyconfiguration.json";
    public static final String SEED = "stubs/data/seed.json";
    private static final DateTimeFormatter AWS_DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /**
     * Only named operations match, and only their first field is read: an anonymous query, or a
     * second top-level field, is not served, though AppSync resolves both.
     */
    private static final Pattern OPERATION =
            Pattern.compile("(?:query|mutation|subscription)\\s+\\w+\\s*(?:\\([^)]*\\))?\\s*\\{\\s*(\\w+)");

    private static AppSyncStandIn running;

    /** Items examined per list page at most (DynamoDB stops a page at 1 MB). */
    public volatile int scanLimit = 1000;
    /** Operations (e.g. "createCleaningRecord") answered with HTTP 400: the client's request fails. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    /** Operations answered with "errors" and no data, as AppSync refuses a request. */
    public final Set<String> refused = ConcurrentHashMap.newKeySet();
    /** Operations answered only once their latch is counted down (one request at a time is served). */
    public final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();
    private final String apiKey;
    private final HttpServer http;
    private final Realtime realtime;

    /**
     * Starts the stand-in once per JVM (class loader) and returns it with its records reset to the
     * seed. Call it from a test method or @Before: the TLS context must be made after Robolectric
     * has installed its security provider.
     */
    public static synchronized AppSyncStandIn start() throws Exception {
        if (running == null) running = new AppSyncStandIn();
        running.reset();
        return running;
    }

    private AppSyncStandIn() throws Exception {
        JsonObject api = parse(new String(Files.readAllBytes(Paths.get(CONFIG)), StandardCharsets.UTF_8))
                .getAsJsonObject("api").getAsJsonObject("plugins").getAsJsonObject("awsAPIPlugin");
        JsonObject endpoint = api.getAsJsonObject(api.keySet().iterator().next());
        apiKey = endpoint.get("apiKey").getAsString();
        java.net.URI uri = java.net.URI.create(endpoint.get("endpoint").getAsString());
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.createContext(uri.getPath(), this::handle);
        http.start();
        realtime = new Realtime(new InetSocketAddress(uri.getHost(), 443));
        realtime.start();
    }

    /** Drops every record and loads the seed, its times moved so that its "asOf" is now. */
    public synchronized void reset() throws IOException {
        tables.clear();
        scanLimit = 1000;
        failing.clear();
        refused.clear();
        held.values().forEach(CountDownLatch::countDown);
        held.clear();
        JsonObject seed = parse(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        Duration shift = Duration.between(Instant.parse(seed.get("asOf").getAsString()), Instant.now());
        for (String type : seed.keySet()) {
            if (!seed.get(type).isJsonArray()) continue;
            for (JsonElement e : seed.getAsJsonArray(type)) {
                JsonObject record = e.getAsJsonObject().deepCopy();
                for (String time : new String[] {"createdAt", "updatedAt"}) {
                    Instant at = record.has(time) ? Instant.parse(record.get(time).getAsString()).plus(shift) : Instant.now();
                    record.addProperty(time, AWS_DATE_TIME.format(at));
                }
                record.addProperty("__typename", type);
                table(type).add(record);
            }
        }
    }

    /** The stored records of a type, in insertion order (copies). */
    public synchronized List<JsonObject> records(String type) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject r : table(type)) copy.add(r.deepCopy());
        return copy;
    }

    /** The subscriptions to a field (e.g. "onCreateTemperatureLog") open now. */
    public int subscribers(String field) {
        int n = 0;
        for (Map<String, String> subs : realtime.subscriptions.values()) for (String f : subs.values()) if (f.equals(field)) n++;
        return n;
    }

    private List<JsonObject> table(String type) {
        return tables.computeIfAbsent(type, t -> new ArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        int status = 200;
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
            status = 401;
            answer = error("UnauthorizedException: You are not authorized to make this call.");
        } else {
            try (InputStream in = exchange.getRequestBody()) {
                JsonObject request = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                Matcher m = OPERATION.matcher(request.get("query").getAsString());
                String field = m.find() ? m.group(1) : "";
                if (held.containsKey(field)) held.get(field).await();
                if (failing.contains(field)) status = 400;
                answer = status == 400 ? error("Bad request") : execute(request);
            } catch (RuntimeException e) {
                answer = error(String.valueOf(e.getMessage()));
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JsonObject execute(JsonObject request) {
        Matcher m = OPERATION.matcher(request.get("query").getAsString());
        if (!m.find()) return error("Invalid GraphQL request");
        String field = m.group(1);
        if (refused.contains(field)) return error(field + " was refused");
        JsonObject variables = request.has("variables") && request.get("variables").isJsonObject()
                ? request.getAsJsonObject("variables") : new JsonObject();
        JsonElement result;
        if (field.startsWith("list")) {
            result = list(field.substring(4, field.length() - 1), variables);
        } else if (field.startsWith("get")) {
            JsonObject record = find(field.substring(3), variables.get("id").getAsString());
            result = record == null ? JsonNull.INSTANCE : record.deepCopy();
        } else if (field.startsWith("create")) {
            result = create(field.substring(6), variables.getAsJsonObject("input"));
        } else if (field.startsWith("update")) {
            JsonObject input = variables.getAsJsonObject("input");
            JsonObject record = find(field.substring(6), input.get("id").getAsString());
            if (record == null) return error("The conditional request failed");
            for (String key : input.keySet()) record.add(key, input.get(key).deepCopy());
            // Updates are not published to any subscription; only create publishes, whereas
            // AppSync pushes each mutation to the subscriptions linked to it.
            record.addProperty("updatedAt", AWS_DATE_TIME.format(Instant.now()));
            result = record.deepCopy();
        } else {
            // Delete mutations and every other field land here and get an error, where AppSync
            // would run the schema's resolver.
            return error("Unsupported operation " + field);
        }
        JsonObject data = new JsonObject();
        data.add(field, result);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    /** Stores a new record as a create mutation does and hands it to the onCreate subscribers. */
    private JsonObject create(String type, JsonObject input) {
        JsonObject record = input.deepCopy();
        if (!record.has("id") || record.get("id").isJsonNull()) record.addProperty("id", UUID.randomUUID().toString());
        if (find(type, record.get("id").getAsString()) != null) throw new IllegalStateException("The conditional request failed");
        String now = AWS_DATE_TIME.format(Instant.now());
        for (String time : new String[] {"createdAt", "updatedAt"})
            if (!record.has(time) || record.get(time).isJsonNull()) record.addProperty(time, now);
        record.addProperty("__typename", type);
        table(type).add(record);
        realtime.publish("onCreate" + type, record.deepCopy());
        return record.deepCopy();
    }

    private JsonObject find(String type, String id) {
        for (JsonObject r : table(type)) if (r.get("id").getAsString().equals(id)) return r;
        return null;
    }

    private JsonObject list(String type, JsonObject variables) {
        List<JsonObject> all = table(type);
        int start = variables.has("nextToken") && !variables.get("nextToken").isJsonNull()
                ? Integer.parseInt(new String(Base64.getDecoder().decode(variables.get("nextToken").getAsString()), StandardCharsets.UTF_8)) : 0;
        int limit = variables.has("limit") && !variables.get("limit").isJsonNull() ? variables.get("limit").getAsInt() : 100;
        int end = Math.min(all.size(), start + Math.min(limit, scanLimit));
        JsonObject filter = variables.has("filter") && variables.get("filter").isJsonObject() ? variables.getAsJsonObject("filter") : null;
        JsonArray items = new JsonArray();
        for (JsonObject record : all.subList(start, end))
            if (filter == null || matches(filter, record)) items.add(record.deepCopy());
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.add("nextToken", end < all.size()
                ? new JsonPrimitive(Base64.getEncoder().encodeToString(String.valueOf(end).getBytes(StandardCharsets.UTF_8)))
                : JsonNull.INSTANCE);
        return page;
    }

    /** Evaluates an AppSync model filter (and / or / not, field conditions) on one record. */
    static boolean matches(JsonObject filter, JsonObject record) {
        for (Map.Entry<String, JsonElement> e : filter.entrySet()) {
            boolean ok;
            switch (e.getKey()) {
                case "and":
                    ok = true;
                    for (JsonElement f : asArray(e.getValue())) ok &= matches(f.getAsJsonObject(), record);
                    break;
                case "or":
                    ok = false;
                    for (JsonElement f : asArray(e.getValue())) ok |= matches(f.getAsJsonObject(), record);
                    break;
                case "not":
                    ok = !matches(e.getValue().getAsJsonObject(), record);
                    break;
                default:
                    ok = condition(e.getValue().getAsJsonObject(), record.get(e.getKey()));
            }
            if (!ok) return false;
        }
        return true;
    }

    private static JsonArray asArray(JsonElement e) {
        if (e.isJsonArray()) return e.getAsJsonArray();
        JsonArray one = new JsonArray();
        one.add(e);
        return one;
    }

    private static boolean condition(JsonObject condition, JsonElement value) {
        boolean present = value != null && !value.isJsonNull();
        for (Map.Entry<String, JsonElement> c : condition.entrySet()) {
            JsonElement operand = c.getValue();
            boolean ok;
            switch (c.getKey()) {
                case "eq": ok = present && compare(value, operand) == 0; break;
                case "ne": ok = !present || compare(value, operand) != 0; break;
                case "gt": ok = present && compare(value, operand) > 0; break;
                case "ge": ok = present && compare(value, operand) >= 0; break;
                case "lt": ok = present && compare(value, operand) < 0; break;
                case "le": ok = present && compare(value, operand) <= 0; break;
                case "between":
                    ok = present && compare(value, operand.getAsJsonArray().get(0)) >= 0
                            && compare(value, operand.getAsJsonArray().get(1)) <= 0;
                    break;
                case "contains": ok = present && value.getAsString().contains(operand.getAsString()); break;
                case "beginsWith": ok = present && value.getAsString().startsWith(operand.getAsString()); break;
                // Operators AppSync also offers, such as notContains, attributeExists,
                // attributeType and size, are not supported here and turn the request into an
                // error answer.
                default: throw new IllegalArgumentException("Unsupported filter operator " + c.getKey());
            }
            if (!ok) return false;
        }
        return true;
    }

    /** Numbers compare as numbers; everything else as strings, as DynamoDB compares them. */
    private static int compare(JsonElement a, JsonElement b) {
        if (a.isJsonPrimitive() && b.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber())
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isBoolean())
            return a.getAsBoolean() == b.getAsBoolean() ? 0 : 1;
        return a.getAsString().compareTo(b.getAsString());
    }

    private static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.add("data", JsonNull.INSTANCE);
        answer.add("errors", errors);
        return answer;
    }

    /** The AppSync realtime protocol (graphql-ws) over TLS, as Amplify Android speaks it. */
    private static final class Realtime extends WebSocketServer {
        /** Per connection: subscription id → subscribed field (e.g. onCreateTemperatureLog). */
        private final Map<WebSocket, Map<String, String>> subscriptions = new ConcurrentHashMap<>();

        Realtime(InetSocketAddress address) throws Exception {
            super(address);
            setReuseAddr(true);
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            JsonObject msg = parse(message);
            String type = msg.get("type").getAsString();
            if (type.equals("connection_init")) {
                // No "ka" keep-alive messages follow this ack, though AppSync sends them
                // periodically, so a client that waits connectionTimeoutMs for one may drop the
                // link after five minutes.
                conn.send("{\"type\":\"connection_ack\",\"payload\":{\"connectionTimeoutMs\":300000}}");
            } else if (type.equals("start")) {
                String id = msg.get("id").getAsString();
                Matcher m = OPERATION.matcher(parse(msg.getAsJsonObject("payload").get("data").getAsString()).get("query").getAsString());
                if (!m.find()) {
                    send(conn, "error", id, error("Invalid subscription"));
                    return;
                }
                // Only the field name is kept: arguments and filters in the subscription query are
                // ignored, so every subscriber to the field receives every create of its type,
                // where AppSync would filter by them.
                subscriptions.computeIfAbsent(conn, c -> new ConcurrentHashMap<>()).put(id, m.group(1));
                // Amplify registers a subscription only after sending its start, and fails every
                // subscription on an ack it can't match yet: answer after a network's round trip.
                CompletableFuture.delayedExecutor(50, TimeUnit.MILLISECONDS).execute(() -> send(conn, "start_ack", id, null));
            } else if (type.equals("stop")) {
                String id = msg.get("id").getAsString();
                Map<String, String> subs = subscriptions.get(conn);
                if (subs != null) subs.remove(id);
                send(conn, "complete", id, null);
            }
        }

        void publish(String field, JsonObject record) {
            JsonObject data = new JsonObject();
            data.add(field, record);
            JsonObject payload = new JsonObject();
            payload.add("data", data);
            for (Map.Entry<WebSocket, Map<String, String>> c : subscriptions.entrySet())
                for (Map.Entry<String, String> s : c.getValue().entrySet())
                    if (s.getValue().equals(field) && c.getKey().isOpen()) send(c.getKey(), "data", s.getKey(), payload);
        }

        private static void send(WebSocket conn, String type, String id, JsonObject payload) {
            JsonObject msg = new JsonObject();
            msg.addProperty("type", type);
            msg.addProperty("id", id);
            if (payload != null) msg.add("payload", payload);
            conn.send(msg.toString());
        }

        /**
         * Connections are accepted without checking the API key in the handshake, whereas AppSync
         * refuses a connection that lacks it.
         */
        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { subscriptions.remove(conn); }
        @Override public void onMessage(WebSocket conn, ByteBuffer message) { }
        @Override public void onError(WebSocket conn, Exception ex) { }
        @Override public void onStart() { }
    }
}
