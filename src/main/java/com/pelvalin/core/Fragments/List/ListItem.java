/*
 * A generic list row that can also be a whole response. It is a HAL resource with an id, view
 * type, header type, page metadata and child items, and initWithJson fills it from JSON through
 * Gson with the HAL adapters. A separate attribute map holds per-row values, such as text and
 * click handlers, that view holders read when binding.
 */
package com.pelvalin.core.Fragments.List;

import ch.halarious.core.HalBaseResource;
import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListItem<MODEL> extends HalBaseResource
      implements Serializable, Cloneable, ListItemInterface<MODEL> {

   private String         id;
   private int            headerType  = 0;

   private int            page        = 0;
   private int            page_count  = 0;
   private int            total_items = 0;

   private List<ListItem> _items      = new ArrayList<>();

   /**
    * Transient, so both Gson and Java serialization skip it, and attributes do not survive either.
    */
   private transient Map<String, Object> attrs = new HashMap<>();

   private int viewType = 0;

   /**
    * Parses the JSON as a HalResource with the deserializer bound to clazz, then casts it
    * unchecked to T; a mismatch fails at the caller's assignment.
    */
   public static <T> T initWithJson(String json, Class clazz) {

      GsonBuilder builder = new GsonBuilder();

      builder.registerTypeAdapter(HalResource.class, new HalSerializer());
      builder.registerTypeAdapter(HalResource.class, new HalDeserializer(clazz));
      builder.setExclusionStrategies(new HalExclusionStrategy());

      Gson gson = builder.create();

      return (T) gson.fromJson(json, HalResource.class);
   }

   @Override
   public String getId() {
      return id;
   }

   @Override
   public void setId(String id) {
      this.id = id;
   }

   @Override
   public int getViewType() {

      return viewType;
   }

   @Override
   public void    setViewType(int viewType) {

      this.viewType  = viewType;
   }

   @Override
   public int getHeaderType() {
      return headerType;
   }

   @Override
   public void setHeaderType(int headerType) {
      this.headerType = headerType;
   }

   @Override
   public int getPage() {
      return page;
   }

   @Override
   public void setPage(int page) {
      this.page = page;
   }

   @Override
   public int getPageCount() {
      return page_count;
   }

   @Override
   public void setPageCount(int page_count) {
      this.page_count = page_count;
   }

   @Override
   public int getTotalItems() {
      return total_items;
   }

   @Override
   public void setTotalItems(int totalItems) {
      this.total_items = totalItems;
   }

   @Override
   public List<?> getItems() { return            _items;   }

   /**
    * Stores the given list itself, without copying it, under an unchecked cast.
    */
   @Override
   public void   setItems(List<?> items) { this._items = (List<ListItem>) items; }

   public static <T> T newInstance(String id, String value) {

      ListItem data  = new ListItem();

      data.setId(id);
      // Stored under "value", the key that getValue reads.
      data.setAttr("value", value);

      return (T) data;
   }

   public static <T> T newInstance(String id, String value, int viewType) {

      ListItem data  = new ListItem();

      data.setId(id);
      data.setViewType(viewType);
      data.setAttr("value", value);

      return (T) data;
   }

   public Object  getValue() {

      return attrs.containsKey("value") ? attrs.get("value") : null;
   }

   public Map<String, Object> getAttrs() {

      return attrs;
   }

   public void    setAttrs(Map<String, Object> attrs) {

      this.attrs  = attrs;
   }

   public Object  getAttr(String key) {

      // Returns null both for a missing key and for a key mapped to null.
      return hasAttr(key) ? attrs.get(key) : null;
   }

   public void    setAttr(String key, Object value) {

      attrs.put(key, value);
   }

   public void    removeAttr(String key) {

      attrs.remove(key);
   }

   public boolean hasAttr(String key) {

      return attrs.containsKey(key);
   }

   /**
    * An empty key list gives true.
    */
   public boolean hasAttrs(List<String> keys) {

      return attrs.keySet().containsAll(keys);
   }
}
