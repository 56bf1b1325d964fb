// Part of the local stand-in for the member-portal backend API (R.string.host): the in-memory
// data, loaded from the seed file at start and changed by every write.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named collections of JSON records. Every record has a string "id", "insert_time" and
 * "update_time". Ids continue from the highest number found in the seed.
 */
class Store {

    final Map<String, List<JsonObject>> collections = new HashMap<>();
    final Map<String, Integer> nextIds = new HashMap<>();
    JsonObject settings = new JsonObject();

    static Store fromSeed(InputStream in) {
        Store s = new Store();
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        resolveDates(seed);
        if (seed.has("settings")) s.settings = seed.getAsJsonObject("settings");
        JsonObject cols = seed.getAsJsonObject("collections");
        for (Map.Entry<String, JsonElement> e : cols.entrySet()) {
            // the seed's own times stay as written; missing ones are set to now
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                s.insert(e.getKey(), item.getAsJsonObject().deepCopy());
            }
        }
        return s;
    }

    /**
     * Seed values written relative to the day the server starts: "@Y-1" (anywhere in a text) is
     * last year's number, and a text starting "@D+30" is the date 30 days from today, so
     * "@D-2 09:00:00" is a date and time two days ago.
     */
    static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(resolveDates(en.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolveDates(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            java.util.Calendar c = java.util.Calendar.getInstance();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^@D([+-]\\d+)?(.*)$").matcher(s);
            if (m.matches()) {
                c.add(java.util.Calendar.DATE, m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", "")));
                return new com.google.gson.JsonPrimitive(J.format(c.getTime(), J.DATE) + m.group(2));
            }
            if (s.contains("@Y")) {
                m = java.util.regex.Pattern.compile("@Y([+-]\\d+)?").matcher(s);
                StringBuffer b = new StringBuffer();
                while (m.find()) {
                    int n = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
                    m.appendReplacement(b, String.valueOf(c.get(java.util.Calendar.YEAR) + n));
                }
                m.appendTail(b);
                return new com.google.gson.JsonPrimitive(b.toString());
            }
        }
        return e;
    }

    List<JsonObject> all(String col) {
        return collections.computeIfAbsent(col, k -> new ArrayList<>());
    }

    JsonObject find(String col, String id) {
        if (id == null) return null;
        for (JsonObject o : all(col)) {
            if (id.equals(J.str(o, "id"))) return o;
        }
        return null;
    }

    JsonObject require(String col, String id, String what) {
        JsonObject o = find(col, id);
        if (o == null) throw ApiError.notFound(what + " not found.");
        return o;
    }

    List<JsonObject> where(String col, String key, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all(col)) {
            String v = J.str(o, key);
            if (value == null ? v == null : value.equals(v)) list.add(o);
        }
        return list;
    }

    JsonObject first(String col, String key, String value) {
        List<JsonObject> l = where(col, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    JsonObject insert(String col, JsonObject o) {
        List<JsonObject> list = all(col);
        int next = nextIds.getOrDefault(col, 1);
        String id = J.str(o, "id");
        if (id == null || id.isEmpty()) {
            id = String.valueOf(next);
            o.addProperty("id", id);
            next++;
        } else {
            try {
                next = Math.max(next, Integer.parseInt(id) + 1);
            } catch (NumberFormatException ignored) {
                // non-numeric seed ids keep the counter
            }
        }
        nextIds.put(col, next);
        String now = J.now();
        if (!J.has(o, "insert_time")) o.addProperty("insert_time", now);
        if (!J.has(o, "update_time")) o.addProperty("update_time", J.str(o, "insert_time"));
        list.add(o);
        return o;
    }

    void touch(JsonObject o) {
        o.addProperty("update_time", J.now());
    }

    boolean remove(String col, String id) {
        return all(col).removeIf(o -> id.equals(J.str(o, "id")));
    }

    String setting(String key, String def) {
        String v = J.str(settings, key);
        return v == null ? def : v;
    }

    JsonObject settingObj(String key) {
        return J.has(settings, key) ? settings.getAsJsonObject(key) : new JsonObject();
    }

    JsonArray settingArr(String key) {
        return J.has(settings, key) ? settings.getAsJsonArray(key) : new JsonArray();
    }
}
