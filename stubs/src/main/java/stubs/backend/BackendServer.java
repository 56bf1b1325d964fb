// Stands in for the member-portal backend API at R.string.host (a server that can't be had
// here): a small working HTTP server on 127.0.0.1 that answers the app's endpoints, its OAuth2
// token endpoint and its web pages from an in-memory store loaded from seed.json.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start(int)} (0 picks a free port) or from the command line with an optional
 * port. Every write changes the store, and later reads show it. Payments stay unpaid until a test
 * calls {@link #markPaid(String)}; registrations wait for {@link #approveRegistration(String)} or
 * {@link #rejectRegistration(String, int, String, String)}.
 */
public class BackendServer {

    /** A route's answer when it is not plain JSON. */
    static class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp html(String html) {
            return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Resp json(int status, JsonElement json) {
            return new Resp(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler {
        Object handle(ApiRequest r) throws Exception;
    }

    /** A stored file served back under /uploads/ or generated under /files/. */
    static class StoredFile {
        final String name;
        final String contentType;
        final byte[] data;

        StoredFile(String name, String contentType, byte[] data) {
            this.name = name;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final Store store;
    final Map<String, Handler> routes = new HashMap<>();
    final Map<String, StoredFile> uploads = new HashMap<>();
    /** Mail the server would have sent: each has to, subject and body. */
    final List<JsonObject> outbox = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    final Domain domain;
    private final AccountApi accounts;
    private final ServiceApi services;
    private final EventApi events;
    private final CommunityApi community;
    private final ThreadLocal<String> baseUrl = new ThreadLocal<>();
    private HttpServer server;
    private ExecutorService executor;

    BackendServer(Store store) {
        this.store = store;
        this.domain = new Domain(this);
        accounts = new AccountApi(this);
        services = new ServiceApi(this);
        events = new EventApi(this);
        community = new CommunityApi(this);
        accounts.register();
        services.register();
        events.register();
        community.register();
        new Pages(this).register();
    }

    // ------------------------------------------------------------------ lifecycle

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port());
    }

    public static BackendServer start(int port) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubs/backend/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the class path");
            BackendServer s = new BackendServer(Store.fromSeed(in));
            s.listen(port);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the app's R.string.host should hold to reach this server. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    // ------------------------------------------------------------------ test hooks

    /**
     * Marks a payment paid, as the gateway's callback would: id is a transaction id, request id or
     * payment reference number. Returns false when no unpaid payment matches.
     */
    public boolean markPaid(String id) {
        synchronized (store) {
            return domain.markPaid(id);
        }
    }

    /** Approves a submitted registration by its reference code or id. */
    public boolean approveRegistration(String referenceCode) {
        synchronized (store) {
            return domain.reviewRegistration(referenceCode, true, 0, null, null);
        }
    }

    /** Rejects a registration with the step (1 to 7) to reopen, a reason and notes. */
    public boolean rejectRegistration(String referenceCode, int step, String reason, String notes) {
        synchronized (store) {
            return domain.reviewRegistration(referenceCode, false, step, reason, notes);
        }
    }

    /** Confirms a quick sign-up's e-mail address, as its verification link does. */
    public boolean verifyEmail(String rollNumber) {
        synchronized (store) {
            return domain.verifyEmail(rollNumber);
        }
    }

    /**
     * The office's decision on something a member sent: collection is lifetime_member,
     * change_request, annual_dues_dispute, ibp_id or valid_identification (id = member id).
     */
    public boolean review(String collection, String id, boolean approve, String reason) {
        synchronized (store) {
            return domain.review(collection, id, approve, reason);
        }
    }

    /** Records a scan of a member's ticket at the event (programId may be null). */
    public void scanTicket(String userTicketId, String programId) {
        synchronized (store) {
            events.scan(userTicketId, programId);
        }
    }

    /** Ends every access token, as if each had expired; refresh tokens stay usable. */
    public void expireAccessTokens() {
        synchronized (store) {
            domain.expireAccessTokens();
        }
    }

    /** Copies of the mail sent so far (to, subject, body). */
    public List<String> outbox() {
        synchronized (store) {
            List<String> list = new ArrayList<>();
            for (JsonObject m : outbox) list.add(m.toString());
            return list;
        }
    }

    /** A copy of the records of one collection, as JSON text. */
    public String records(String collection) {
        synchronized (store) {
            JsonArray a = new JsonArray();
            for (JsonObject o : store.all(collection)) a.add(o.deepCopy());
            return a.toString();
        }
    }

    AccountApi accounts() {
        return accounts;
    }

    ServiceApi services() {
        return services;
    }

    EventApi events() {
        return events;
    }

    CommunityApi community() {
        return community;
    }

    // ------------------------------------------------------------------ routing

    void route(String key, Handler h) {
        routes.put(key, h);
    }

    private void exchange(HttpExchange ex) throws IOException {
        byte[] raw = readAll(ex.getRequestBody());
        String host = ex.getRequestHeaders().getFirst("Host");
        baseUrl.set("http://" + (host != null ? host : "127.0.0.1:" + port()));
        Resp resp;
        try {
            ApiRequest r = new ApiRequest(ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
                    ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), raw);
            synchronized (store) {
                resp = dispatch(r);
            }
        } catch (ApiError e) {
            resp = problem(e);
        } catch (Exception e) {
            e.printStackTrace();
            resp = problem(new ApiError(500, "Internal Server Error", new JsonPrimitive(String.valueOf(e))));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean noBody = "HEAD".equals(ex.getRequestMethod()) || resp.body.length == 0;
        ex.sendResponseHeaders(resp.status, noBody ? -1 : resp.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.body);
            }
        }
        ex.close();
    }

    private Resp dispatch(ApiRequest r) throws Exception {
        if (r.segments.isEmpty()) return Resp.html(Pages.page("RaltaFen", "<p>Member portal.</p>"));
        String first = r.segment(0);
        Handler h = r.segments.size() > 1 ? routes.get(first + "/" + r.segment(1)) : null;
        if (h == null) h = routes.get(first);
        if (h == null) throw ApiError.notFound("No route for " + r.path);

        authenticate(r);
        if (!Pages.isPage(r) && !Pages.isFile(r)) checkVersion(r);
        if (!isOpen(r) && r.user == null) {
            throw new ApiError(401, "Unauthorized", new JsonPrimitive(r.accessToken == null
                    ? "Access token is required." : "The access token provided is invalid or has expired."));
        }
        Object out = h.handle(r);
        if (out instanceof Resp) return (Resp) out;
        JsonElement json = out instanceof JsonElement ? (JsonElement) out : J.el(out);
        return Resp.json(200, absolute(json.deepCopy()));
    }

    /**
     * What the app calls before it holds a token: login, sign-up, registration and its status,
     * the pickers the registration steps load, the help link on the sign-in screens, the token
     * endpoint and the web pages and files.
     */
    private boolean isOpen(ApiRequest r) {
        String s0 = r.segment(0);
        switch (s0) {
            case "oauth":
            case "authentication":
            case "registration":
            case "status":
            case "law-school":
            case "field-specialization":
            case "file":
            case "uploads":
            case "files":
            case "images":
            case "qr":
                return r.method.equals("GET") || s0.equals("oauth") || s0.equals("authentication")
                        || s0.equals("registration");
            case "chapter":
            case "help":
                return r.method.equals("GET");
            case "user":
                // the quick sign-up posts JSON to /user with no token
                return r.method.equals("POST") && r.segments.size() == 1 && !r.multipart && r.user == null;
            default:
                return Pages.isPage(r);
        }
    }

    private void authenticate(ApiRequest r) {
        String auth = r.headers.getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            r.accessToken = auth.substring(7).trim();
            r.user = domain.userForAccessToken(r.accessToken);
        }
    }

    private void checkVersion(ApiRequest r) {
        String min = store.setting("min_android_version", null);
        String v = r.headers.getFirst("X-IBP-ANDROID-VERSION");
        if (min != null && v != null && compareVersions(v, min) < 0) {
            throw new ApiError(461, "Update Required", new JsonPrimitive(
                    "A newer version of the app is required. Please update to version " + min + " or later."));
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseIntSafe(x[i]) : 0;
            int q = i < y.length ? parseIntSafe(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parseIntSafe(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Resp problem(ApiError e) {
        return new Resp(e.status, "application/problem+json", e.toJson().toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ urls and files

    /** The scheme, host and port the current request came in on. */
    String base() {
        String b = baseUrl.get();
        return b != null ? b : url();
    }

    /** Stored paths such as /uploads/x.jpg become absolute URLs on the way out. */
    JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                JsonElement v = en.getValue();
                if (isLocalPath(v)) en.setValue(new JsonPrimitive(base() + v.getAsString()));
                else if (v.isJsonObject() || v.isJsonArray()) absolute(v);
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = a.get(i);
                if (isLocalPath(v)) a.set(i, new JsonPrimitive(base() + v.getAsString()));
                else absolute(v);
            }
        }
        return e;
    }

    private static boolean isLocalPath(JsonElement v) {
        if (v == null || !v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) return false;
        String s = v.getAsString();
        return s.startsWith("/uploads/") || s.startsWith("/files/") || s.startsWith("/images/")
                || s.startsWith("/qr?") || s.startsWith("/verify/") || s.startsWith("/help/page/")
                || s.startsWith("/payments/") || s.startsWith("/app/");
    }

    /** Keeps an uploaded file and returns its file record (id, url, filename, size, ...). */
    JsonObject saveUpload(ApiRequest.Upload u, String ownerId, String kind) {
        String ext = "";
        int dot = u.filename.lastIndexOf('.');
        if (dot >= 0) ext = u.filename.substring(dot).toLowerCase();
        String name = token(8) + ext;
        String type = u.contentType != null && !u.contentType.isEmpty() ? u.contentType : guessType(ext);
        uploads.put(name, new StoredFile(u.filename, type, u.data));
        JsonObject f = J.obj("user_id", ownerId, "type", kind, "filename", u.filename,
                "file_type", type, "size", String.valueOf(u.data.length),
                "url", "/uploads/" + name, "preview", type.startsWith("image/") ? "/uploads/" + name : null);
        return store.insert("file", f);
    }

    static String guessType(String ext) {
        switch (ext) {
            case ".jpg":
            case ".jpeg":
                return "image/jpeg";
            case ".png":
                return "image/png";
            case ".gif":
                return "image/gif";
            case ".pdf":
                return "application/pdf";
            default:
                return "application/octet-stream";
        }
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    void mail(String to, String subject, String body) {
        outbox.add(J.obj("to", to, "subject", subject, "body", body, "time", J.now()));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String b64decode(String s) {
        try {
            return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            try {
                return new String(Base64.getUrlDecoder().decode(s.trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e2) {
                return null;
            }
        }
    }

}
