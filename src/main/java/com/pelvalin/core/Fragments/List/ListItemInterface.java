/*
 * Contract for list rows and list responses. It covers identity, view and header types, page
 * metadata, child items and an attribute map with typed lookup helpers.
 */
package com.pelvalin.core.Fragments.List;

import java.util.List;
import java.util.Map;

public interface ListItemInterface<MODEL> {

   String       getId();

   void         setId(String id);

   int          getViewType();

   void         setViewType(int viewType);

   int          getHeaderType();

   void         setHeaderType(int headerType);

   int          getPage();

   void         setPage(int page);

   int          getPageCount();

   void         setPageCount(int pageCount);

   int          getTotalItems();

   void         setTotalItems(int totalItems);

   List<?>      getItems();

   void         setItems(List<?> nodes);

   Map<String, Object>
                getAttrs();

   void         setAttrs(Map<String, Object> attributesMap);

   /* Falls back to the default value when the key is missing or maps to null */
   default <Any> Any getAttr(String key, Any defaultValue) {

      // The cast is unchecked: a stored value of another type surfaces as a ClassCastException at
      // the caller's assignment, as in a (boolean) cast of a String.
      return hasAttr(key) && getAttrs().get(key) != null ? (Any) getAttrs().get(key) : defaultValue;
   }

   Object       getAttr(String key);

   void         setAttr(String key, Object value);

   void         removeAttr(String key);

   boolean      hasAttr(String key);

   boolean      hasAttrs(List<String> keys);

}
