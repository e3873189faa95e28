// A plain stand-in for the route server the app talks to (not the product): its REST paths on the
// JDK HTTP server, seeded from seed.json; used by tests and by the README start command.
package routeserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Plain stand-in for the route server (not the product), used by tests and by the README start
 * command. It answers the app's REST calls on 127.0.0.1 from a JSON seed file and from what the
 * app sends (see {@link Store} for the data), and runs the chat socket ({@link ChatServer}).
 *
 * <p>Paths are the app's own (AldariaServices and the network classes), under the address saved
 * in the app's "targetUrl" preference, e.g. http://127.0.0.1:PORT/:
 * <ul>
 * <li>login (form j_username, j_password): checked against the seeded drivers; 200 with
 * {targetUrl, jsessionid} or 401 (the app's "access.denied").</li>
 * <li>GET Entity (a list, or the object of a single-object entity), GET Entity/{id}; POST Entity
 * creates; POST Entity/{id}/{Action} merges the posted fields (an arrived stop stays arrived);
 * PUT merges; DELETE removes.</li>
 * <li>POST Entity/restrictions?criteria={"filters":[..],"maxResults":n} with a MonetCriteria body;
 * POST Entity/filter?criteria=.. with an example body.</li>
 * <li>Route/{id}/Stop/{key}/{Arrive|Depart|Cancel|Return|Redelivery|Clone|StartService|..},
 * Route/{id}/Stop/Cancel, Route/{id}/Stop/BulkArrive/{Prepare|Cancel|Finish}/{group},
 * Route/{id}/AddStop, Route/{id}/EncodedPath, Route/ListByAssignment, Route/SmartTrack/Create,
 * HOS/..., MobileDevice/Register and {id}/Check, MobileVersion/Device/{id},
 * I18NResource/GetUpdatedResourcesByModule, Location/Near, NotificationMessage/In, UserMessage/Send;
 * multipart uploads (photos, signatures) keep their bytes.</li>
 * </ul>
 * Strings in answers may hold ${host}, ${httpPort} and ${chatPort} (a quoted "${chatPort}" becomes
 * the number), so the seed can name the chat node. "${today}" in the seed file becomes today's date.
 *
 * <p>Run: {@code java -cp <classes and gson> routeserver.RouteServer seed.json [port [chatPort]]}.
 */
public final class RouteServer {

    /** One request as received, with the status answered. */
    public static final class Exchange {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final int status;

        Exchange(String method, String path, String query, String body, int status) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.status = status;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " -> " + status;
        }
    }

    /** A file part of a multipart upload, with the entity stored for it. */
    public static final class Upload {
        public final String path;
        public final String entity;
        public final String id;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String path, String entity, String id, String fileName, String contentType, byte[] bytes) {
            this.path = path;
            this.entity = entity;
            this.id = id;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final String JSON_TYPE = "application/json;charset=UTF-8";
    private static final Map<String, String> HOS_EVENTS = new HashMap<>();

    static {
        HOS_EVENTS.put("EndDuty", "OFF_DUTY");
        HOS_EVENTS.put("StartBreak", "BREAK_START");
        HOS_EVENTS.put("EndBreak", "BREAK_END");
        HOS_EVENTS.put("StartLunch", "LUNCH_START");
        HOS_EVENTS.put("EndLunch", "LUNCH_END");
        HOS_EVENTS.put("StartWait", "WAIT_START");
        HOS_EVENTS.put("EndWait", "WAIT_END");
        HOS_EVENTS.put("StartDriving", "DRIVING_START");
        HOS_EVENTS.put("EndDriving", "DRIVING_END");
    }

    final Store store = new Store();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Exchange> exchanges = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;
    private ChatServer chat;
    private int port;
    private int chatPort;
    private volatile boolean verbose;

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: routeserver.RouteServer <seed.json> [port [chatPort]]");
            System.exit(2);
        }
        RouteServer server = new RouteServer();
        server.setVerbose(true);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        int chatPort = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        server.start(args[0], port, chatPort);
        System.out.println("Route server stand-in on " + server.baseUrl() + " (chat ws://127.0.0.1:"
                + server.chatPort() + ")");
    }

    // ---------------------------------------------------------------- life cycle

    /** Starts on 127.0.0.1 (port 0 picks a free one) with the chat socket on a free port; returns the port. */
    public int start(String dataFile, int port) throws IOException {
        return start(dataFile, port, 0);
    }

    public synchronized int start(String dataFile, int port, int chatPort) throws IOException {
        String seed = new String(Files.readAllBytes(new File(dataFile).toPath()), StandardCharsets.UTF_8)
                .replace("${today}", LocalDate.now().toString());
        synchronized (store) {
            store.load(new JsonParser().parse(seed).getAsJsonObject());
        }
        chat = new ChatServer(this);
        this.chatPort = chat.start(chatPort);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "routeserver-http");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        this.port = http.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (chat != null) {
            chat.stop();
            chat = null;
        }
    }

    public int port() {
        return port;
    }

    public int chatPort() {
        return chatPort;
    }

    /** The address to save as the app's "targetUrl" preference. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    // ---------------------------------------------------------------- for tests

    /** The requests received so far, oldest first. */
    public List<Exchange> exchanges() {
        synchronized (exchanges) {
            return new ArrayList<>(exchanges);
        }
    }

    /** The files uploaded so far. */
    public List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    /** A copy of a stored entity (or of a single-object entity when id is null), or null. */
    public JsonObject entity(String entity, Object id) {
        synchronized (store) {
            JsonObject found = id == null ? store.singleton(entity) : store.find(entity, String.valueOf(id));
            return found == null ? null : Store.copy(found).getAsJsonObject();
        }
    }

    /** Copies of the stored entities under a name. */
    public List<JsonObject> entities(String entity) {
        List<JsonObject> copies = new ArrayList<>();
        synchronized (store) {
            for (JsonObject row : store.rows(entity)) {
                copies.add(Store.copy(row).getAsJsonObject());
            }
        }
        return copies;
    }

    /**
     * Changes a stored entity (or a single-object entity when id is null) as the route server's own
     * users would (a dispatcher moving a stop).
     */
    public JsonObject update(String entity, Object id, JsonObject changes) {
        synchronized (store) {
            JsonObject found = id == null ? store.singleton(entity) : store.find(entity, String.valueOf(id));
            if (found == null) {
                return null;
            }
            store.merge(entity, found, changes);
            return Store.copy(found).getAsJsonObject();
        }
    }

    /** Adds an entity as the route server's own users would (a notification message, a new route). */
    public JsonObject add(String entity, JsonObject object) {
        synchronized (store) {
            return Store.copy(store.create(entity, object)).getAsJsonObject();
        }
    }

    /** A chat message from one user (a dispatcher) to another, delivered now if the recipient is connected. */
    public JsonObject sendChatMessage(int fromUserId, int toUserId, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        message.addProperty("from", fromUserId);
        JsonArray to = new JsonArray();
        to.add(new JsonPrimitive(toUserId));
        message.add("to", to);
        message.addProperty("type", "TEXT");
        return sendUserMessage(message);
    }

    /** Users connected to the chat socket. */
    public List<Integer> chatUsers() {
        return chat == null ? Collections.<Integer>emptyList() : chat.connectedUsers();
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Request {
        String method;
        List<String> segments;
        String path;
        String query;
        JsonObject criteria;
        byte[] body;
        String contentType;
        String host;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            String text = text().trim();
            if (text.isEmpty()) {
                return JsonNull.INSTANCE;
            }
            return new JsonParser().parse(text);
        }

        JsonObject object() {
            JsonElement json = json();
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        String segment(int i) {
            return i < segments.size() ? segments.get(i) : null;
        }

        boolean is(String method, int size) {
            return this.method.equals(method) && segments.size() == size;
        }
    }

    private static final class Answer {
        final int status;
        final String contentType;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        Answer answer;
        try {
            request.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            request.segments = segments(exchange.getRequestURI().getRawPath());
            request.path = String.join("/", request.segments);
            request.query = exchange.getRequestURI().getRawQuery() == null ? null
                    : percentDecode(exchange.getRequestURI().getRawQuery());
            request.criteria = criteria(exchange.getRequestURI().getRawQuery());
            request.body = readAll(exchange.getRequestBody());
            request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String host = exchange.getRequestHeaders().getFirst("Host");
            request.host = host == null ? "127.0.0.1:" + port : host;
            answer = dispatch(request);
        } catch (RuntimeException e) {
            answer = error(500, "general.internalServerErrorException", "Route server stand-in failed: " + e);
            if (verbose) {
                e.printStackTrace();
            }
        }
        String body = answer.body == null ? "" : placeholders(answer.body, request.host);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        synchronized (exchanges) {
            String logged = request.contentType != null && request.contentType.startsWith("multipart/")
                    ? "(multipart, " + (request.body == null ? 0 : request.body.length) + " bytes)"
                    : request.body == null ? "" : request.text();
            exchanges.add(new Exchange(request.method, request.path, request.query, logged, answer.status));
        }
        log(request.method + " /" + request.path + (request.query == null ? "" : "?" + request.query)
                + " -> " + answer.status);
        if (answer.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        }
        for (Map.Entry<String, String> h : answer.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    private Answer dispatch(Request r) {
        List<String> s = r.segments;
        if (s.isEmpty()) {
            JsonObject about = new JsonObject();
            about.addProperty("name", "route server stand-in");
            about.addProperty("version", "1.0");
            return ok(about);
        }
        String first = s.get(0);
        String last = s.get(s.size() - 1);
        if (last.equals("login")) {
            return login(r);
        }
        if (last.endsWith(".html") || last.equals("RetrieveHTML")) {
            return html();
        }
        if (r.contentType != null && r.contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            return upload(r);
        }
        String second = r.segment(1);
        if (second != null && r.method.equals("POST")) {
            if (second.equals("restrictions")) {
                return restrictions(first, r);
            }
            if (second.equals("filter")) {
                return filter(first, r);
            }
            if (second.endsWith("UpdateCriteria")) {
                return updateCriteria(first, second, r);
            }
        }
        Answer special = null;
        synchronized (store) {
            switch (first) {
                case "Route":
                    special = route(r);
                    break;
                case "HOS":
                    special = hos(r);
                    break;
                case "I18NResource":
                    special = "GetUpdatedResourcesByModule".equals(second) ? updatedResources(r) : null;
                    break;
                case "Location":
                    special = "Near".equals(second) ? near(r) : null;
                    break;
                case "MobileDevice":
                    special = mobileDevice(r);
                    break;
                case "MobileVersion":
                    special = "Device".equals(second) ? mobileVersion(r) : null;
                    break;
                case "NotificationMessage":
                    special = notificationMessage(r);
                    break;
                case "UserMessage":
                    special = userMessage(r);
                    break;
                default:
                    break;
            }
        }
        if (special != null) {
            return special;
        }
        synchronized (store) {
            return generic(r);
        }
    }

    // ---------------------------------------------------------------- login

    /** The form body is written by the app without escaping: j_username=LOGIN&j_password=PASSWORD. */
    private Answer login(Request r) {
        String login = null;
        String password = null;
        for (String pair : r.text().split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            if (pair.substring(0, eq).equals("j_username")) {
                login = pair.substring(eq + 1);
            } else if (pair.substring(0, eq).equals("j_password")) {
                password = pair.substring(eq + 1);
            }
        }
        JsonObject driver = null;
        synchronized (store) {
            for (JsonObject row : store.rows("Driver")) {
                String rowLogin = Store.str(row, "login");
                if (login != null && rowLogin != null && rowLogin.equalsIgnoreCase(login.trim())
                        && password != null && password.equals(Store.str(row, "password"))
                        && !"false".equals(Store.str(row, "enabled"))) {
                    driver = row;
                    break;
                }
            }
        }
        if (driver == null) {
            return new Answer(401, null, null);
        }
        String session = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        List<String> prefix = r.segments.subList(0, r.segments.size() - 1);
        JsonObject answer = new JsonObject();
        answer.addProperty("targetUrl", "http://" + r.host + "/" + (prefix.isEmpty() ? "" : String.join("/", prefix) + "/"));
        answer.addProperty("message", "Authenticated " + Store.str(driver, "login"));
        answer.addProperty("jsessionid", session);
        Answer ok = ok(answer);
        ok.headers.put("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        return ok;
    }

    // ---------------------------------------------------------------- queries

    private Answer restrictions(String entity, Request r) {
        JsonElement criteria = r.json();
        synchronized (store) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : store.rows(entity)) {
                if (store.matches(entity, row, criteria)) {
                    rows.add(row);
                }
            }
            store.sort(entity, rows, criteria);
            return ok(page(entity, rows, r.criteria, criteria));
        }
    }

    private Answer filter(String entity, Request r) {
        JsonElement example = r.json();
        synchronized (store) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : store.rows(entity)) {
                if (store.likeExample(entity, row, example)) {
                    rows.add(row);
                }
            }
            return ok(page(entity, rows, r.criteria, null));
        }
    }

    /** Applies firstResult and maxResults (from the query or the body) and the projection. */
    private JsonArray page(String entity, List<JsonObject> rows, JsonObject query, JsonElement body) {
        int first = intOf(query, "firstResult", intOf(body, "firstResult", 0));
        int max = intOf(query, "maxResults", intOf(body, "maxResults", Integer.MAX_VALUE));
        Store.Projection projection = Store.Projection.of(query == null ? null : query.get("filters"));
        JsonArray out = new JsonArray();
        for (int i = Math.max(first, 0); i < rows.size() && out.size() < max; i++) {
            out.add(store.project(entity, rows.get(i), projection));
        }
        return out;
    }

    private Answer updateCriteria(String entity, String kind, Request r) {
        JsonElement body = r.json();
        List<JsonElement> models = new ArrayList<>();
        if (body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) {
                models.add(e);
            }
        } else {
            models.add(body);
        }
        JsonArray done = new JsonArray();
        synchronized (store) {
            for (JsonElement model : models) {
                if (!model.isJsonObject()) {
                    continue;
                }
                JsonObject found = store.find(entity, Store.idOf(model.getAsJsonObject()));
                if (found != null) {
                    store.merge(entity, found, model.getAsJsonObject());
                } else if (kind.startsWith("BatchCreate")) {
                    found = store.create(entity, model.getAsJsonObject());
                }
                if (found != null) {
                    done.add(store.full(entity, found));
                }
            }
        }
        if (kind.startsWith("BatchCreate")) {
            JsonObject result = new JsonObject();
            result.add("successModels", done);
            result.add("modelErrorDetails", new JsonArray());
            return ok(result);
        }
        return ok(new JsonPrimitive(true));
    }

    // ---------------------------------------------------------------- routes and stops

    private Answer route(Request r) {
        String second = r.segment(1);
        if (r.is("POST", 2) && "ListByAssignment".equals(second)) {
            return listByAssignment(r.object());
        }
        if (r.is("POST", 3) && "SmartTrack".equals(second) && "Create".equals(r.segment(2))) {
            return smartTrackRoute(r.object());
        }
        if (second == null || r.segments.size() < 3) {
            return null;
        }
        JsonObject route = store.find("Route", second);
        if (route == null) {
            return error(404, "Route.Load.RouteNotFound", "Route " + second + " not found");
        }
        String third = r.segment(2);
        if (r.is("POST", 3) && third.equals("AddStop")) {
            return addStop(route, r.object());
        }
        if (r.method.equals("GET") && r.segments.size() == 3 && third.equals("EncodedPath")) {
            return ok(new JsonPrimitive(encodedPath(route)));
        }
        if (!third.equals("Stop") || !r.method.equals("POST") || r.segments.size() < 4) {
            return null;
        }
        String fourth = r.segment(3);
        if (r.segments.size() == 4 && fourth.equals("Cancel")) {
            return cancelStops(route, r.object());
        }
        if (fourth.equals("BulkArrive") && r.segments.size() == 6) {
            return bulkArrive(route, r.segment(4), r.segment(5), r.object());
        }
        if (r.segments.size() == 5) {
            JsonObject stop = stopByKey(route, fourth);
            if (stop == null) {
                return error(404, "general.not.found", "Stop " + fourth + " not found in route " + second);
            }
            return stopAction(route, stop, r.segment(4), r.object());
        }
        return null;
    }

    private JsonObject stopByKey(JsonObject route, String key) {
        JsonElement stops = route.get("stops");
        if (stops != null && stops.isJsonArray()) {
            for (JsonElement s : stops.getAsJsonArray()) {
                if (s.isJsonObject() && key.equals(Store.str(s.getAsJsonObject(), "key"))) {
                    return s.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * A stop action merges the posted fields into the stop. Clone adds a copy of the stop under the
     * posted key; Redelivery also departs the stop and links the copy as its redelivery stop.
     */
    private Answer stopAction(JsonObject route, JsonObject stop, String action, JsonObject body) {
        if (action.equals("Clone") || action.equals("Redelivery")) {
            String key = Store.str(body, "key");
            JsonObject changes = Store.copy(body).getAsJsonObject();
            changes.remove("key");
            if (action.equals("Redelivery")) {
                store.merge("Stop", stop, changes);
            }
            JsonObject clone = cloneStop(route, stop, key);
            if (action.equals("Redelivery")) {
                JsonObject link = Store.ref(Store.idOf(clone));
                link.addProperty("key", Store.str(clone, "key"));
                stop.add("redeliveryStop", link);
                clone.add("parentRedeliveryStop", Store.ref(Store.idOf(stop)));
                store.touch("Stop", stop);
                return ok(store.full("Stop", stop));
            }
            return ok(store.full("Stop", clone));
        }
        store.merge("Stop", stop, body);
        return ok(store.full("Stop", stop));
    }

    private JsonObject cloneStop(JsonObject route, JsonObject stop, String key) {
        JsonObject clone = Store.copy(stop).getAsJsonObject();
        for (String field : new ArrayList<>(fieldNames(clone))) {
            if (field.startsWith("actual") || field.startsWith("arrival") || field.startsWith("service")
                    || field.equals("cancelCode") || field.equals("undeliverableCode") || field.equals("redeliveryStop")
                    || field.equals("parentRedeliveryStop") || field.equals("bulkArriveGroup")) {
                clone.remove(field);
            }
        }
        clone.addProperty("key", key != null ? key : Store.str(stop, "key") + "-" + UUID.randomUUID().toString().substring(0, 8));
        clone.addProperty("plannedSequenceNum", maxSequence(route) + 1);
        store.addChild("Stop", route, clone);
        countStops(route);
        return clone;
    }

    private Answer cancelStops(JsonObject route, JsonObject body) {
        JsonObject changes = Store.copy(body).getAsJsonObject();
        changes.remove("stops");
        JsonArray done = new JsonArray();
        JsonElement stops = body.get("stops");
        if (stops != null && stops.isJsonArray()) {
            for (JsonElement s : stops.getAsJsonArray()) {
                JsonObject stop = s.isJsonObject() ? stopOf(route, s.getAsJsonObject()) : null;
                if (stop != null) {
                    store.merge("Stop", stop, changes);
                    done.add(store.full("Stop", stop));
                }
            }
        }
        return ok(done);
    }

    /** A stop named by key or id inside the route. */
    private JsonObject stopOf(JsonObject route, JsonObject named) {
        String key = Store.str(named, "key");
        if (key != null) {
            return stopByKey(route, key);
        }
        JsonObject stop = store.find("Stop", Store.idOf(named));
        return stop != null && store.parentOf("Stop", stop) == route ? stop : null;
    }

    /**
     * Prepare puts the listed stops in the group; Cancel takes the listed ones (all of the group
     * when none is listed) out of it; Finish arrives and departs the group's stops.
     */
    private Answer bulkArrive(JsonObject route, String verb, String group, JsonObject body) {
        List<JsonObject> stops = new ArrayList<>();
        JsonElement listed = body.get("stopBulkArriveList");
        if (listed != null && listed.isJsonArray()) {
            for (JsonElement s : listed.getAsJsonArray()) {
                JsonObject stop = s.isJsonObject() ? stopOf(route, s.getAsJsonObject()) : null;
                if (stop != null) {
                    stops.add(stop);
                }
            }
        }
        if (stops.isEmpty() && !verb.equals("Prepare")) {
            for (JsonElement s : route.getAsJsonArray("stops")) {
                if (group.equals(Store.str(s.getAsJsonObject(), "bulkArriveGroup"))) {
                    stops.add(s.getAsJsonObject());
                }
            }
        }
        JsonArray done = new JsonArray();
        for (JsonObject stop : stops) {
            JsonObject changes = new JsonObject();
            switch (verb) {
                case "Prepare":
                    changes.addProperty("bulkArriveGroup", Long.parseLong(group));
                    break;
                case "Cancel":
                    stop.remove("bulkArriveGroup");
                    break;
                case "Finish":
                    if (!stop.has("actualArrival") && body.has("startBulkArrive")) {
                        changes.add("actualArrival", body.get("startBulkArrive"));
                    }
                    if (!stop.has("actualDeparture") && body.has("endBulkArrive")) {
                        changes.add("actualDeparture", body.get("endBulkArrive"));
                    }
                    break;
                default:
                    return error(404, "general.not.found", "Unknown bulk arrive action " + verb);
            }
            store.merge("Stop", stop, changes);
            done.add(store.full("Stop", stop));
        }
        return ok(done);
    }

    /** StopPlacement {placement, relatedStop, stop}: the new stop goes first, last, or next to the related one. */
    private Answer addStop(JsonObject route, JsonObject placement) {
        JsonObject stop = placement.has("stop") && placement.get("stop").isJsonObject()
                ? Store.copy(placement.get("stop")).getAsJsonObject() : new JsonObject();
        JsonElement location = stop.get("location");
        if (location != null && location.isJsonObject()) {
            JsonObject known = store.find("Location", Store.idOf(location.getAsJsonObject()));
            if (known == null) {
                known = store.create("Location", location.getAsJsonObject());
            }
            stop.add("location", Store.ref(Store.idOf(known)));
            if (!stop.has("latitude") && known.has("latitude")) {
                stop.add("latitude", known.get("latitude"));
                stop.add("longitude", known.get("longitude"));
            }
        }
        for (String list : new String[]{"orders", "udfs"}) {
            if (!stop.has(list)) {
                stop.add(list, new JsonArray());
            }
        }
        String type = Store.str(placement, "placement");
        int sequence = maxSequence(route) + 1;
        JsonObject related = placement.has("relatedStop") && placement.get("relatedStop").isJsonObject()
                ? stopOf(route, placement.getAsJsonObject("relatedStop")) : null;
        if ("FIRST".equals(type)) {
            sequence = 1;
        } else if (related != null && related.has("plannedSequenceNum")) {
            int at = related.get("plannedSequenceNum").getAsInt();
            sequence = "BEFORE_STOP".equals(type) ? at : at + 1;
        }
        for (JsonElement s : route.getAsJsonArray("stops")) {
            JsonObject other = s.getAsJsonObject();
            if (other.has("plannedSequenceNum") && other.get("plannedSequenceNum").getAsInt() >= sequence) {
                other.addProperty("plannedSequenceNum", other.get("plannedSequenceNum").getAsInt() + 1);
            }
        }
        stop.addProperty("plannedSequenceNum", sequence);
        store.addChild("Stop", route, stop);
        if (!stop.has("key")) {
            stop.addProperty("key", "ADDED-" + Store.idOf(stop));
        }
        countStops(route);
        return ok(store.full("Stop", stop));
    }

    private static int maxSequence(JsonObject route) {
        int max = 0;
        JsonElement stops = route.get("stops");
        if (stops != null && stops.isJsonArray()) {
            for (JsonElement s : stops.getAsJsonArray()) {
                JsonElement n = s.getAsJsonObject().get("plannedSequenceNum");
                if (n != null && n.isJsonPrimitive()) {
                    max = Math.max(max, n.getAsInt());
                }
            }
        }
        return max;
    }

    private static void countStops(JsonObject route) {
        if (route.has("stops") && route.get("stops").isJsonArray()) {
            route.addProperty("totalStops", route.getAsJsonArray("stops").size());
        }
    }

    /**
     * RouteAssignment {driver (login), equipmentId, routeId}: the routes not yet completed that the
     * Configuration's routeListCriteria (DRIVER by default) picks.
     */
    private Answer listByAssignment(JsonObject assignment) {
        String login = Store.str(assignment, "driver");
        String equipmentId = Store.str(assignment, "equipmentId");
        String routeId = Store.str(assignment, "routeId");
        JsonObject configuration = store.singleton("Configuration");
        String rule = configuration == null || Store.str(configuration, "routeListCriteria") == null ? "DRIVER"
                : Store.str(configuration, "routeListCriteria");
        List<JsonObject> routes = new ArrayList<>();
        for (JsonObject route : store.rows("Route")) {
            if (route.has("actualComplete")) {
                continue;
            }
            boolean byDriver = false;
            for (JsonElement l : store.walk("Route", route, "driverAssignments.driver.login")) {
                byDriver |= login != null && l.isJsonPrimitive() && l.getAsString().equalsIgnoreCase(login);
            }
            boolean byEquipment = false;
            for (JsonElement e : store.walk("Route", route, "equipmentAssignments.equipment.id")) {
                byEquipment |= equipmentId != null && e.isJsonPrimitive() && store.looseEquals(e, new JsonPrimitive(equipmentId));
            }
            boolean byRoute = routeId != null && routeId.equals(Store.idOf(route));
            boolean picked;
            switch (rule) {
                case "EQUIPMENT":
                    picked = byEquipment;
                    break;
                case "DRIVER_OR_EQUIPMENT":
                    picked = byDriver || byEquipment;
                    break;
                case "DRIVER_AND_EQUIPMENT":
                    picked = byDriver && byEquipment;
                    break;
                case "ROUTE":
                    picked = byRoute;
                    break;
                default:
                    picked = byDriver;
                    break;
            }
            if (picked) {
                routes.add(route);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject route : routes) {
            out.add(store.full("Route", route));
        }
        return ok(out);
    }

    /** A route the driver creates where it stands: it gets a key, today's date and the driver's organization. */
    private Answer smartTrackRoute(JsonObject body) {
        JsonObject route = store.create("Route", body);
        String id = Store.idOf(route);
        if (!route.has("key")) {
            route.addProperty("key", "SMARTTRACK-" + id);
        }
        if (!route.has("description")) {
            route.addProperty("description", "SmartTrack route " + id);
        }
        if (!route.has("date")) {
            route.addProperty("date", LocalDate.now() + "T00:00:00.000Z");
        }
        if (!route.has("stops")) {
            route.add("stops", new JsonArray());
        }
        if (!route.has("udfs")) {
            route.add("udfs", new JsonArray());
        }
        route.addProperty("totalStops", route.getAsJsonArray("stops").size());
        route.addProperty("lastModificationDate", Store.now());
        if (!route.has("organization")) {
            for (JsonElement d : store.walk("Route", route, "driverAssignments.driver")) {
                JsonObject driver = d.isJsonObject() ? store.find("Driver", Store.idOf(d.getAsJsonObject())) : null;
                if (driver != null && driver.has("organization")) {
                    route.add("organization", Store.copy(driver.get("organization")));
                    break;
                }
            }
        }
        return ok(store.full("Route", route));
    }

    /**
     * The route's own "encodedPath" when seeded, else its origin, stops in planned order and
     * destination in the encoded polyline form the app decodes (PolylineEncoder: 1e6 precision).
     */
    private String encodedPath(JsonObject route) {
        if (route.has("encodedPath")) {
            return route.get("encodedPath").getAsString();
        }
        List<double[]> points = new ArrayList<>();
        addPoint(points, route.get("origLatitude"), route.get("origLongitude"));
        addPoint(points, store.walk("Route", route, "origin.latitude"), store.walk("Route", route, "origin.longitude"));
        List<JsonObject> stops = new ArrayList<>();
        if (route.has("stops")) {
            for (JsonElement s : route.getAsJsonArray("stops")) {
                stops.add(s.getAsJsonObject());
            }
        }
        Collections.sort(stops, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int sa = a.has("plannedSequenceNum") ? a.get("plannedSequenceNum").getAsInt() : 0;
                int sb = b.has("plannedSequenceNum") ? b.get("plannedSequenceNum").getAsInt() : 0;
                return sa - sb;
            }
        });
        for (JsonObject stop : stops) {
            if (stop.has("latitude")) {
                addPoint(points, stop.get("latitude"), stop.get("longitude"));
            } else {
                addPoint(points, store.walk("Stop", stop, "location.latitude"), store.walk("Stop", stop, "location.longitude"));
            }
        }
        addPoint(points, store.walk("Route", route, "destination.latitude"), store.walk("Route", route, "destination.longitude"));
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e6);
            long lng = Math.round(p[1] * 1e6);
            encodeSigned(lat - lastLat, out);
            encodeSigned(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void addPoint(List<double[]> points, List<JsonElement> lat, List<JsonElement> lng) {
        addPoint(points, lat.isEmpty() ? null : lat.get(0), lng.isEmpty() ? null : lng.get(0));
    }

    private static void addPoint(List<double[]> points, JsonElement lat, JsonElement lng) {
        if (lat != null && lng != null && lat.isJsonPrimitive() && lng.isJsonPrimitive()) {
            points.add(new double[]{lat.getAsDouble(), lng.getAsDouble()});
        }
    }

    private static void encodeSigned(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    // ---------------------------------------------------------------- hours of service

    private Answer hos(Request r) {
        String second = r.segment(1);
        if (r.method.equals("GET") && "Status".equals(second) && "ByDriver".equals(r.segment(2)) && r.segments.size() == 4) {
            JsonObject hos = currentHos(r.segment(3), false);
            return hos == null ? new Answer(200, JSON_TYPE, "") : ok(latestFirst(store.full("HoursOfService", hos)));
        }
        if (r.method.equals("GET") && "retrieveHOSByRoute".equals(second) && r.segments.size() == 3) {
            JsonObject route = store.find("Route", r.segment(2));
            if (route == null) {
                return error(404, "Route.Load.RouteNotFound", "Route " + r.segment(2) + " not found");
            }
            List<JsonElement> people = store.walk("Route", route, "driverAssignments.driver.id");
            people.addAll(store.walk("Route", route, "helperAssignments.helper.id"));
            JsonArray out = new JsonArray();
            for (JsonElement person : people) {
                JsonObject hos = person.isJsonPrimitive() ? currentHos(person.getAsString(), false) : null;
                if (hos != null && !out.contains(store.full("HoursOfService", hos))) {
                    out.add(store.full("HoursOfService", hos));
                }
            }
            return ok(out);
        }
        if (!r.method.equals("POST") || second == null) {
            return null;
        }
        JsonObject body = r.object();
        if (second.equals("StartDuty") && r.segments.size() == 2) {
            String driverId = Store.idOf(body.has("driver") && body.get("driver").isJsonObject() ? body.getAsJsonObject("driver") : null);
            JsonObject running = driverId == null ? null : currentHos(driverId, false);
            if (running != null) {
                running.addProperty("inProgress", false);
            }
            JsonObject hos = Store.copy(body).getAsJsonObject();
            hos.addProperty("inProgress", true);
            if (!hos.has("events") || hos.getAsJsonArray("events").size() == 0) {
                JsonArray events = new JsonArray();
                JsonObject onDuty = new JsonObject();
                onDuty.addProperty("eventType", "ON_DUTY");
                onDuty.addProperty("eventTime", Store.now());
                events.add(onDuty);
                hos.add("events", events);
            }
            return ok(store.full("HoursOfService", store.create("HoursOfService", hos)));
        }
        if (r.segments.size() != 3) {
            return null;
        }
        String driverId = r.segment(2);
        if (second.equals("GeoLocation")) {
            JsonObject hos = currentHos(driverId, true);
            JsonObject event = null;
            for (JsonObject e : events(hos)) {
                if (event == null || (body.has("eventTime") && e.has("eventTime") && store.looseEquals(e.get("eventTime"), body.get("eventTime")))) {
                    event = e;
                }
            }
            if (event == null) {
                return ok(new JsonObject());
            }
            JsonObject location = Store.copy(body).getAsJsonObject();
            location.remove("eventType");
            location.remove("eventTime");
            location.remove("hos");
            store.merge("HoursOfServiceEvent", event, location);
            return ok(store.full("HoursOfServiceEvent", event));
        }
        String type = HOS_EVENTS.get(second);
        if (type == null) {
            return error(404, "general.not.found", "Unknown hours of service action " + second);
        }
        JsonObject hos = currentHos(driverId, true);
        if (hos == null) {
            JsonObject started = new JsonObject();
            started.add("driver", Store.ref(driverId));
            started.addProperty("inProgress", true);
            started.add("events", new JsonArray());
            hos = store.create("HoursOfService", started);
        }
        JsonObject event = Store.copy(body).getAsJsonObject();
        event.addProperty("eventType", type);
        if (!event.has("eventTime")) {
            event.addProperty("eventTime", Store.now());
        }
        event.add("hos", Store.ref(Store.idOf(hos)));
        event = store.create("HoursOfServiceEvent", event);
        if (type.equals("OFF_DUTY")) {
            hos.addProperty("inProgress", false);
        }
        return ok(store.full("HoursOfServiceEvent", event));
    }

    /** The driver's hours of service in progress (or, when asked, the latest one), or null. */
    private JsonObject currentHos(String driverId, boolean latestIfNone) {
        JsonObject latest = null;
        for (JsonObject hos : store.rows("HoursOfService")) {
            JsonElement driver = hos.get("driver");
            if (driver == null || !driver.isJsonObject() || !driverId.equals(Store.idOf(driver.getAsJsonObject()))) {
                continue;
            }
            if ("true".equals(Store.str(hos, "inProgress"))) {
                return hos;
            }
            latest = hos;
        }
        return latestIfNone ? latest : null;
    }

    /** A status lists its events latest first: the app reads the first one as the driver's last change. */
    private JsonObject latestFirst(JsonElement answer) {
        JsonObject hos = answer.getAsJsonObject();
        List<JsonObject> events = events(hos);
        Collections.sort(events, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                Integer order = a.has("eventTime") && b.has("eventTime") ? store.compare(b.get("eventTime"), a.get("eventTime")) : null;
                return order == null ? 0 : order;
            }
        });
        JsonArray sorted = new JsonArray();
        for (JsonObject event : events) {
            sorted.add(event);
        }
        hos.add("events", sorted);
        return hos;
    }

    private static List<JsonObject> events(JsonObject hos) {
        List<JsonObject> events = new ArrayList<>();
        if (hos != null && hos.has("events") && hos.get("events").isJsonArray()) {
            for (JsonElement e : hos.getAsJsonArray("events")) {
                events.add(e.getAsJsonObject());
            }
        }
        return events;
    }

    // ---------------------------------------------------------------- other special paths

    /** I18NResource example {i18nlocale, module, updatedAt}: the locale's resources changed after updatedAt. */
    private Answer updatedResources(Request r) {
        if (!r.is("POST", 2)) {
            return null;
        }
        JsonObject example = r.object();
        String locale = Store.idOf(example.has("i18nlocale") && example.get("i18nlocale").isJsonObject()
                ? example.getAsJsonObject("i18nlocale") : null);
        String module = example.has("module") && example.get("module").isJsonObject()
                ? Store.str(example.getAsJsonObject("module"), "key") : null;
        JsonElement since = example.get("updatedAt");
        JsonArray out = new JsonArray();
        for (JsonObject resource : store.rows("I18NResource")) {
            JsonElement l = resource.get("i18nlocale");
            if (locale != null && (l == null || !l.isJsonObject() || !locale.equals(Store.idOf(l.getAsJsonObject())))) {
                continue;
            }
            JsonElement m = resource.get("module");
            if (module != null && m != null && m.isJsonObject() && Store.str(m.getAsJsonObject(), "key") != null
                    && !module.equals(Store.str(m.getAsJsonObject(), "key"))) {
                continue;
            }
            if (since != null && !since.isJsonNull()) {
                JsonElement updated = resource.get("updatedAt");
                Integer cmp = updated == null ? null : store.compare(updated, since);
                if (cmp == null || cmp <= 0) {
                    continue;
                }
            }
            out.add(store.full("I18NResource", resource));
        }
        return ok(out);
    }

    /**
     * LocationNear {position {latitude, longitude}, distanceMeters, description, skip, maxResults}:
     * enabled locations by distance, as LocationDistance {location, distanceInMeters, ..}; with no
     * position, the locations whose name matches, in stored order and without distances.
     */
    private Answer near(Request r) {
        if (!r.is("POST", 2)) {
            return null;
        }
        JsonObject near = r.object();
        JsonObject position = near.has("position") && near.get("position").isJsonObject() ? near.getAsJsonObject("position") : new JsonObject();
        boolean at = position.has("latitude") && position.has("longitude");
        double lat = at ? position.get("latitude").getAsDouble() : 0;
        double lng = at ? position.get("longitude").getAsDouble() : 0;
        double radius = near.has("distanceMeters") ? near.get("distanceMeters").getAsDouble() : 0;
        String description = Store.str(near, "description");
        final Map<JsonObject, Double> distances = new HashMap<>();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject location : store.rows("Location")) {
            if ("false".equals(Store.str(location, "enabled")) || !location.has("latitude") || !location.has("longitude")) {
                continue;
            }
            String d = Store.str(location, "description");
            if (description != null && !description.isEmpty()
                    && (d == null || !d.toLowerCase(Locale.ROOT).contains(description.toLowerCase(Locale.ROOT)))) {
                continue;
            }
            if (at) {
                double meters = meters(lat, lng, location.get("latitude").getAsDouble(), location.get("longitude").getAsDouble());
                if (radius > 0 && meters > radius) {
                    continue;
                }
                distances.put(location, meters);
            }
            found.add(location);
        }
        if (at) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(distances.get(a), distances.get(b));
                }
            });
        }
        int skip = intOf(near, "skip", 0);
        int max = intOf(near, "maxResults", intOf(r.criteria, "maxResults", Integer.MAX_VALUE));
        Store.Projection projection = Store.Projection.of(r.criteria == null ? null : r.criteria.get("filters"));
        JsonArray out = new JsonArray();
        for (int i = Math.max(skip, 0); i < found.size() && out.size() < max; i++) {
            JsonObject distance = new JsonObject();
            distance.add("location", store.project("Location", found.get(i), projection));
            if (at) {
                double meters = distances.get(found.get(i));
                distance.addProperty("distanceInMeters", meters);
                distance.addProperty("distanceInKilometers", meters / 1000);
                distance.addProperty("distanceInMiles", meters / 1609.344);
            }
            out.add(distance);
        }
        return ok(out);
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = Math.toRadians(lat2 - lat1);
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Register keeps the device (by imei) and answers DeviceRegistrationResponse {status,
     * mobileDevice}: BLOCKED, CONFIRMATION_REQUIRED while waiting for approval (new devices wait
     * when the GlobalConfiguration allows only registered devices), else OK. Check answers the
     * same for a stored device, UNREGISTERED for an unknown one. Log keeps a MobileDeviceLog.
     */
    private Answer mobileDevice(Request r) {
        String second = r.segment(1);
        if (r.is("POST", 2) && "Register".equals(second)) {
            JsonObject body = r.object();
            boolean known = sameImei(body) != null;
            JsonObject device = store.create("MobileDevice", body);
            if (!known) {
                device.addProperty("registrationDate", Store.now());
                boolean onlyRegistered = false;
                for (JsonObject g : store.rows("GlobalConfiguration")) {
                    onlyRegistered |= "true".equals(Store.str(g, "allowOnlyRegisteredDevices"));
                }
                device.addProperty("waitingApproval", onlyRegistered);
                device.addProperty("blocked", false);
            }
            device.addProperty("lastPing", Store.now());
            return ok(registration(device));
        }
        if (r.is("GET", 3) && "Check".equals(r.segment(2))) {
            JsonObject device = store.find("MobileDevice", second);
            if (device == null) {
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "UNREGISTERED");
                return ok(answer);
            }
            device.addProperty("lastPing", Store.now());
            return ok(registration(device));
        }
        if (r.is("POST", 3) && "Log".equals(r.segment(2))) {
            if (store.find("MobileDevice", second) == null) {
                return error(404, "general.not.found", "Mobile device " + second + " not found");
            }
            JsonObject log = r.object();
            log.add("device", Store.ref(second));
            log.addProperty("date", Store.now());
            return ok(store.full("MobileDeviceLog", store.create("MobileDeviceLog", log)));
        }
        return null;
    }

    private JsonObject sameImei(JsonObject body) {
        String imei = Store.str(body, "imei");
        return imei == null ? null : store.findBy("MobileDevice", "imei", imei);
    }

    private JsonObject registration(JsonObject device) {
        String status = "true".equals(Store.str(device, "blocked")) ? "BLOCKED"
                : "true".equals(Store.str(device, "waitingApproval")) ? "CONFIRMATION_REQUIRED" : "OK";
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.add("mobileDevice", store.full("MobileDevice", device));
        return answer;
    }

    /**
     * The newest seeded MobileVersion {versionName, url, checksum} when it is newer than the
     * appVersion the device bound (BindModule); else the server's own "no version" error
     * (MobileVersionNotFoundException), which the app takes as "up to date".
     */
    private Answer mobileVersion(Request r) {
        if (!r.is("GET", 3)) {
            return null;
        }
        JsonObject device = store.find("MobileDevice", r.segment(2));
        if (device == null) {
            return error(404, "general.not.found", "Mobile device " + r.segment(2) + " not found");
        }
        List<JsonObject> versions = store.rows("MobileVersion");
        if (versions.isEmpty() || !newer(Store.str(versions.get(versions.size() - 1), "versionName"), Store.str(device, "appVersion"))) {
            return error(404, "com.aldaria.web.exception.MobileVersionNotFoundException",
                    "com.aldaria.web.exception.MobileVersionNotFoundException: no newer version for this device");
        }
        return ok(store.full("MobileVersion", versions.get(versions.size() - 1)));
    }

    /** Whether version (dotted numbers) is above current; any version is newer than none. */
    private static boolean newer(String version, String current) {
        if (version == null || current == null) {
            return version != null;
        }
        String[] v = version.split("\\D+");
        String[] c = current.split("\\D+");
        for (int i = 0; i < Math.max(v.length, c.length); i++) {
            long a = i < v.length && !v[i].isEmpty() ? Long.parseLong(v[i]) : 0;
            long b = i < c.length && !c[i].isEmpty() ? Long.parseLong(c[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    /** In: the stored notification messages with the posted ids; Ack: marks them acknowledged. */
    private Answer notificationMessage(Request r) {
        String second = r.segment(1);
        if (!r.is("POST", 2) || !("In".equals(second) || "Ack".equals(second))) {
            return null;
        }
        JsonElement ids = r.json();
        JsonArray out = new JsonArray();
        if (ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject message = id.isJsonPrimitive() ? store.find("NotificationMessage", id.getAsString()) : null;
                if (message == null) {
                    continue;
                }
                if (second.equals("Ack")) {
                    message.addProperty("acknowledged", true);
                    message.addProperty("acknowledgedDate", Store.now());
                }
                out.add(store.full("NotificationMessage", message));
            }
        }
        return ok(out);
    }

    /** Send stores and relays a message as the chat socket does; Retrieve lists the stored ones like the example. */
    private Answer userMessage(Request r) {
        String second = r.segment(1);
        if (r.is("POST", 2) && "Send".equals(second)) {
            return ok(sendUserMessage(r.object()));
        }
        if ("Retrieve".equals(second) && r.segments.size() == 2) {
            JsonElement example = r.method.equals("POST") ? r.json() : JsonNull.INSTANCE;
            JsonArray out = new JsonArray();
            for (JsonObject message : store.rows("UserMessage")) {
                if (store.likeExample("UserMessage", message, example)) {
                    out.add(store.full("UserMessage", message));
                }
            }
            return ok(out);
        }
        return null;
    }

    /**
     * Stores a chat message (id, createdDate) and sends {"message": stored} to its sender and
     * recipients; returns the message as sent.
     */
    JsonObject sendUserMessage(JsonObject posted) {
        JsonObject stored = Store.copy(posted).getAsJsonObject();
        JsonObject answer = new JsonObject();
        List<Integer> to = new ArrayList<>();
        Integer from = null;
        synchronized (store) {
            stored.addProperty("id", UUID.randomUUID().toString());
            stored.addProperty("createdDate", Store.now());
            stored.addProperty("sentDate", Store.now());
            stored.addProperty("local", false);
            if (!stored.has("needTranslation")) {
                stored.addProperty("needTranslation", false);
            }
            if (!stored.has("type")) {
                stored.addProperty("type", "TEXT");
            }
            if (stored.has("from") && stored.get("from").isJsonPrimitive()) {
                from = stored.get("from").getAsInt();
                stored.add("fromUser", Store.ref(String.valueOf(from)));
            }
            if (stored.has("to") && stored.get("to").isJsonArray()) {
                for (JsonElement t : stored.getAsJsonArray("to")) {
                    to.add(t.getAsInt());
                }
                if (!to.isEmpty()) {
                    stored.add("toUser", Store.ref(String.valueOf(to.get(0))));
                }
            }
            store.insert("UserMessage", stored);
            answer.add("message", store.full("UserMessage", stored));
        }
        if (chat != null) {
            String text = json(answer);
            if (from != null) {
                chat.sendTo(from, text);
            }
            for (Integer user : to) {
                if (!user.equals(from)) {
                    chat.sendTo(user, text);
                }
            }
        }
        return answer.getAsJsonObject("message");
    }

    static boolean addressedTo(JsonObject message, Integer user) {
        if (user == null || !message.has("to") || !message.get("to").isJsonArray()) {
            return false;
        }
        for (JsonElement t : message.getAsJsonArray("to")) {
            if (t.isJsonPrimitive() && t.getAsString().equals(String.valueOf(user))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A multipart upload: the JSON part becomes the stored entity (StopSignature for
     * Route/{id}/Stop/Signature, Photo for Photo/{albumKey}, else the path's entity) and the file
     * part is kept with it.
     */
    private Answer upload(Request r) {
        List<Part> parts = multipart(r.body, r.contentType);
        JsonObject record = new JsonObject();
        Part file = null;
        for (Part part : parts) {
            if (part.fileName != null) {
                file = part;
            } else {
                String text = new String(part.bytes, StandardCharsets.UTF_8).trim();
                JsonElement json;
                try {
                    json = text.isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(text);
                } catch (RuntimeException e) {
                    json = new JsonPrimitive(text);
                }
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> f : json.getAsJsonObject().entrySet()) {
                        record.add(f.getKey(), f.getValue());
                    }
                } else if (part.name != null && !json.isJsonNull()) {
                    record.add(part.name, json);
                }
            }
        }
        String first = r.segments.get(0);
        String last = r.segments.get(r.segments.size() - 1);
        String entity = first;
        JsonObject stored;
        synchronized (store) {
            if (first.equals("Route") && last.equals("Signature") && r.segments.size() >= 3) {
                entity = "StopSignature";
                JsonObject route = store.find("Route", r.segment(1));
                if (route == null) {
                    return error(404, "Route.Load.RouteNotFound", "Route " + r.segment(1) + " not found");
                }
                record.add("route", Store.ref(r.segment(1)));
                JsonElement named = record.get("stop");
                JsonObject stop = named != null && named.isJsonObject() ? stopOf(route, named.getAsJsonObject()) : null;
                if (stop != null) {
                    JsonObject link = Store.ref(Store.idOf(stop));
                    link.addProperty("key", Store.str(stop, "key"));
                    record.add("stop", link);
                }
            } else if (first.equals("Photo") && r.segments.size() >= 2) {
                JsonObject album = store.findBy("PhotoAlbum", "key", r.segment(1));
                JsonObject link = album != null ? Store.ref(Store.idOf(album)) : new JsonObject();
                link.addProperty("key", r.segment(1));
                JsonElement sent = record.get("photoAlbum");
                if (sent != null && sent.isJsonObject() && sent.getAsJsonObject().has("user")) {
                    link.add("user", sent.getAsJsonObject().get("user"));
                }
                record.add("photoAlbum", link);
            }
            if (file != null) {
                record.addProperty("fileName", file.fileName);
                record.addProperty("contentType", file.contentType);
                record.addProperty("size", file.bytes.length);
            }
            record.addProperty("uploadDate", Store.now());
            stored = store.create(entity, record);
        }
        if (file != null) {
            synchronized (uploads) {
                uploads.add(new Upload(r.path, entity, Store.idOf(stored), file.fileName, file.contentType, file.bytes));
            }
        }
        JsonArray out = new JsonArray();
        synchronized (store) {
            out.add(store.full(entity, stored));
        }
        return ok(out);
    }

    private Answer html() {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Routes</title></head><body><h1>Routes</h1>");
        synchronized (store) {
            for (JsonObject route : store.rows("Route")) {
                page.append("<h2>").append(escape(Store.str(route, "key"))).append(" ")
                        .append(escape(Store.str(route, "description"))).append("</h2><ol>");
                if (route.has("stops")) {
                    for (JsonElement s : route.getAsJsonArray("stops")) {
                        JsonObject stop = s.getAsJsonObject();
                        List<JsonElement> place = store.walk("Stop", stop, "location.description");
                        page.append("<li>").append(escape(Store.str(stop, "key"))).append(" ")
                                .append(escape(place.isEmpty() || !place.get(0).isJsonPrimitive() ? "" : place.get(0).getAsString()))
                                .append("</li>");
                    }
                }
                page.append("</ol>");
            }
        }
        page.append("</body></html>");
        return new Answer(200, "text/html;charset=UTF-8", page.toString());
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- generic paths

    /**
     * GET Entity: the list (or the single object); GET Entity/{id}[/field..]; POST Entity and
     * POST Entity/../Create: create; POST Entity/Update..: merge each posted object by id;
     * POST Entity/{id}[/Action]: merge the posted fields; POST Entity/Word: keep the posted object;
     * PUT Entity/{id}: merge; DELETE Entity/{id}: remove.
     */
    private Answer generic(Request r) {
        List<String> s = r.segments;
        String entity = s.get(0);
        String second = r.segment(1);
        switch (r.method) {
            case "GET": {
                if (store.isSingleton(entity)) {
                    return ok(store.full(entity, store.singleton(entity)));
                }
                if (s.size() == 1) {
                    JsonArray out = new JsonArray();
                    for (JsonObject row : store.rows(entity)) {
                        out.add(store.full(entity, row));
                    }
                    return ok(out);
                }
                JsonObject found = store.find(entity, second);
                if (found == null) {
                    return notFound(r);
                }
                if (s.size() == 2) {
                    return ok(store.full(entity, found));
                }
                String path = String.join(".", s.subList(2, s.size()));
                List<JsonElement> values = store.walk(entity, found, path);
                if (values.isEmpty() || values.get(0).isJsonNull()) {
                    return notFound(r);
                }
                String valueEntity = store.entityOf(entity, s.get(s.size() - 1));
                JsonElement top = found.get(s.get(2));
                if (values.size() == 1 && (top == null || !top.isJsonArray())) {
                    return ok(store.full(valueEntity, values.get(0)));
                }
                JsonArray out = new JsonArray();
                for (JsonElement v : values) {
                    out.add(store.full(valueEntity, v));
                }
                return ok(out);
            }
            case "POST": {
                JsonElement body = r.json();
                if (s.size() == 1 || s.get(s.size() - 1).equals("Create")) {
                    return ok(createAll(entity, body));
                }
                if (second.startsWith("Update")) {
                    return ok(mergeById(entity, body));
                }
                JsonObject found = store.find(entity, second);
                if (found != null) {
                    if (body.isJsonObject()) {
                        store.merge(entity, found, body.getAsJsonObject());
                    } else {
                        store.touch(entity, found);
                    }
                    return ok(store.full(entity, found));
                }
                if (s.size() == 2 && !second.matches("\\d+")) {
                    return ok(createAll(entity, body));
                }
                return notFound(r);
            }
            case "PUT": {
                JsonObject found = second == null ? null : store.find(entity, second);
                if (found == null) {
                    return notFound(r);
                }
                JsonElement body = r.json();
                if (body.isJsonObject()) {
                    store.merge(entity, found, body.getAsJsonObject());
                }
                return ok(new JsonPrimitive(true));
            }
            case "DELETE":
                return second != null && store.delete(entity, second) ? ok(new JsonPrimitive(true)) : notFound(r);
            default:
                return error(405, "general.badRequestException", "Method " + r.method + " not allowed");
        }
    }

    private JsonElement createAll(String entity, JsonElement body) {
        if (body.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : body.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    out.add(store.full(entity, store.create(entity, e.getAsJsonObject())));
                }
            }
            return out;
        }
        JsonObject object = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        if (!body.isJsonObject() && !body.isJsonNull()) {
            object.add("value", body);
        }
        return store.full(entity, store.create(entity, object));
    }

    /** An object with an id, a list of them, or an object holding such a list ({"orders": [..]}). */
    private JsonElement mergeById(String entity, JsonElement body) {
        List<JsonObject> models = new ArrayList<>();
        if (body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    models.add(e.getAsJsonObject());
                }
            }
        } else if (body.isJsonObject() && Store.idOf(body.getAsJsonObject()) == null) {
            for (Map.Entry<String, JsonElement> f : body.getAsJsonObject().entrySet()) {
                if (f.getValue().isJsonArray()) {
                    for (JsonElement e : f.getValue().getAsJsonArray()) {
                        if (e.isJsonObject()) {
                            models.add(e.getAsJsonObject());
                        }
                    }
                }
            }
        } else if (body.isJsonObject()) {
            models.add(body.getAsJsonObject());
        }
        JsonArray out = new JsonArray();
        for (JsonObject model : models) {
            JsonObject found = store.find(entity, Store.idOf(model));
            if (found != null) {
                store.merge(entity, found, model);
                out.add(store.full(entity, found));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private Answer ok(JsonElement body) {
        return new Answer(200, JSON_TYPE, json(body));
    }

    private Answer notFound(Request r) {
        return error(404, "general.not.found", "Nothing at " + r.method + " /" + r.path);
    }

    /** An error body as the app's exception handlers read it: {"errorMessages": [{id, date, resource}]}. */
    private Answer error(int status, String key, String text) {
        JsonObject resource = new JsonObject();
        resource.addProperty("key", key);
        resource.addProperty("value", text);
        resource.addProperty("i18nMessage", text);
        JsonObject message = new JsonObject();
        message.addProperty("id", key);
        message.addProperty("date", Store.now());
        message.add("resource", resource);
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject body = new JsonObject();
        body.add("errorMessages", messages);
        return new Answer(status, JSON_TYPE, json(body));
    }

    String json(JsonElement element) {
        return gson.toJson(element);
    }

    void log(String line) {
        if (verbose) {
            System.err.println("[routeserver] " + line);
        }
    }

    private String placeholders(String body, String host) {
        String name = host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
        return body.replace("\"${chatPort}\"", String.valueOf(chatPort))
                .replace("${chatPort}", String.valueOf(chatPort))
                .replace("\"${httpPort}\"", String.valueOf(port))
                .replace("${httpPort}", String.valueOf(port))
                .replace("${host}", name);
    }

    private static int intOf(JsonElement object, String field, int fallback) {
        if (object == null || !object.isJsonObject()) {
            return fallback;
        }
        JsonElement v = object.getAsJsonObject().get(field);
        try {
            return v == null || !v.isJsonPrimitive() ? fallback : v.getAsInt();
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static List<String> fieldNames(JsonObject object) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, JsonElement> f : object.entrySet()) {
            names.add(f.getKey());
        }
        return names;
    }

    private static List<String> segments(String rawPath) {
        List<String> segments = new ArrayList<>();
        if (rawPath != null) {
            for (String s : rawPath.split("/")) {
                if (!s.isEmpty()) {
                    segments.add(percentDecode(s));
                }
            }
        }
        return segments;
    }

    /** The "criteria" query parameter (a projection: filters, firstResult, maxResults), if any. */
    private static JsonObject criteria(String rawQuery) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("criteria=")) {
                String value = percentDecode(pair.substring("criteria=".length())).trim();
                if (value.isEmpty()) {
                    return null;
                }
                try {
                    JsonElement json = new JsonParser().parse(value);
                    return json.isJsonObject() ? json.getAsJsonObject() : null;
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** %XX escapes as UTF-8; a "+" stays a plus, since the app's URLs quote only what URI quotes. */
    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** One part of a multipart/form-data body. */
    private static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] bytes;
    }

    private static List<Part> multipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLine(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            Part part = new Part();
            int content = start;
            while (content < end) {
                int lineEnd = skipLine(body, content);
                String line = new String(body, content, lineEnd - content, StandardCharsets.UTF_8).trim();
                content = lineEnd;
                if (line.isEmpty()) {
                    break;
                }
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = parameter(line, "name");
                    part.fileName = parameter(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring("content-type:".length()).trim();
                }
            }
            part.bytes = Arrays.copyOfRange(body, Math.min(content, end), end);
            parts.add(part);
            at = next;
        }
        return parts;
    }

    private static String parameter(String header, String name) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int skipLine(byte[] body, int from) {
        for (int i = from; i < body.length; i++) {
            if (body[i] == '\n') {
                return i + 1;
            }
        }
        return body.length;
    }

    private static int indexOf(byte[] body, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= body.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (body[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
