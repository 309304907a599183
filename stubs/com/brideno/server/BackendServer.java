/*
 * Local replacement of the app's back-end: the customer API (apiBaseURL), the VHX file list, the
 * Pivotshare and YouTube look-ups and the media file host, on 127.0.0.1 only. State is kept in
 * memory, seeded from seed.json beside this file; the paths are listed in PATHS.md.
 */
package com.brideno.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves a fixed set of HTTP routes from in-memory JSON state; every request is routed by
 * handle(), runs while holding the BackendServer.class lock, and is answered through send();
 * start() must run before any request, since load() fills the state that the handlers read.
 */
public final class BackendServer {

    /**
     * Shared by all handlers; it turns plain objects and lists of JsonObject into JSON trees for
     * replies.
     */
    private static final Gson GSON = new Gson();

    /**
     * Null while stopped; start() replaces it and stop() clears it, and getPort() reports -1 while
     * it is null.
     */
    private static HttpServer server;
    private static ExecutorService executor;

    // State, guarded by BackendServer.class.
    private static JsonObject seed;
    /**
     * Copied from the seed's "apiKey"; every /api request must send it in the x-api-key header.
     */
    private static String apiKey;
    /**
     * Profile objects only: load() removes the seeded watchlist, favorites and events from each
     * copy, and each product lives in its "products" array.
     */
    private static List<JsonObject> customers;
    private static Map<String, List<JsonObject>> lists;    // "customerId/watchlist" -> entries
    private static Map<String, List<JsonObject>> events;   // customerId -> events
    private static Map<String, List<JsonObject>> comments; // videoId -> comments
    private static Map<String, JsonObject> progress;       // "customerId/videoId" -> last report
    /**
     * One counter for every numbered() id and for new customer ids; load() resets it to 1, so ids
     * stay unique only until the next start().
     */
    private static int nextId;

    private BackendServer() {
    }

    public static void main(String[] args) throws IOException {
        // The optional first argument must be a whole number, or parseInt throws before the server
        // starts.
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8321);
        System.out.println("Back-end replacement on http://127.0.0.1:" + getPort() + "/");
    }

    /**
     * Starts with fresh state from the seed; port 0 takes any free port (see getPort()).
     */
    public static synchronized void start(int port) throws IOException {
        // Stopping first lets start() serve as a restart: the old listener is closed and its state
        // is thrown away.
        stop();
        // Reloads the seed, so each start() begins from the same customers, lists, events and
        // comments.
        load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", BackendServer::handle);
        // A cached pool runs each exchange on its own thread, but the class lock taken in handle()
        // still serializes the state changes.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            // A delay of 0 closes the listener without waiting for exchanges in progress, and
            // shutdownNow interrupts their threads.
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    private static void load() throws IOException {
        // The classpath copy wins; only when none is found is the file path used, taken from the
        // brideno.seed system property or the default relative path.
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get(System.getProperty("brideno.seed", "stubs/com/brideno/server/seed.json")));
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        apiKey = seed.get("apiKey").getAsString();
        customers = new ArrayList<>();
        lists = new HashMap<>();
        events = new HashMap<>();
        comments = new HashMap<>();
        progress = new HashMap<>();
        nextId = 1;
        for (JsonElement c : seed.getAsJsonArray("customers")) {
            // A deep copy, so the remove() calls below change only this copy and leave the parsed
            // seed whole.
            JsonObject customer = c.getAsJsonObject().deepCopy();
            String id = str(customer, "sourceCustomerId");
            for (String list : new String[]{"watchlist", "favorites"}) {
                lists.put(id + "/" + list, new ArrayList<>());
                // A customer without this key gets an empty list, so lists.get() for any loaded
                // customer never returns null.
                for (JsonElement entry : customer.has(list) ? customer.remove(list).getAsJsonArray() : new JsonArray()) {
                    lists.get(id + "/" + list).add(numbered(entry.getAsJsonObject()));
                }
            }
            events.put(id, new ArrayList<>());
            for (JsonElement event : customer.has("events") ? customer.remove("events").getAsJsonArray() : new JsonArray()) {
                events.get(id).add(numbered(event.getAsJsonObject()));
            }
            customers.add(customer);
        }
        // The seed must hold a "comments" object keyed by video id; each copied comment also gets
        // its videoId and a fresh id.
        for (Map.Entry<String, JsonElement> video : seed.getAsJsonObject("comments").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement comment : video.getValue().getAsJsonArray()) {
                JsonObject copy = numbered(comment.getAsJsonObject());
                copy.addProperty("videoId", video.getKey());
                list.add(copy);
            }
            comments.put(video.getKey(), list);
        }
    }

    /**
     * Returns a copy and never changes the argument. The copy gets the next counter value as "id",
     * overwriting any "id" it had, so with nextId at 5 the copy gets id 5 and the counter moves to
     * 6.
     */
    private static JsonObject numbered(JsonObject o) {
        JsonObject copy = o.deepCopy();
        copy.addProperty("id", nextId++);
        return copy;
    }

    /** One answer: status, content type and bytes. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int status, Object body) {
        // The copy matters because absolute() rewrites strings in place; without it, serializing a
        // stored object would turn the stored "/media/..." paths into full URLs for good.
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(absolute(body instanceof JsonElement
                ? ((JsonElement) body).deepCopy() : GSON.toJsonTree(body))).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return json(status, o);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            // Leading and trailing slashes are trimmed before the split, so "/api/app/customers/"
            // gives ["api","app","customers"], while "/" gives [""] and reaches the default 404.
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            // One class-wide lock covers all routing, so handlers may read and change the static
            // maps and lists without further locking.
            synchronized (BackendServer.class) {
                switch (p[0]) {
                    case "api":
                        // An /api path needs at least three segments, "api", an app id and a
                        // resource, before api() may index p[2].
                        reply = p.length < 3 ? error(404, "Not found") : api(ex, method, p, q);
                        break;
                    case "vhx":
                        reply = vhx(p);
                        break;
                    case "pivotshare":
                        reply = pivotshare(p);
                        break;
                    case "youtube":
                        reply = youtube(p, q);
                        break;
                    case "media":
                        // Only the last segment is passed on, so any folders between "media" and
                        // the file name do not change the answer.
                        reply = media(p[p.length - 1]);
                        break;
                    default:
                        reply = error(404, "Not found");
                }
            }
        } catch (RuntimeException e) {
            // Any RuntimeException thrown while routing, such as a malformed JSON body or a failed
            // parseInt, becomes a 400 whose message carries the exception text; an IOException is
            // not caught here.
            reply = error(400, "Bad request: " + e.getMessage());
        }
        send(ex, reply);
    }

    /**
     * Writes the reply; media answers honour a single "Range: bytes=a-b" and HEAD gets headers only.
     */
    private static void send(HttpExchange ex, Reply reply) throws IOException {
        byte[] body = reply.body;
        int status = reply.status;
        String range = ex.getRequestHeaders().getFirst("Range");
        // Ranges are applied only to successful non-JSON replies, which are the media and HTML
        // answers, and only in the single form bytes=from-[to].
        if (range != null && status == 200 && range.matches("bytes=\\d+-\\d*") && !reply.type.startsWith("application/json")) {
            String[] bounds = range.substring(6).split("-", -1);
            int from = Integer.parseInt(bounds[0]);
            // An open end or one past the data is clamped to the last byte: for a 10-byte body,
            // "bytes=2-" and "bytes=2-99" both give bytes 2 to 9, sent as 8 bytes with
            // Content-Range "bytes 2-9/10".
            int to = bounds[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(bounds[1]), body.length - 1);
            // A start at or beyond the data leaves the full body and the 200 status unchanged.
            if (from < body.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                body = java.util.Arrays.copyOfRange(body, from, to + 1);
                status = 206;
            }
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = ex.getRequestMethod().equals("HEAD");
        // For HttpExchange a length of -1 means no body, while 0 would mean a chunked body of any
        // length; so HEAD and empty bodies are sent as -1.
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    // ---- customer API: /api/{appId}/...

    private static Reply api(HttpExchange ex, String method, String[] p, Map<String, String> q) throws IOException {
        // The API key is checked before any routing, so even an unknown /api path gives 403 when
        // the key is wrong.
        if (!apiKey.equals(ex.getRequestHeaders().getFirst("x-api-key"))) {
            return error(403, "Missing or wrong x-api-key");
        }
        String token = ex.getRequestHeaders().getFirst("x-access-token");
        // The comments route has no access-token check here; comments() asks for a token only on
        // POST.
        if (p[2].equals("videos") && p.length == 5 && p[4].equals("comments")) {
            return comments(method, p[3], token, ex);
        }
        if (!p[2].equals("customers")) {
            return error(404, "Not found");
        }
        // POST /api/{app}/customers creates or updates a customer from the body; see
        // savePurchase().
        if (p.length == 3 && method.equals("POST")) {
            return savePurchase(body(ex));
        }
        if (p.length == 4 && method.equals("POST") && p[3].equals("check")) {
            JsonObject customer = byEmail(str(body(ex), "Email"));
            // This reply leaves out the access token, so a client that only knows an e-mail cannot
            // act as that customer.
            return customer == null ? error(404, "No customer with this e-mail") : json(200, customerReply(customer, false));
        }
        if (p.length == 4 && method.equals("POST") && p[3].equals("login")) {
            JsonObject b = body(ex);
            JsonObject customer = byEmail(str(b, "Email"));
            if (customer == null) {
                return error(404, "No customer with this e-mail");
            }
            String password = str(customer, "password");
            // An empty stored password accepts any password, including none.
            return !password.isEmpty() && !password.equals(str(b, "Password"))
                    ? error(401, "Wrong password") : json(200, customerReply(customer, true));
        }
        // Routes below need a customer id segment; a path such as /api/{app}/customers/{id} with
        // no resource gives 404 here.
        JsonObject customer = p.length >= 5 ? byField("sourceCustomerId", p[3]) : null;
        if (customer == null) {
            return error(404, "No such customer");
        }
        String id = p[3];
        if (p.length == 5 && p[4].equals("products") && method.equals("PUT")) {
            // This PUT comes before the access-token check; addProduct() instead asks for the
            // customer's password as "Secret".
            return addProduct(customer, body(ex));
        }
        if (!str(customer, "accessToken").equals(token)) {
            return error(401, "Missing or wrong x-access-token");
        }
        switch (p[4]) {
            case "products":
                if (p.length == 5 && method.equals("GET")) {
                    JsonObject reply = customerReply(customer, false);
                    // The stored products array itself goes into the reply; json() deep-copies it
                    // before sending.
                    reply.add("Products", customer.getAsJsonArray("products"));
                    return json(200, reply);
                }
                break;
            case "watchlist":
            case "favorites":
                return list(method, lists.get(id + "/" + p[4]), p.length == 6 ? p[5] : null, ex);
            case "events":
                if (p.length == 5) {
                    // Any method other than POST lists events, filtered by the query (see
                    // eventsReply()).
                    return method.equals("POST") ? postEvent(events.get(id), body(ex)) : json(200, eventsReply(events.get(id), q));
                }
                break;
            case "progress":
                if (p.length == 5 && method.equals("POST")) {
                    JsonObject b = body(ex);
                    // Keeps only the last report per customer and video, replacing the previous
                    // one; a body without videoId is stored under the key "{id}/".
                    progress.put(id + "/" + str(b, "videoId"), b);
                    return json(200, b);
                }
                break;
        }
        return error(404, "Not found");
    }

    /**
     * New e-mail: a customer is created with the body's secret as password. Known e-mail: the
     * secret must match a stored password. Either way the product is recorded.
     */
    private static Reply savePurchase(JsonObject b) {
        String email = str(b, "Email");
        if (email.isEmpty()) {
            return error(400, "Email is required");
        }
        JsonObject customer = byEmail(email);
        if (customer == null) {
            customer = new JsonObject();
            // The number is 1000 plus the customer count plus the counter: with 3 customers and
            // nextId at 10 the id is "1013", and the counter moves to 11.
            String id = String.valueOf(1000 + customers.size() + nextId++);
            customer.addProperty("sourceCustomerId", id);
            customer.addProperty("email", email);
            // A new customer's password is the Secret of this same body, so the password check in
            // addProduct() passes for the first purchase.
            customer.addProperty("password", str(b, "Secret"));
            customer.addProperty("accessToken", UUID.randomUUID().toString());
            customer.add("products", new JsonArray());
            customers.add(customer);
            lists.put(id + "/watchlist", new ArrayList<>());
            lists.put(id + "/favorites", new ArrayList<>());
            events.put(id, new ArrayList<>());
        }
        if (!str(b, "Name").isEmpty()) {
            customer.addProperty("name", str(b, "Name"));
        }
        // A new customer is kept even when addProduct() then rejects the body, for example when
        // ProductId is missing.
        return addProduct(customer, b);
    }

    private static Reply addProduct(JsonObject customer, JsonObject b) {
        String password = str(customer, "password");
        if (!password.isEmpty() && !password.equals(str(b, "Secret"))) {
            return error(401, "Wrong password");
        }
        if (str(b, "ProductId").isEmpty()) {
            return error(400, "ProductId is required");
        }
        // Every field of the body except Secret is stored as the product, so Email and Name go
        // along with ProductId.
        JsonObject product = b.deepCopy();
        product.remove("Secret");
        JsonArray products = customer.getAsJsonArray("products");
        // Walking backwards keeps the indices of entries not yet checked valid while matches are
        // removed; afterwards each ProductId appears once, with the newest last.
        for (int i = products.size() - 1; i >= 0; i--) {
            if (str(products.get(i).getAsJsonObject(), "ProductId").equals(str(b, "ProductId"))) {
                products.remove(i);
            }
        }
        products.add(product);
        return json(200, customerReply(customer, true));
    }

    /**
     * Maps stored lower-case keys to the capitalized names clients read; a missing name becomes
     * "".
     */
    private static JsonObject customerReply(JsonObject customer, boolean withToken) {
        JsonObject reply = new JsonObject();
        reply.addProperty("SourceCustomerId", str(customer, "sourceCustomerId"));
        reply.addProperty("Email", str(customer, "email"));
        reply.addProperty("Name", str(customer, "name"));
        if (withToken) {
            reply.addProperty("AccessToken", str(customer, "accessToken"));
        }
        return reply;
    }

    /**
     * Watchlist / favourites: GET lists, POST adds once per itemId, DELETE .../{itemId} removes.
     */
    private static Reply list(String method, List<JsonObject> list, String itemId, HttpExchange ex) throws IOException {
        if (itemId == null && method.equals("POST")) {
            JsonObject b = body(ex);
            if (str(b, "itemId").isEmpty()) {
                return error(400, "itemId is required");
            }
            // A second POST with an itemId already listed changes nothing and still answers 200
            // with the whole list.
            if (list.stream().noneMatch(e -> str(e, "itemId").equals(str(b, "itemId")))) {
                JsonObject entry = new JsonObject();
                // Only these keys are copied from the body; any others are dropped.
                for (String key : new String[]{"itemId", "itemType", "videoId", "sourceVideoId", "sourceItemId", "dataSource"}) {
                    if (b.has(key)) {
                        entry.add(key, b.get(key));
                    }
                }
                list.add(numbered(entry));
            }
        } else if (itemId != null && method.equals("DELETE")) {
            if (!list.removeIf(e -> str(e, "itemId").equals(itemId))) {
                return error(404, "Not on the list");
            }
        } else if (itemId != null || !method.equals("GET")) {
            // This leaves 405 for GET or POST with an itemId, DELETE without one, and any other
            // method.
            return error(405, "Method not allowed");
        }
        JsonObject reply = new JsonObject();
        reply.add("responses", GSON.toJsonTree(list));
        return json(200, reply);
    }

    /**
     * ?month=yyyy-MM-dd: the events of that month; ?itemId=&sourceId=[&eventType=]: those of one item.
     */
    private static JsonObject eventsReply(List<JsonObject> all, Map<String, String> q) {
        JsonArray selected = new JsonArray();
        for (JsonObject e : all) {
            boolean match;
            if (q.containsKey("month")) {
                // Only the first seven characters of month, the year and month, are compared with
                // the start of eventDate, so any day of that month selects the whole month; a
                // value shorter than seven characters throws and becomes a 400.
                match = str(e, "eventDate").startsWith(q.get("month").substring(0, 7));
            } else {
                // Without month, an event matches on itemId, or on sourceId when that parameter is
                // given; str() gives numeric ids as text, so a stored 7 matches itemId=7.
                match = str(e, "itemId").equals(q.get("itemId")) || (q.containsKey("sourceId") && str(e, "sourceId").equals(q.get("sourceId")));
                // eventType, when present, narrows the match above and never widens it.
                match &= !q.containsKey("eventType") || str(e, "eventType").equals(q.get("eventType"));
            }
            if (match) {
                selected.add(e);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("events", selected);
        return reply;
    }

    private static Reply postEvent(List<JsonObject> all, JsonObject b) {
        String date = str(b, "eventDate");
        if (str(b, "eventType").isEmpty() || !date.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return error(400, "eventType and eventDate (yyyy-MM-dd...) are required");
        }
        JsonObject event = new JsonObject();
        // itemId must parse as an int, or the request fails with a 400 before anything is stored.
        event.addProperty("itemId", Integer.parseInt(str(b, "itemId")));
        for (String key : new String[]{"itemType", "dataSource", "sourceId", "eventType", "eventDate", "userTimeZone"}) {
            if (b.has(key)) {
                event.add(key, b.get(key));
            }
        }
        all.add(numbered(event));
        Map<String, String> month = new HashMap<>();
        // The reply lists every event in the posted event's month, since its full eventDate serves
        // as the month parameter.
        month.put("month", date);
        return json(200, eventsReply(all, month));
    }

    /**
     * GET lists a video's comments; POST {text} adds one by the customer owning the access token.
     */
    private static Reply comments(String method, String videoId, String token, HttpExchange ex) throws IOException {
        // computeIfAbsent adds an empty list for an unknown video, so GET answers with no comments
        // and totalComments 0 instead of 404.
        List<JsonObject> list = comments.computeIfAbsent(videoId, k -> new ArrayList<>());
        if (method.equals("POST")) {
            // Any customer's access token is accepted; the comment is credited to whoever owns
            // that token.
            JsonObject customer = token == null ? null : byField("accessToken", token);
            if (customer == null) {
                return error(401, "Missing or wrong x-access-token");
            }
            String text = str(body(ex), "text").trim();
            if (text.isEmpty()) {
                return error(400, "text is required");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("videoId", videoId);
            comment.addProperty("customerId", str(customer, "sourceCustomerId"));
            comment.addProperty("name", str(customer, "name"));
            comment.addProperty("text", text);
            comment.addProperty("date", Instant.now().toString());
            list.add(numbered(comment));
        } else if (!method.equals("GET")) {
            return error(405, "Method not allowed");
        }
        JsonObject reply = new JsonObject();
        reply.add("comments", GSON.toJsonTree(list));
        reply.addProperty("totalComments", list.size());
        return json(200, reply);
    }

    // ---- catalogue services answered from the seed

    /** /vhx/videos/{sourceId}/files */
    private static Reply vhx(String[] p) {
        // Only /vhx/videos/{id}/files matches; an id missing from the seed's vhxFiles object gives
        // null and so the 404.
        JsonElement files = p.length == 4 && p[1].equals("videos") && p[3].equals("files") ? seed.getAsJsonObject("vhxFiles").get(p[2]) : null;
        return files == null ? error(404, "Unknown VHX video") : json(200, files);
    }

    /** /pivotshare/media/{id}, /pivotshare/{categories|collections|authors}/{id}/media, /pivotshare/{featured|latest} */
    private static Reply pivotshare(String[] p) {
        JsonObject ps = seed.getAsJsonObject("pivotshare");
        JsonObject media = ps.getAsJsonObject("media");
        JsonArray ids = null;
        if (p.length == 3 && p[1].equals("media")) {
            return media.has(p[2]) ? json(200, media.get(p[2])) : error(404, "Unknown media");
        } else if (p.length == 2 && (p[1].equals("featured") || p[1].equals("latest"))) {
            // featured and latest are arrays of ids into the media object, resolved below.
            ids = ps.getAsJsonArray(p[1]);
        } else if (p.length == 4 && p[3].equals("media") && p[1].matches("categories|collections|authors")
                && ps.getAsJsonObject(p[1]).has(p[2])) {
            ids = ps.getAsJsonObject(p[1]).getAsJsonArray(p[2]);
        }
        if (ids == null) {
            return error(404, "Not found");
        }
        JsonArray items = new JsonArray();
        for (JsonElement id : ids) {
            // An id that has no entry in media is added as a JSON null.
            items.add(media.get(id.getAsString()));
        }
        JsonObject reply = new JsonObject();
        reply.add("media", items);
        return json(200, reply);
    }

    /**
     * /youtube/videos?id=a,b : the known ones with title and duration in seconds;
     * /youtube/embed/{id} : the player page of a known one (its title and a video of the media host).
     */
    private static Reply youtube(String[] p, Map<String, String> q) {
        JsonObject known = seed.getAsJsonObject("youtube");
        if (p.length == 3 && p[1].equals("embed") && known.has(p[2])) {
            // Removing these characters lets the title go into the HTML below without escaping.
            String title = str(known.getAsJsonObject(p[2]), "title").replaceAll("[<>&\"]", "");
            return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>" + title
                    + "</title></head><body><h1>" + title + "</h1><video controls autoplay src=\"/media/youtube/"
                    + p[2] + ".mp4\"></video></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        // An embed request for an unknown id also reaches this check and gets 404.
        if (p.length != 2 || !p[1].equals("videos") || !q.containsKey("id")) {
            return error(404, "Not found");
        }
        JsonArray items = new JsonArray();
        // Unknown ids are skipped, and the known ones keep their order in the query.
        for (String id : q.get("id").split(",")) {
            if (known.has(id)) {
                JsonObject item = known.getAsJsonObject(id).deepCopy();
                item.addProperty("id", id);
                items.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        return json(200, reply);
    }

    /** /media/{...}/{name}.{ext}: generated bytes of that kind of file. */
    private static Reply media(String name) throws IOException {
        // A null from MediaFiles.bytes() is answered with 404.
        byte[] bytes = MediaFiles.bytes(name);
        return bytes == null ? error(404, "Unknown file type") : new Reply(200, MediaFiles.contentType(name), bytes);
    }

    // ---- helpers

    /** Seed URLs are paths ("/media/..."); answers carry them as full URLs of this server. */
    private static JsonElement absolute(JsonElement e) {
        // Rewrites the tree in place and returns it; a rewritten string is returned so the caller
        // can put it into its parent object or array.
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/media/")) {
            return new JsonPrimitive("http://127.0.0.1:" + getPortUnlocked() + e.getAsString());
        }
        return e;
    }

    private static int getPortUnlocked() {
        // Reads the field once without taking the class lock, so the null check and the port
        // lookup see the same server.
        HttpServer s = server;
        return s == null ? -1 : s.getAddress().getPort();
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            // The whole body must be a JSON object; an empty or non-object body throws, and
            // handle() turns that into a 400.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                // Splitting at the first "=" only keeps any later "=" in the value; a key with no
                // "=" maps to "", and a repeated key keeps its last value.
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static JsonObject byEmail(String email) {
        for (JsonObject c : customers) {
            // The comparison ignores case and trims the request e-mail but not the stored one; an
            // empty e-mail never matches.
            if (!email.isEmpty() && str(c, "email").equalsIgnoreCase(email.trim())) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject byField(String key, String value) {
        for (JsonObject c : customers) {
            if (str(c, key).equals(value)) {
                return c;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing or JSON-null key gives "", so callers can use isEmpty() for both; an object or
        // array value makes getAsString throw.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
