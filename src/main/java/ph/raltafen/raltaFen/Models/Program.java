/*
 * Maps one program item of an event, such as a session with start and end strings, notes and raw
 * speaker and material arrays; list responses embed entries under "program". initWithJson runs the
 * HAL deserializer bound to Program and casts the result without further processing.
 */
package ph.raltafen.raltaFen.Models;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class Program extends Model {
	
	@HalEmbedded(name = "program")
	public List<Program> items = new ArrayList<Program>();

    public String group;
    public String description;
    public String title;
    public String start;
    public String end;
    public String insert_time;
    public String update_time;
    public String event_id;
    public String notes;
    /**
     * Declared as plain objects, so Gson fills each element with its generic map, list or
     * primitive structures rather than typed speakers or materials.
     */
    public Object[] event_speakers;
    public Object[] event_materials;

	@Override
	public List<Program> getItems()
	{
		return this.items;
	}

    public static Program initWithJson(String json)
    {

        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(Program.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());

        Gson gson = gsonBuilder.create();

        return (Program) gson.fromJson(json, HalResource.class);

    }
}
