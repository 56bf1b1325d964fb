/*
 * Keeps a list of keyed component items for a sticky-header list, finds them by key, and writes
 * values into them before refreshing the adapter.
 */
package ph.raltafen.raltaFen.Views.Fragments.Base;

import java.util.Map;

import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Views.Adapters.Base.ComponentsDataAdapter;

public abstract class ComponentsFragment<A extends ComponentsDataAdapter<ComponentItem>> extends ModelFragment<ComponentItem, A> {

    /**
     * Returns the existing adapter, or else a new ComponentsDataAdapter over the shared items
     * list.
     */
    @SuppressWarnings("unchecked")
    public A getAdapter() {
        if (adapter != null) {
            return adapter;
        } else {
            return (A) new ComponentsDataAdapter<ComponentItem>(getContext(), items);
        }
    }

    public ComponentItem getItemByKey(int keyResId) {
        return getItemByKey(getString(keyResId));
    }

    public ComponentItem getItemByKey(String key) {
        // Scans in order and returns the first item whose key matches, or null when none does.
        for (int i = 0; i < items.size(); i++) {
            ComponentItem item = items.get(i);
            if (item.getKey().equals(key)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Same scan as getItemByKey, but it yields the index, or -1 when the key is absent.
     */
    public int getItemPositionByKey(String key) {
        for (int i = 0; i < items.size(); i++) {
            ComponentItem item = items.get(i);
            if (item.getKey().equals(key)) {
                return i;
            }
        }

        return -1;
    }

    public void setValues(Map<String, Object> values) {
        // Each entry is written without a refresh, so the adapter is notified once after the loop
        // rather than once per key.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            setValue(entry.getKey(), value, false);
        }
        adapter.notifyDataSetChanged();
    }

    public void setValue(String key, Object value, boolean updateComponent) {
        ComponentItem item = getItemByKey(key);
        // Unknown keys are ignored without any error.
        if (item == null) {
            return;
        }
        item.setValue((String) value);
        if (updateComponent) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the adapter; callers refresh it themselves.
     */
    public void addItem(ComponentItem item) {
        items.add(item);
    }

}
