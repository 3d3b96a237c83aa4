/*
 * StubServer: a stand-in for the app's backend (the SOAP token service and the JSON REST API),
 * for local runs and tests only. In memory, seeded from stubs/server/seed.json, bound to 127.0.0.1.
 * Logins are listed in seed.json ("_about").
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    static final String SOAP_PATH = "/SecurityService/SecurityV2.svc";
    static final long EXPIRES_IN = 3600; // seconds
    static final String[] NESTED = {"location", "building", "area", "assignedTo", "equipment", "craft", "priority", "purpose", "requester"};
    static final List<String> CATALOGS = List.of("statuses", "assignees", "crafts", "purposes", "priorities", "requesters", "locations", "areas", "equipment");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final JsonObject clients;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> catalogs = new HashMap<>();
    private final Map<Long, JsonObject> orders = new TreeMap<>();
    private final Map<Long, List<JsonObject>> labor = new HashMap<>(), tasks = new HashMap<>(), attachments = new HashMap<>();
    private final Map<Long, byte[]> files = new HashMap<>();
    private final Map<String, String> accessOwner = new HashMap<>(), refreshOwner = new HashMap<>();
    private final Map<String, Long> accessExpiry = new HashMap<>();
    private long nextId = 1, nextAttachmentId = 1;
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();

    /** An HTTP error with its status and message. */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println("Stand-in backend running. Point the app at:");
        System.out.println("  REST API base URL:  " + s.apiUrl());
        System.out.println("  Token service URL:  " + s.tokenServiceUrl());
    }

    public static StubServer start(int port) throws IOException { return start(port, DEFAULT_SEED); }

    public static StubServer start(int port, String seedPath) throws IOException {
        StubServer s = new StubServer(port, seedPath);
        s.http.start();
        return s;
    }

    private StubServer(int port, String seedPath) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(Path.of(seedPath))).getAsJsonObject();
        clients = seed.getAsJsonObject("clients");
        for (String c : List.of("statuses", "priorities", "locations", "buildings", "areas", "crafts", "purposes")) {
            catalogs.put(c, objects(seed.getAsJsonArray(c)));
        }
        List<JsonObject> assignees = new ArrayList<>(), requesters = new ArrayList<>();
        for (JsonObject u : objects(seed.getAsJsonArray("users"))) {
            users.put(u.get("loginName").getAsString(), u);
            JsonObject a = new JsonObject(), r = new JsonObject();
            a.add("roleId", u.get("roleId"));
            a.addProperty("userName", login(u));
            names(u, a);
            r.addProperty("id", requesters.size() + 1);
            r.addProperty("emailAddress", str(u, "email"));
            names(u, r);
            r.addProperty("phoneNumber", str(u, "phone"));
            r.addProperty("userName", login(u));
            assignees.add(a);
            requesters.add(r);
        }
        catalogs.put("assignees", assignees);
        catalogs.put("requesters", requesters);
        List<JsonObject> equipment = objects(seed.getAsJsonArray("equipment"));
        for (JsonObject e : equipment) {
            e.addProperty("areaName", str(find("areas", e.get("areaId").getAsLong()), "name"));
            // Equipment may stand in no building (buildingId 0)
            e.addProperty("buildingName", e.get("buildingId").getAsLong() == 0 ? "" : str(find("buildings", e.get("buildingId").getAsLong()), "name"));
            e.addProperty("locationName", str(find("locations", e.get("locationId").getAsLong()), "name"));
        }
        catalogs.put("equipment", equipment);
        byte[] jpeg = sampleJpeg();
        for (JsonObject s : objects(seed.getAsJsonArray("workOrders"))) {
            long id = s.get("id").getAsLong();
            JsonObject w = new JsonObject();
            w.addProperty("id", id);
            w.addProperty("status", s.get("status").getAsLong());
            w.addProperty("description", str(s, "description"));
            w.addProperty("actionTaken", str(s, "actionTaken"));
            w.addProperty("actualHours", s.has("actualHours") ? s.get("actualHours").getAsDouble() : 0d);
            String date = TS.format(LocalDateTime.now().minusDays(s.get("daysAgo").getAsLong()).minusMinutes(id % 60));
            w.addProperty("requestedDateTime", date);
            w.addProperty("createdDateTime", date);
            w.addProperty("pmTitle", str(s, "pmTitle"));
            w.add("location", ref("locations", s, "location"));
            w.add("building", ref("buildings", s, "building"));
            JsonObject area = ref("areas", s, "area");
            area.addProperty("number", str(s, "areaNumber"));
            w.add("area", area);
            w.add("assignedTo", s.get("assignedTo").isJsonNull() ? unassigned() : byLogin(assignees, "userName", s.get("assignedTo").getAsString()));
            w.add("equipment", s.has("equipment") ? find("equipment", s.get("equipment").getAsLong()).deepCopy() : emptyNested("equipment"));
            w.add("craft", ref("crafts", s, "craft"));
            w.add("priority", ref("priorities", s, "priority"));
            w.add("purpose", ref("purposes", s, "purpose"));
            w.add("requester", byLogin(requesters, "userName", s.get("requester").getAsString()));
            orders.put(id, w);
            tasks.put(id, s.has("tasks") ? objects(s.getAsJsonArray("tasks")) : new ArrayList<>());
            labor.put(id, new ArrayList<>());
            attachments.put(id, new ArrayList<>());
            if (s.has("attachments")) {
                for (JsonElement f : s.getAsJsonArray("attachments")) addAttachment(id, f.getAsString(), "image/jpeg", jpeg, "Ada Admin");
            }
            nextId = Math.max(nextId, id + 1);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    // ---- Java API for tests --------------------------------------------------------------

    public int port() { return http.getAddress().getPort(); }
    public String apiUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public String tokenServiceUrl() { return "http://127.0.0.1:" + port() + SOAP_PATH; }
    public void stop() { http.stop(0); }
    public synchronized JsonObject workOrder(long id) { return orders.containsKey(id) ? orders.get(id).deepCopy() : null; }
    public synchronized List<JsonObject> laborTransactions(long workOrderId) { return copies(labor.get(workOrderId)); }
    public synchronized List<JsonObject> attachments(long workOrderId) { return copies(attachments.get(workOrderId)); }
    public synchronized List<JsonObject> pmTasks(long workOrderId) { return copies(tasks.get(workOrderId)); }

    /** Makes every access token of this user expired now (refresh tokens stay valid). */
    public synchronized void expireTokens(String loginName) {
        long past = System.currentTimeMillis() - 1;
        accessOwner.forEach((token, owner) -> { if (owner.equals(loginName)) accessExpiry.put(token, past); });
    }

    /** Holds the next request with this method and path until the returned latch is counted down (10 s at most). */
    public CountDownLatch hold(String method, String path) {
        CountDownLatch release = new CountDownLatch(1);
        held.put(method + " " + path, release);
        return release;
    }

    // ---- HTTP dispatch -----------------------------------------------------------------------

    /** A held request waits on a thread of its own, so the others are answered meanwhile. */
    private void handle(HttpExchange ex) throws IOException {
        CountDownLatch release = held.remove(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        if (release == null) answer(ex);
        else new Thread(() -> {
            try {
                release.await(10, TimeUnit.SECONDS);
                answer(ex);
            } catch (IOException | InterruptedException e) {
                ex.close();
            }
        }).start();
    }

    private synchronized void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals(SOAP_PATH)) soap(ex);
            else if (path.startsWith("/cauth/")) sso(ex, path);
            else rest(ex, path.substring(1).split("/"));
        } catch (Fail f) {
            boolean plain = path.contains("/attachments") || !(path.startsWith("/workorders") || path.startsWith("/users"));
            if (plain) send(ex, f.code, "text/plain; charset=utf-8", f.getMessage().getBytes(UTF_8));
            else {
                JsonObject m = new JsonObject();
                for (String k : List.of("message", "Message", "errorMessage", "error_message")) m.addProperty(k, f.getMessage());
                json(ex, f.code, m);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void rest(HttpExchange ex, String[] p) throws IOException {
        String me = authorize(ex);
        String m = ex.getRequestMethod();
        Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
        if (p.length == 2 && p[0].equals("users") && p[1].equals("me") && m.equals("GET")) json(ex, 200, userMe(users.get(me)));
        else if (p[0].equals("workorders")) workOrders(ex, m, p, q, me);
        else if (p.length == 1 && CATALOGS.contains(p[0]) && m.equals("GET")) {
            long loc = longParam(q, "locationId"), bld = longParam(q, "buildingId");
            List<JsonObject> all = catalogs.get(p[0]).stream()
                    .filter(e -> !p[0].equals("equipment") || ((loc == 0 || e.get("locationId").getAsLong() == loc) && (bld == 0 || e.get("buildingId").getAsLong() == bld)))
                    .toList();
            json(ex, 200, page(all, q));
        } else if (p.length == 3 && p[0].equals("locations") && p[2].equals("buildings") && m.equals("GET")) {
            long loc = id(p[1]);
            json(ex, 200, page(catalogs.get("buildings").stream().filter(b -> b.get("locationId").getAsLong() == loc).toList(), q));
        } else throw new Fail(404, "Not found");
    }

    private void workOrders(HttpExchange ex, String m, String[] p, Map<String, List<String>> q, String me) throws IOException {
        int n = p.length;
        if (n == 1 && m.equals("GET")) { json(ex, 200, page(filter(q, me), q)); return; }
        if (n == 1 && m.equals("POST")) { json(ex, 200, create(body(ex), me)); return; }
        if (n == 1) throw new Fail(404, "Not found");
        long id = id(p[1]);
        JsonObject w = orders.get(id);
        if (w == null) throw new Fail(404, "Work order " + p[1] + " not found");
        String sub = n > 2 ? p[2] : "";
        if (n == 2 && m.equals("GET")) json(ex, 200, w);
        else if (n == 2 && m.equals("PUT")) json(ex, 200, update(w, body(ex)));
        else if (n == 3 && sub.equals("status") && m.equals("PUT")) {
            JsonElement s = body(ex).get("newStatusId");
            w.addProperty("status", status(s, false));
            JsonObject r = new JsonObject();
            r.addProperty("workOrderId", id);
            r.add("newStatusId", w.get("status"));
            json(ex, 200, r);
        } else if (n == 4 && sub.equals("transactions") && p[3].equals("labor") && m.equals("PUT")) json(ex, 200, addLabor(w, body(ex)));
        else if (n == 3 && sub.equals("tasks") && m.equals("GET")) json(ex, 200, page(tasks.get(id), Map.of()));
        else if (n == 4 && sub.equals("tasks") && m.equals("PUT")) json(ex, 200, updateTask(find(tasks.get(id), p[3], "PM task"), body(ex)));
        else if (n == 3 && sub.equals("attachments") && m.equals("GET")) json(ex, 200, page(attachments.get(id), Map.of()));
        else if (n == 3 && sub.equals("attachments") && m.equals("POST")) json(ex, 200, upload(ex, id, me));
        else if (n == 4 && sub.equals("attachments") && m.equals("DELETE")) {
            JsonObject a = find(attachments.get(id), p[3], "Attachment");
            attachments.get(id).remove(a);
            files.remove(a.get("id").getAsLong());
            json(ex, 200, a);
        } else if (n == 5 && sub.equals("attachments") && m.equals("GET") && (p[4].equals("preview") || p[4].equals("download"))) {
            JsonObject a = find(attachments.get(id), p[3], "Attachment");
            String mime = str(a, "mime");
            if (p[4].equals("preview") && !mime.toLowerCase().contains("image")) throw new Fail(404, "No preview for " + str(a, "filename"));
            if (p[4].equals("download")) ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + str(a, "filename") + "\"");
            send(ex, 200, mime, files.get(a.get("id").getAsLong()));
        } else throw new Fail(404, "Not found");
    }

    // ---- Work orders -------------------------------------------------------------------------

    private List<JsonObject> filter(Map<String, List<String>> q, String me) {
        Set<Long> statuses = new HashSet<>();
        for (String s : q.getOrDefault("status", List.of())) statuses.add(number(s, "status"));
        String assignedTo = first(q, "assignedTo");
        boolean unassigned = "true".equalsIgnoreCase(first(q, "isunassigned"));
        boolean team = "true".equalsIgnoreCase(first(q, "includedirectreport"));
        Set<String> reports = new HashSet<>();
        users.forEach((login, u) -> { if (me.equals(str(u, "supervisor"))) reports.add(login); });
        return orders.values().stream()
                .filter(w -> statuses.isEmpty() || statuses.contains(w.get("status").getAsLong()))
                .filter(w -> assignedTo == null || assignedTo.equals(str(obj(w, "assignedTo"), "userName")))
                .filter(w -> !unassigned || isUnassigned(w))
                .filter(w -> !team || (!isUnassigned(w) && reports.contains(str(obj(w, "assignedTo"), "userName"))))
                .sorted(Comparator.comparing((JsonObject w) -> str(w, "requestedDateTime")).reversed().thenComparing(w -> w.get("id").getAsLong()))
                .map(StubServer::row)
                .toList();
    }

    /** The list-row projection of a stored work order. */
    static JsonObject row(JsonObject w) {
        JsonObject r = new JsonObject(), e = obj(w, "equipment");
        r.add("id", w.get("id"));
        r.add("statusId", w.get("status"));
        r.addProperty("priority", str(obj(w, "priority"), "name"));
        r.addProperty("locationName", str(obj(w, "location"), "name"));
        r.addProperty("buildingName", str(obj(w, "building"), "name"));
        r.addProperty("areaName", str(obj(w, "area"), "name"));
        r.addProperty("areaNumber", str(obj(w, "area"), "number"));
        String item = str(e, "itemNumber"), name = str(e, "name");
        r.addProperty("equipmentName", item.isEmpty() || name.isEmpty() ? (item.isEmpty() ? name : item + " - ") : item + " - " + name);
        r.add("assignedTo", w.get("assignedTo").deepCopy());
        for (String k : List.of("description", "requestedDateTime", "createdDateTime", "pmTitle")) r.addProperty(k, str(w, k));
        return r;
    }

    static boolean isUnassigned(JsonObject w) {
        JsonObject a = obj(w, "assignedTo");
        return str(a, "userName").isEmpty() && str(a, "firstName").isEmpty() && str(a, "lastName").isEmpty() && str(a, "fullName").isEmpty();
    }

    private JsonObject create(JsonObject b, String me) {
        validate(b);
        JsonObject w = b.deepCopy();
        long id = nextId++;
        w.addProperty("id", id);
        w.addProperty("status", b.has("status") && !b.get("status").isJsonNull() ? status(b.get("status"), true) : 1);
        w.addProperty("actualHours", 0d);
        w.addProperty("createdDateTime", now());
        if (str(w, "requestedDateTime").isEmpty()) w.addProperty("requestedDateTime", now());
        for (String k : List.of("description", "actionTaken", "pmTitle")) w.addProperty(k, str(w, k));
        for (String k : NESTED) if (!w.has(k)) w.add(k, emptyNested(k));
        orders.put(id, w);
        tasks.put(id, new ArrayList<>());
        labor.put(id, new ArrayList<>());
        attachments.put(id, new ArrayList<>());
        return w;
    }

    private JsonObject update(JsonObject w, JsonObject b) {
        validate(b);
        if (b.has("status") && !b.get("status").isJsonNull()) w.addProperty("status", status(b.get("status"), false));
        for (String k : List.of("description", "actionTaken", "requestedDateTime")) if (b.has(k) && !b.get(k).isJsonNull()) w.add(k, b.get(k));
        for (String k : NESTED) if (b.has(k)) w.add(k, b.get(k).deepCopy());
        return w;
    }

    /** Rejects a body whose known keys have the wrong JSON types. */
    private static void validate(JsonObject b) {
        for (String k : NESTED) if (b.has(k) && !b.get(k).isJsonObject() && !b.get(k).isJsonNull()) throw new Fail(400, "'" + k + "' must be an object or null");
        for (String k : List.of("description", "actionTaken", "requestedDateTime")) {
            JsonElement v = b.get(k);
            if (v != null && !v.isJsonNull() && !(v.isJsonPrimitive() && v.getAsJsonPrimitive().isString())) throw new Fail(400, "'" + k + "' must be a string");
        }
    }

    private static long status(JsonElement s, boolean zeroMeansNew) {
        if (s == null || !s.isJsonPrimitive() || !s.getAsJsonPrimitive().isNumber()) throw new Fail(400, "Status id must be a number");
        long v = s.getAsLong();
        if (v == 0 && zeroMeansNew) return 1;
        if (v < 1 || v > 15) throw new Fail(400, "Unknown status id " + v);
        return v;
    }

    private JsonObject addLabor(JsonObject w, JsonObject b) {
        JsonElement h = b.get("actualHours"), d = b.get("transactionDate"), wo = b.get("workOrderId");
        if (h == null || !h.isJsonPrimitive() || !h.getAsJsonPrimitive().isNumber() || h.getAsDouble() <= 0 || h.getAsDouble() >= 24) {
            throw new Fail(400, "actualHours must be a number of hours between 0 and 24");
        }
        if (wo != null && !wo.isJsonNull() && (!wo.isJsonPrimitive() || !wo.getAsJsonPrimitive().isNumber() || wo.getAsLong() != w.get("id").getAsLong())) {
            throw new Fail(400, "workOrderId does not match the work order");
        }
        JsonObject t = new JsonObject();
        t.addProperty("actualHours", h.getAsDouble());
        t.addProperty("transactionDate", d != null && d.isJsonPrimitive() ? d.getAsString() : now());
        t.add("workOrderId", w.get("id"));
        labor.get(w.get("id").getAsLong()).add(t);
        w.addProperty("actualHours", Math.round((w.get("actualHours").getAsDouble() + h.getAsDouble()) * 100) / 100.0);
        return t;
    }

    private static JsonObject updateTask(JsonObject t, JsonObject b) {
        JsonElement c = b.get("completed"), note = b.get("comments");
        if (c == null || !c.isJsonPrimitive() || !c.getAsJsonPrimitive().isBoolean()) throw new Fail(400, "'completed' must be true or false");
        if (note != null && !note.isJsonNull() && !(note.isJsonPrimitive() && note.getAsJsonPrimitive().isString())) throw new Fail(400, "'comments' must be a string");
        t.add("completed", c);
        if (note != null && !note.isJsonNull()) t.add("comments", note);
        return t;
    }

    // ---- Attachments -------------------------------------------------------------------------

    private JsonObject upload(HttpExchange ex, long workOrderId, String me) throws IOException {
        Matcher bm = Pattern.compile("boundary=\"?([^\";,\\s]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!bm.find()) throw new Fail(400, "Expected a multipart/form-data upload");
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1); // one char per byte
        for (String part : body.split(Pattern.quote("--" + bm.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!fm.find()) continue;
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = new String(fm.group(1).getBytes(ISO_8859_1), UTF_8).replaceAll(".*[/\\\\]", "").replace(":", "_");
            if (name.isEmpty() || name.equals(".") || name.equals("..")) name = "attachment.jpg";
            Matcher tm = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
            byte[] bytes = data.getBytes(ISO_8859_1);
            List<JsonObject> list = attachments.get(workOrderId);
            long total = list.stream().mapToLong(a -> a.get("size").getAsLong()).sum() + bytes.length;
            if (bytes.length == 0) throw new Fail(400, "Attachment could not be saved: the file is empty");
            if (list.size() >= 8) throw new Fail(400, "Attachment could not be saved: at most 8 attachments per work order");
            if (total > 3_000_000) throw new Fail(400, "Attachment could not be saved: attachments exceed 3000 KB");
            return addAttachment(workOrderId, name, tm.find() ? tm.group(1).trim() : "image/jpeg", bytes, fullName(users.get(me)));
        }
        throw new Fail(400, "Attachment could not be saved: no file part");
    }

    private JsonObject addAttachment(long workOrderId, String filename, String mime, byte[] bytes, String by) {
        JsonObject a = new JsonObject();
        a.addProperty("id", nextAttachmentId++);
        a.addProperty("workOrderId", workOrderId);
        a.addProperty("filename", filename);
        a.addProperty("mime", mime);
        a.addProperty("size", bytes.length);
        a.addProperty("createdDateTime", now());
        a.addProperty("createdByUserFullName", by);
        a.addProperty("description", "");
        attachments.get(workOrderId).add(a);
        files.put(a.get("id").getAsLong(), bytes);
        return a;
    }

    static byte[] sampleJpeg() throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, new Color(x * 4, y * 5, 160).getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---- Tokens, users, SOAP, SSO ---------------------------------------------------------------

    private String authorize(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        String token = h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : "";
        Long expiry = accessExpiry.get(token);
        if (expiry == null || expiry <= System.currentTimeMillis()) throw new Fail(401, "Missing, unknown or expired access token");
        return accessOwner.get(token);
    }

    private String[] issueTokens(String login, String refresh) {
        String access = "at-" + randomToken();
        accessOwner.put(access, login);
        accessExpiry.put(access, System.currentTimeMillis() + EXPIRES_IN * 1000);
        if (refresh == null) refreshOwner.put(refresh = "rt-" + randomToken(), login);
        return new String[] {access, refresh};
    }

    static String randomToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private JsonObject userMe(JsonObject u) {
        JsonObject r = new JsonObject();
        r.addProperty("userId", login(u));
        names(u, r);
        r.addProperty("emailAddress", str(u, "email"));
        r.addProperty("phoneNumber", str(u, "phone"));
        r.add("roleId", u.get("roleId"));
        JsonObject boss = users.get(str(u, "supervisor"));
        if (boss != null) {
            JsonObject s = new JsonObject();
            names(boss, s);
            s.addProperty("emailAddress", str(boss, "email"));
            s.addProperty("phoneNumber", str(boss, "phone"));
            r.add("supervisor", s);
        }
        return r;
    }

    private JsonObject userByNameOrEmail(String key) {
        if (users.containsKey(key)) return users.get(key);
        return users.values().stream().filter(u -> str(u, "email").equalsIgnoreCase(key)).findFirst().orElse(null);
    }

    private void soap(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) throw new Fail(405, "POST a SOAP envelope");
        Element op;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element body = child(f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement(), "Body");
            op = child(body, null);
        } catch (Exception e) {
            throw new Fail(400, "Malformed SOAP request");
        }
        if (op == null) throw new Fail(400, "Malformed SOAP request");
        Map<String, String> in = new HashMap<>();
        for (Node c = op.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) in.put(c.getLocalName(), c.getTextContent());
        String name = op.getLocalName();
        Map<String, String> out = new LinkedHashMap<>();
        JsonElement secrets = clients.get(String.valueOf(in.get("ClientID")));
        if (secrets == null || !secrets.getAsJsonArray().contains(new JsonPrimitive(String.valueOf(in.get("ClientSecret"))))) {
            error(out, "ClientCredentialInvalid", "The client credentials are not valid.");
        } else if (name.equals("GenerateAccessTokenV2")) {
            JsonObject u = users.get(String.valueOf(in.get("LoginName")));
            if (u == null || !str(u, "password").equals(in.get("Password"))) error(out, "ClientCredentialInvalid", "The login name or password is incorrect.");
            else if (u.has("subscribed") && !u.get("subscribed").getAsBoolean()) error(out, "AppNoSubscription", "This account has no subscription to the app.");
            else tokens(out, issueTokens(login(u), null));
        } else if (name.equals("AuthorizeRefreshTokenV2")) {
            String login = refreshOwner.get(String.valueOf(in.get("RefreshToken")));
            if (login == null) error(out, "RefreshTokenInvalid", "The refresh token is not valid.");
            else tokens(out, issueTokens(login, in.get("RefreshToken")));
        } else if (name.equals("GetLoginNameByEmail")) {
            JsonObject u = users.values().stream().filter(x -> str(x, "email").equalsIgnoreCase(String.valueOf(in.get("Email")))).findFirst().orElse(null);
            if (u == null) error(out, "UserNotFound", "No user has this e-mail address.");
            else { out.put("MessageCode", "Success"); out.put("MessageDescription", "Success"); out.put("LoginName", login(u)); }
        } else if (name.equals("GetCAuthEndpoint")) {
            JsonObject u = userByNameOrEmail(String.valueOf(in.get("LoginName")));
            if (u == null) error(out, "UserNotFound", "No user has this e-mail address.");
            else if (!u.has("sso") || !u.get("sso").getAsBoolean()) error(out, "SSONotActivated", "Single sign-on is not activated for this account.");
            else {
                String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + port());
                out.put("MessageCode", "Success");
                out.put("MessageDescription", "Success");
                out.put("RedirectUrl", "http://" + host + "/cauth/login?email=" + URLEncoder.encode(str(u, "email"), UTF_8));
            }
        } else error(out, "UnknownOperation", "Unknown operation " + name);
        StringBuilder x = new StringBuilder("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><")
                .append(name).append("Response xmlns=\"ISecurityV2/2011\"><").append(name).append("Result>");
        out.forEach((k, v) -> x.append('<').append(k).append('>').append(xml(v)).append("</").append(k).append('>'));
        x.append("</").append(name).append("Result></").append(name).append("Response></s:Body></s:Envelope>");
        send(ex, 200, "text/xml; charset=utf-8", x.toString().getBytes(UTF_8));
    }

    private static void error(Map<String, String> out, String code, String description) {
        out.put("MessageCode", code);
        out.put("MessageDescription", description);
    }

    private static void tokens(Map<String, String> out, String[] t) {
        out.put("MessageCode", "Success");
        out.put("MessageDescription", "Success");
        out.put("AccessToken", t[0]);
        out.put("RefreshToken", t[1]);
        out.put("ExpiresIn", String.valueOf(EXPIRES_IN));
    }

    /** The SSO sign-in page: GET shows a form, POST checks it and redirects to /cauth/done with tokens or an error. */
    private void sso(HttpExchange ex, String path) throws IOException {
        Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
        if (path.equals("/cauth/login") && ex.getRequestMethod().equals("GET")) {
            html(ex, "<h1>Sign in</h1><form method=\"post\" action=\"/cauth/login\">"
                    + "<p>E-mail <input name=\"email\" value=\"" + xml(Objects.toString(first(q, "email"), "")) + "\"></p>"
                    + "<p>Password <input name=\"password\" type=\"password\"></p><p><button type=\"submit\">Sign in</button></p></form>");
        } else if (path.equals("/cauth/login") && ex.getRequestMethod().equals("POST")) {
            Map<String, List<String>> form = query(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            JsonObject u = userByNameOrEmail(Objects.toString(first(form, "email"), ""));
            String target;
            if (u == null || !u.has("sso") || !u.get("sso").getAsBoolean() || !str(u, "password").equals(first(form, "password"))) {
                target = "/cauth/done?error_message=" + URLEncoder.encode("Invalid credentials", UTF_8);
            } else {
                String[] t = issueTokens(login(u), null);
                target = "/cauth/done?access_token=" + t[0] + "&refresh_token=" + t[1] + "&expiration=" + EXPIRES_IN;
            }
            ex.getResponseHeaders().add("Location", target);
            send(ex, 303, "text/plain", new byte[0]);
        } else if (path.equals("/cauth/done")) {
            String err = first(q, "error_message");
            html(ex, err == null ? "<p>Signed in.</p>" : "<p>Sign-in failed: " + xml(err) + "</p>");
        } else throw new Fail(404, "Not found");
    }

    // ---- Small helpers -----------------------------------------------------------------------

    static JsonObject page(List<JsonObject> all, Map<String, List<String>> q) {
        int start = (int) Math.max(1, longParam(q, "startIndex"));
        int size = (int) longParam(q, "pageSize");
        if (size < 1) size = 250;
        JsonArray results = new JsonArray();
        for (int i = start - 1; i < all.size() && results.size() < size; i++) results.add(all.get(i).deepCopy());
        JsonObject env = new JsonObject(), filter = new JsonObject(), meta = new JsonObject();
        filter.addProperty("startIndex", start);
        filter.addProperty("pageSize", size);
        filter.addProperty("endIndex", (int) Math.min(Integer.MAX_VALUE, start - 1L + size));
        meta.addProperty("totalRecords", all.size());
        meta.addProperty("actualEndIndex", start - 1 + results.size());
        env.add("filter", filter);
        env.add("results", results);
        env.add("resultsMetaData", meta);
        return env;
    }

    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8);
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return q;
    }

    static String first(Map<String, List<String>> q, String k) { return q.containsKey(k) ? q.get(k).get(0) : null; }

    static long longParam(Map<String, List<String>> q, String k) { return q.containsKey(k) ? number(first(q, k), k) : 0; }

    static long number(String s, String what) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { throw new Fail(400, "'" + what + "' must be a number"); }
    }

    static long id(String s) {
        try { return Long.parseLong(s); } catch (NumberFormatException e) { throw new Fail(404, "Not found: " + s); }
    }

    static JsonObject body(HttpExchange ex) throws IOException {
        try {
            JsonElement e = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) { }
        throw new Fail(400, "The body must be a JSON object");
    }

    static JsonObject find(List<JsonObject> list, String id, String what) {
        long v = id(id);
        return list.stream().filter(o -> o.get("id").getAsLong() == v).findFirst().orElseThrow(() -> new Fail(404, what + " " + id + " not found"));
    }

    private JsonObject find(String catalog, long id) {
        return catalogs.get(catalog).stream().filter(o -> o.get("id").getAsLong() == id).findFirst()
                .orElseThrow(() -> new IllegalStateException("seed: no " + catalog + " with id " + id));
    }

    /** {id, name} of a seeded catalog item, or an empty object when the seed gives no id. */
    private JsonObject ref(String catalog, JsonObject seed, String key) {
        if (!seed.has(key)) return emptyNested(key);
        JsonObject item = find(catalog, seed.get(key).getAsLong()), r = new JsonObject();
        r.add("id", item.get("id"));
        r.add("name", item.get("name"));
        return r;
    }

    static JsonObject byLogin(List<JsonObject> list, String key, String login) {
        return list.stream().filter(o -> str(o, key).equals(login)).findFirst()
                .orElseThrow(() -> new IllegalStateException("seed: unknown user " + login)).deepCopy();
    }

    static JsonObject unassigned() {
        JsonObject a = new JsonObject();
        a.addProperty("roleId", 0);
        return a;
    }

    static JsonObject emptyNested(String key) {
        if (key.equals("assignedTo")) return unassigned();
        JsonObject o = new JsonObject();
        List<String> strings = switch (key) {
            case "requester" -> List.of("emailAddress", "firstName", "fullName", "lastName", "phoneNumber", "userName");
            case "equipment" -> List.of("name", "areaName", "buildingName", "itemNumber", "locationName");
            case "area" -> List.of("name", "number");
            default -> List.of("name");
        };
        o.addProperty("id", 0);
        for (String s : strings) o.addProperty(s, "");
        if (key.equals("equipment")) for (String s : List.of("areaId", "buildingId", "locationId")) o.addProperty(s, 0);
        return o;
    }

    static void names(JsonObject user, JsonObject into) {
        into.addProperty("firstName", str(user, "firstName"));
        into.addProperty("lastName", str(user, "lastName"));
        into.addProperty("fullName", fullName(user));
    }

    static String fullName(JsonObject u) { return (str(u, "firstName") + " " + str(u, "lastName")).trim(); }

    static String login(JsonObject u) { return str(u, "loginName"); }

    /** A string value, or "" when the object or key is missing, null or not a primitive. */
    static String str(JsonObject o, String k) {
        JsonElement v = o == null ? null : o.get(k);
        return v != null && v.isJsonPrimitive() ? v.getAsString() : "";
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement v = o.get(k);
        return v != null && v.isJsonObject() ? v.getAsJsonObject() : null;
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsJsonObject());
        return list;
    }

    static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        if (list != null) for (JsonObject o : list) out.add(o.deepCopy());
        return out;
    }

    static Element child(Element parent, String localName) {
        for (Node c = parent == null ? null : parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && (localName == null || localName.equals(c.getLocalName()))) return (Element) c;
        }
        return null;
    }

    static String now() { return TS.format(LocalDateTime.now()); }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        ex.getResponseHeaders().add("Cache-Control", "no-store");
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF_8));
    }

    static void html(HttpExchange ex, String content) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", ("<!doctype html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Stand-in sign-in</title></head><body>" + content + "</body></html>").getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
