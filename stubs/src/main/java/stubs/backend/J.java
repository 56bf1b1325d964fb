// Part of the local stand-in for the member-portal backend API (R.string.host): small JSON,
// date and hashing helpers shared by the handlers.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

final class J {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
    static final String DATE = "yyyy-MM-dd";

    private J() {
    }

    /** Builds an object from key, value pairs; values go through {@link #put}. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            put(o, (String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) a.add(el(v));
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return GSON.toJsonTree(v);
    }

    static void put(JsonObject o, String key, Object v) {
        o.add(key, el(v));
    }

    static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    /** The value as text: strings as they are, numbers and booleans printed, JSON as JSON. */
    static String str(JsonObject o, String key) {
        if (!has(o, key)) return null;
        return text(o.get(key));
    }

    static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) {
                double d = p.getAsDouble();
                if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                    return String.valueOf((long) d);
                }
            }
            return p.getAsString();
        }
        return e.toString();
    }

    static int intv(JsonObject o, String key, int def) {
        String s = str(o, key);
        if (s == null || s.trim().isEmpty()) return def;
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double num(JsonObject o, String key, double def) {
        String s = str(o, key);
        if (s == null || s.trim().isEmpty()) return def;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** true, 1, "1", "true", "yes" and "on" are true. */
    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) return false;
        s = s.trim().toLowerCase(Locale.ROOT);
        return s.equals("1") || s.equals("true") || s.equals("yes") || s.equals("on") || s.equals("1.0");
    }

    static JsonObject objOf(JsonObject o, String key) {
        if (!has(o, key)) return null;
        JsonElement e = o.get(key);
        if (e.isJsonObject()) return e.getAsJsonObject();
        JsonElement parsed = parseMaybe(text(e));
        return parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
    }

    static JsonArray arrOf(JsonObject o, String key) {
        if (!has(o, key)) return null;
        JsonElement e = o.get(key);
        if (e.isJsonArray()) return e.getAsJsonArray();
        if (e.isJsonObject()) {
            // k[0]=a&k[1]=b arrives as an object keyed by index.
            JsonArray a = new JsonArray();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) a.add(en.getValue());
            return a;
        }
        JsonElement parsed = parseMaybe(text(e));
        if (parsed != null && parsed.isJsonArray()) return parsed.getAsJsonArray();
        JsonArray single = new JsonArray();
        String s = text(e);
        if (s != null && !s.isEmpty()) {
            // "[a, b]" from a Java list's toString, or "a,b".
            String inner = s.startsWith("[") && s.endsWith("]") ? s.substring(1, s.length() - 1) : s;
            for (String part : inner.split(",")) {
                if (!part.trim().isEmpty()) single.add(part.trim());
            }
        }
        return single;
    }

    /** Parses text that looks like a JSON object or array; anything else gives null. */
    static JsonElement parseMaybe(String s) {
        if (s == null) return null;
        String t = s.trim();
        if (!(t.startsWith("{") && t.endsWith("}")) && !(t.startsWith("[") && t.endsWith("]"))) return null;
        try {
            return JsonParser.parseString(t);
        } catch (Exception e) {
            return null;
        }
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }

    static String now() {
        return format(new Date(), DATETIME);
    }

    static String today() {
        return format(new Date(), DATE);
    }

    static String format(Date d, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(d);
    }

    static String plusDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return format(c.getTime(), DATETIME);
    }

    static Date parseDate(String s) {
        if (s == null || s.isEmpty()) return null;
        for (String p : new String[]{DATETIME, DATE}) {
            try {
                return new SimpleDateFormat(p, Locale.US).parse(s);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean isMd5(String s) {
        return s != null && s.matches("[0-9a-fA-F]{32}");
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    static String htmlEscape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
