/*
 * Gives implementing classes province, city and barangay pick lists, built from a parsed JSON
 * tree. Implementers supply the raw stream through getFileJSON and hold the parsed array through
 * getJSONData and setJSONData. loadJSONFromAsset turns the stream into the "provinces" array. Each
 * lookup rebuilds its list from getJSONData. Cities are found by first resolving the province by
 * key, and barangays by first resolving the city, with each item's source JsonObject carried in
 * its "data" attribute. The overloads with a sort flag order results with ListItemValueSort.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

import android.os.Build;

import com.pelvalin.core.Components.ListItemValueSort;
import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface ProvinceSelect {

    JsonArray getJSONData();
    void setJSONData(JsonArray data);

    InputStream getFileJSON() throws IOException;

    /**
     * Reads the stream into a buffer sized by available(), decodes it as UTF-8 and parses it. On
     * an IOException it prints the stack trace and returns an empty array, so callers get empty
     * lists rather than an exception.
     */
    default JsonArray loadJSONFromAsset() {
        JsonArray data =  new JsonArray();
        try {
            InputStream is = this.getFileJSON();

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String json = new String(buffer, StandardCharsets.UTF_8);

            // Expects a top-level JSON object whose "provinces" key holds the array.
            data = new Gson().fromJson(json, JsonObject.class).getAsJsonArray("provinces");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return data;
    }

    // -------------------------------------------------- Methods ----------------------------------------------------

    // region provinces

    default List<ListItem> getProvinces() {
        List<ListItem> list = new ArrayList<>();
        for (int i = 0; i < getJSONData().size(); i++) {
            JsonObject d = getJSONData().get(i).getAsJsonObject();
            // Both arguments are the trimmed name, so the key that getProvinceByKey compares
            // through getId is the province name.
            ListItem item = ListItem.newInstance(String.valueOf(d.get("name").getAsString()).trim(), String.valueOf(d.get("name").getAsString()).trim());
            // Keeps the raw province object so that getCitiesByProvince can read its "city" array.
            item.setAttr("data", d);
            list.add(item);
        }
        return list;
    }

    default List<ListItem> getProvinces(boolean sort) {
        List<ListItem> list = getProvinces();
        if (sort) {
            // List.sort needs API level N or higher. Older devices fall back to Collections.sort
            // with the same comparator, so the order is the same either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                list.sort(new ListItemValueSort());
            else
                Collections.sort(list, new ListItemValueSort());
        }
        return list;
    }

    /**
     * Does a linear scan of a freshly built list and returns the first exact match. It returns
     * null for a null key or when no name matches, and case and surrounding spaces must match the
     * trimmed name.
     */
    default ListItem getProvinceByKey(String key) {
        List<ListItem> list = getProvinces();
        if (key != null) {
            for (int i = 0; i < list.size(); i++) {
                ListItem item = list.get(i);
                if (item.getId().equals(key)) {
                    return item;
                }
            }
        }
        return null;
    }

    // endregion

    // region cities

    default List<ListItem> getCitiesByProvince(String provinceKey) {
        // An unknown or null province key gives an empty list.
        ListItem province = getProvinceByKey(provinceKey);
        List<ListItem> list = new ArrayList<>();
        if (province != null) {
            JsonObject pd = (JsonObject) province.getAttr("data");
            JsonArray data = pd.getAsJsonArray("city");
            for (int i = 0; i < data.size(); i++) {
                JsonObject d = data.get(i).getAsJsonObject();
                ListItem item = ListItem.newInstance(String.valueOf(d.get("name").getAsString()).trim(), String.valueOf(d.get("name").getAsString()).trim());
                item.setAttr("data", d);
                list.add(item);
            }
        }
        return list;
    }

    default List<ListItem> getCitiesByProvince(String provinceKey, boolean sort) {
        List<ListItem> list = getCitiesByProvince(provinceKey);
        if (sort) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                list.sort(new ListItemValueSort());
            else
                Collections.sort(list, new ListItemValueSort());
        }
        return list;
    }

    default ListItem getCityByKey(String provinceKey, String key) {
        List<ListItem> list = getCitiesByProvince(provinceKey);
        // A null province key returns null, and a null city key matches nothing, so it also ends
        // in null.
        if (provinceKey != null) {
            for (int i = 0; i < list.size(); i++) {
                ListItem item = list.get(i);
                if (item.getId().equals(key)) {
                    return item;
                }
            }
        }
        return null;
    }

    // endregion

    // region barangays

    default List<ListItem> getBarangaysByCityProvince(String provinceKey, String cityKey) {
        // Barangays are plain strings in the city's "brgy" array, so these items carry no "data"
        // attribute.
        ListItem city = getCityByKey(provinceKey, cityKey);
        List<ListItem> list = new ArrayList<>();
        if (city != null) {
            JsonObject cd = (JsonObject) city.getAttr("data");
            JsonArray data = cd.getAsJsonArray("brgy");
            for (int i = 0; i < data.size(); i++) {
                String brgy = data.get(i).getAsString();
                ListItem item = ListItem.newInstance(String.valueOf(brgy).trim(), String.valueOf(brgy).trim());
                list.add(item);
            }
        }
        return list;
    }

    default List<ListItem> getBarangaysByCityProvince(String provinceKey, String cityKey, boolean sort) {
        List<ListItem> list = getBarangaysByCityProvince(provinceKey, cityKey);
        if (sort) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                list.sort(new ListItemValueSort());
            else
                Collections.sort(list, new ListItemValueSort());
        }
        return list;
    }

    // endregion

}
