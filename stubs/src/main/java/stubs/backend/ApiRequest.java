// Part of the local stand-in for the member-portal backend API (R.string.host): one incoming
// request with its query, body (JSON, form or multipart) and the signed-in user.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query parameters are read the way the app writes them: k[]=v gives a list and k[sub]=v a map,
 * nested as deep as the key goes. POST and PUT bodies are JSON, form-encoded or multipart; string
 * parts of a multipart body go through the same key rules, and file parts are kept in files.
 */
class ApiRequest {

    /** One uploaded file part. */
    static class Upload {
        final String field;
        final String filename;
        final String contentType;
        final byte[] data;

        Upload(String field, String filename, String contentType, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final String method;
    final String path;
    final List<String> segments = new ArrayList<>();
    final JsonObject query = new JsonObject();
    final JsonObject body = new JsonObject();
    final Map<String, Upload> files = new LinkedHashMap<>();
    final Headers headers;
    final String rawQuery;
    final boolean multipart;
    JsonObject user;
    String accessToken;

    ApiRequest(String method, String path, String rawQuery, Headers headers, byte[] rawBody) {
        this.method = method.toUpperCase();
        this.path = path;
        this.rawQuery = rawQuery;
        this.headers = headers;
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segments.add(decode(s));
        }
        parseUrlEncoded(rawQuery, query);

        String type = headers.getFirst("Content-Type");
        type = type == null ? "" : type;
        String boundary = boundaryOf(type, rawBody);
        multipart = boundary != null;
        if (rawBody != null && rawBody.length > 0) {
            if (boundary != null) {
                parseMultipart(rawBody, boundary);
            } else {
                String text = new String(rawBody, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    try {
                        JsonElement e = JsonParser.parseString(text);
                        if (e.isJsonObject()) {
                            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                                body.add(en.getKey(), en.getValue());
                            }
                        }
                    } catch (Exception ignored) {
                        // not JSON after all
                    }
                } else if (text.contains("=") && !text.startsWith("[") && !text.equals("null")) {
                    parseUrlEncoded(text, body);
                }
            }
        }
    }

    String segment(int i) {
        return i < segments.size() ? segments.get(i) : null;
    }

    /** A body value first, then a query value. */
    JsonElement get(String key) {
        if (body.has(key) && !body.get(key).isJsonNull()) return body.get(key);
        if (query.has(key) && !query.get(key).isJsonNull()) return query.get(key);
        return null;
    }

    boolean has(String key) {
        return get(key) != null;
    }

    String str(String key) {
        return J.text(get(key));
    }

    String str(String key, String def) {
        String s = str(key);
        return s == null ? def : s;
    }

    int intv(String key, int def) {
        return J.intv(params(), key, def);
    }

    boolean bool(String key) {
        return J.bool(params(), key);
    }

    /** Query and body merged, the body winning. */
    JsonObject params() {
        JsonObject all = new JsonObject();
        for (Map.Entry<String, JsonElement> e : query.entrySet()) all.add(e.getKey(), e.getValue());
        for (Map.Entry<String, JsonElement> e : body.entrySet()) all.add(e.getKey(), e.getValue());
        return all;
    }

    /** Files whose field is name or name[i], in field order. */
    List<Upload> filesNamed(String name) {
        List<Upload> list = new ArrayList<>();
        for (Map.Entry<String, Upload> e : files.entrySet()) {
            String k = e.getKey();
            if (k.equals(name) || k.startsWith(name + "[")) list.add(e.getValue());
        }
        list.sort((a, b) -> a.field.compareTo(b.field));
        return list;
    }

    String userId() {
        return user == null ? null : J.str(user, "id");
    }

    // ---------------------------------------------------------------- parsing

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void parseUrlEncoded(String text, JsonObject into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            putNested(into, k, new JsonPrimitive(v));
        }
    }

    /** Puts value under a bracketed key: a[b][]=v makes {"a":{"b":[v]}}. */
    static void putNested(JsonObject root, String key, JsonElement value) {
        List<String> parts = new ArrayList<>();
        int b = key.indexOf('[');
        if (b <= 0 || !key.endsWith("]")) {
            root.add(key, value);
            return;
        }
        parts.add(key.substring(0, b));
        String rest = key.substring(b);
        while (rest.startsWith("[")) {
            int close = rest.indexOf(']');
            if (close < 0) break;
            parts.add(rest.substring(1, close));
            rest = rest.substring(close + 1);
        }
        JsonElement container = root;
        for (int i = 0; i < parts.size(); i++) {
            String p = parts.get(i);
            boolean last = i == parts.size() - 1;
            String next = last ? null : parts.get(i + 1);
            if (container.isJsonObject()) {
                JsonObject o = container.getAsJsonObject();
                if (last) {
                    o.add(p, value);
                } else {
                    JsonElement child = o.get(p);
                    boolean wantArray = next.isEmpty();
                    if (child == null || (wantArray && !child.isJsonArray()) || (!wantArray && !child.isJsonObject())) {
                        child = wantArray ? new JsonArray() : new JsonObject();
                        o.add(p, child);
                    }
                    container = child;
                }
            } else {
                JsonArray a = container.getAsJsonArray();
                if (last) {
                    a.add(value);
                } else {
                    JsonElement child = next.isEmpty() ? new JsonArray() : new JsonObject();
                    a.add(child);
                    container = child;
                }
            }
        }
    }

    private static String boundaryOf(String contentType, byte[] raw) {
        // The boundary keeps its case: only the names around it are matched without case.
        int i = contentType.toLowerCase().indexOf("boundary=");
        if (contentType.toLowerCase().startsWith("multipart/") && i >= 0) {
            String bnd = contentType.substring(i + 9);
            int semi = bnd.indexOf(';');
            if (semi >= 0) bnd = bnd.substring(0, semi);
            return bnd.replace("\"", "").trim();
        }
        // The app's multipart requests may carry a form content type in their headers; the body
        // itself tells.
        if (raw != null && raw.length > 4 && raw[0] == '-' && raw[1] == '-') {
            int end = indexOf(raw, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (end < 0) end = indexOf(raw, "\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (end > 2) return new String(raw, 2, end - 2, StandardCharsets.ISO_8859_1).trim();
        }
        return null;
    }

    private void parseMultipart(byte[] raw, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            start = skipNewline(raw, start);
            int next = indexOf(raw, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && raw[end - 2] == '\r' && raw[end - 1] == '\n') end -= 2;
            else if (end >= 1 && raw[end - 1] == '\n') end -= 1;
            parsePart(raw, start, end);
            pos = next;
        }
    }

    private void parsePart(byte[] raw, int start, int end) {
        int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int bodyStart;
        if (headerEnd < 0 || headerEnd > end) {
            headerEnd = indexOf(raw, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) return;
            bodyStart = headerEnd + 2;
        } else {
            bodyStart = headerEnd + 4;
        }
        String head = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String filename = null;
        String ctype = null;
        for (String line : head.split("\r?\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition")) {
                name = attr(line, "name");
                filename = attr(line, "filename");
            } else if (lower.startsWith("content-type")) {
                ctype = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        if (name == null) return;
        byte[] data = new byte[Math.max(0, end - bodyStart)];
        System.arraycopy(raw, bodyStart, data, 0, data.length);
        if (filename != null) {
            files.put(name, new Upload(name, filename, ctype, data));
        } else {
            putNested(body, name, new JsonPrimitive(new String(data, StandardCharsets.UTF_8)));
        }
    }

    private static String attr(String line, String name) {
        String key = name + "=\"";
        int i = 0;
        while ((i = line.indexOf(key, i)) >= 0) {
            if (i == 0 || line.charAt(i - 1) == ' ' || line.charAt(i - 1) == ';') {
                int s = i + key.length();
                int e = line.indexOf('"', s);
                return e < 0 ? line.substring(s) : line.substring(s, e);
            }
            i += key.length();
        }
        return null;
    }

    private static int skipNewline(byte[] raw, int i) {
        if (i < raw.length && raw[i] == '\r') i++;
        if (i < raw.length && raw[i] == '\n') i++;
        return i;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
