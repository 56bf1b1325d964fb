// Part of the local stand-in for the member-portal backend API (R.string.host): list filtering,
// sorting and HAL paging as the app's list screens request them.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Lists answer {"_embedded":{name:[...]},"page":p,"page_count":n,"page_size":s,"total_items":t}.
 * The query's page (from 1) and page_size pick the page; query (or search) matches text in the
 * given fields; sorts[field]=asc|desc orders; filters[field]=value and plain field=value keep
 * equal records for the fields a handler allows.
 */
final class Hal {

    static final int PAGE_SIZE = 25;

    private Hal() {
    }

    /** Keeps records whose field equals the request's value, for each allowed field it sends. */
    static List<JsonObject> filter(List<JsonObject> items, ApiRequest r, String... fields) {
        List<JsonObject> out = new ArrayList<>(items);
        JsonObject filters = r.get("filters") != null && r.get("filters").isJsonObject()
                ? r.get("filters").getAsJsonObject() : new JsonObject();
        for (String f : fields) {
            JsonElement sent = filters.has(f) ? filters.get(f) : r.get(f);
            if (sent == null || sent.isJsonNull()) continue;
            List<String> values = new ArrayList<>();
            if (sent.isJsonArray()) {
                for (JsonElement e : sent.getAsJsonArray()) values.add(J.text(e));
            } else if (sent.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : sent.getAsJsonObject().entrySet()) values.add(J.text(e.getValue()));
            } else {
                values.add(J.text(sent));
            }
            out.removeIf(o -> !values.contains(J.str(o, f)));
        }
        return out;
    }

    /** Keeps records where any of the fields contains the query or search text, ignoring case. */
    static List<JsonObject> search(List<JsonObject> items, ApiRequest r, String... fields) {
        String q = r.str("query");
        if (q == null) q = r.str("search");
        if (q == null || q.trim().isEmpty()) return items;
        String[] words = q.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            StringBuilder hay = new StringBuilder();
            for (String f : fields) hay.append(' ').append(J.nz(J.str(o, f)).toLowerCase(Locale.ROOT));
            boolean all = true;
            for (String w : words) {
                if (hay.indexOf(w) < 0) {
                    all = false;
                    break;
                }
            }
            if (all) out.add(o);
        }
        return out;
    }

    /** Orders by sorts[field]=asc|desc when sent, otherwise by the default field and direction. */
    static List<JsonObject> sort(List<JsonObject> items, ApiRequest r, String defField, boolean defDesc) {
        List<JsonObject> out = new ArrayList<>(items);
        JsonElement sorts = r.get("sorts");
        List<String[]> orders = new ArrayList<>();
        if (sorts != null && sorts.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : sorts.getAsJsonObject().entrySet()) {
                orders.add(new String[]{e.getKey(), J.text(e.getValue())});
            }
        }
        if (orders.isEmpty() && defField != null) orders.add(new String[]{defField, defDesc ? "desc" : "asc"});
        Comparator<JsonObject> cmp = null;
        for (String[] o : orders) {
            String field = o[0];
            boolean desc = "desc".equalsIgnoreCase(o[1]);
            Comparator<JsonObject> c = (a, b) -> compare(J.str(a, field), J.str(b, field));
            if (desc) c = c.reversed();
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        if (cmp != null) out.sort(cmp);
        return out;
    }

    /** Orders by one field without a request. */
    static List<JsonObject> sortStatic(List<JsonObject> items, String field, boolean desc) {
        List<JsonObject> out = new ArrayList<>(items);
        Comparator<JsonObject> c = (a, b) -> compare(J.str(a, field), J.str(b, field));
        out.sort(desc ? c.reversed() : c);
        return out;
    }

    static int compare(String a, String b) {
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    static JsonObject page(List<JsonObject> items, String embed, ApiRequest r, Function<JsonObject, JsonObject> view) {
        int size = Math.max(1, r.intv("page_size", r.intv("limit", PAGE_SIZE)));
        int total = items.size();
        int pageCount = Math.max(1, (total + size - 1) / size);
        int page = Math.max(1, r.intv("page", 1));
        JsonArray arr = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(total, page * size); i++) {
            arr.add(view == null ? items.get(i) : view.apply(items.get(i)));
        }
        return wrap(embed, arr, page, pageCount, size, total, r);
    }

    /** One page holding every record. */
    static JsonObject all(List<JsonObject> items, String embed, ApiRequest r, Function<JsonObject, JsonObject> view) {
        JsonArray arr = new JsonArray();
        for (JsonObject o : items) arr.add(view == null ? o : view.apply(o));
        return wrap(embed, arr, 1, 1, Math.max(1, items.size()), items.size(), r);
    }

    static JsonObject wrap(String embed, JsonArray arr, int page, int pageCount, int size, int total, ApiRequest r) {
        JsonObject o = new JsonObject();
        JsonObject links = new JsonObject();
        links.add("self", J.obj("href", r == null ? "" : r.path));
        o.add("_links", links);
        JsonObject emb = new JsonObject();
        emb.add(embed, arr);
        o.add("_embedded", emb);
        o.addProperty("page_count", pageCount);
        o.addProperty("page_size", size);
        o.addProperty("total_items", total);
        o.addProperty("page", page);
        return o;
    }
}
