/*
 * Base for the HAL-mapped models: it carries the paging counters and id that responses share, plus
 * a generic parser that turns JSON into any subclass. Subclasses declare their own @HalEmbedded
 * list and override getItems to return it, so the private _items list here is returned only when a
 * subclass does not override getItems.
 */
package ph.raltafen.raltaFen.Models;

import ch.halarious.core.HalBaseResource;
import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Model<T> extends HalBaseResource implements Serializable, Cloneable {

	public int page;
	public int page_count;
	public int page_size;
	public int total_items;
	public String id;
	
	private List<Model> _items = new ArrayList<Model>();



	public List<?> getItems()
	{
		return _items;
	}


	/**
	 * The result is cast unchecked, so a class that does not match the caller's T fails only at
	 * the caller's assignment, with a ClassCastException.
	 */
	public static <T> T initWithJson(String json, Class tClass)
	{
		GsonBuilder gsonBuilder = new GsonBuilder();
		
		gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
		gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(tClass));
		gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());
		
		Gson gson = gsonBuilder.create();
		
		HalResource resource = gson.fromJson(json, HalResource.class);
		
		return (T) resource;
	}

	public void setItems(List<?> items)
	{
		this._items = (List<Model>) items;
	}

	public Object clone() throws CloneNotSupportedException { 
       return super.clone(); 
    } 

	public String getId() {
		return this.id;
	}


}
