package ph.raltafen.raltaFen.Models;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Uploaded file record with owner, type, size, url, name and preview, read from a HAL response.
 * initWithJson builds a Gson with the HAL serializer and a deserializer bound to this File class
 * and casts the parsed resource; unlike the other models it keeps no embedded items list.
 */
public class File extends Model {
    public String user_id;
    public String type;
    public String insert_time;
    public String update_time;
    public String size;
    public String url;
    public String filename;
    public String preview;

    public static File initWithJson(String content){
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(File.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = builder.create();
        return (File) gson.fromJson(content, HalResource.class);
    }
}
