package ph.raltafen.raltaFen.Views.Fragments.Core;

import java.util.Map;

import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Views.Adapters.Core.ComponentDataAdapter;

/**
 * List fragment whose rows are ComponentItem models, each found by its string key. Values set
 * here go into the item models; subclasses pass them on to the rendered views.
 *
 * @param <A> adapter type
 */
public abstract class ComponentFragment<A extends ComponentDataAdapter>
        extends BaseFragment<ComponentItem, A> {

    /**
     * First item whose key matches, or null. Every item key must be non-null.
     */
    public ComponentItem getItemByKey(String key) {
        for (int i = 0; i < items.size(); i++) {
            ComponentItem item = items.get(i);
            if (item.getKey().equals(key)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Stores every value without redrawing each row, then notifies the adapter once. Keys with no
     * matching item are skipped.
     */
    public void setValues(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            setValue(entry.getKey(), entry.getValue(), false);
        }

        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Non-String values are stored as their text form. With render true the list is redrawn
     * straight away.
     */
    public void setValue(String key, Object value, boolean render) {
        ComponentItem item = getItemByKey(key);
        if (item == null) {
            return;
        }

        item.setValue(value == null || value instanceof String ? (String) value : String.valueOf(value));

        if (render && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
