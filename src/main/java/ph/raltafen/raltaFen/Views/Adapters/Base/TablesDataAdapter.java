/*
 * Base for table adapters whose rows inflate table_item. It adds edit and remove callbacks and a
 * helper that fills a cell from an item attribute. All rows share header value and id 1, so they
 * sit in a single group, and drawing each row is left to subclasses.
 */
package ph.raltafen.raltaFen.Views.Adapters.Base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Components.TableItem;
import ph.raltafen.raltaFen.R;

public abstract class TablesDataAdapter extends ComponentsDataAdapter<TableItem> {
    /**
     * Has no initializer, so it is false until a subclass sets it.
     */
    protected boolean editable;
    protected TableEditableInterface tableEditableInterface;

    /**
     * Callbacks a host registers through setTableEditableInterface to handle editing and removing
     * a row.
     */
    public interface TableEditableInterface {
        void onEditItem(TableItem item);

        void onRemoveItem(TableItem item);
    }

    public TablesDataAdapter(Context context, List<TableItem> data) {
        super(context, data);
    }

    abstract protected LinkedHashMap<String, String> getColumns();

    @Override
    protected View getItemView(int position, ViewGroup parent, TableItem data) {
        return inflater.inflate(R.layout.table_item, parent, false);
    }

    /**
     * Empty here, so subclasses must fill the table_item row themselves.
     */
    @Override
    protected void renderView(int position, View view, TableItem data) {

    }

    @Override
    protected void renderHeaderView(int position, View view, ViewGroup parent) {

    }

    @Override
    protected Object getHeaderValue(int position) {
        return 1;
    }

    @Override
    protected View getGroupView(int position, ViewGroup parent) {
        return inflater.inflate(R.layout.table_item, parent, false);
    }

    @Override
    public long getHeaderId(int position) {
        return 1;
    }

    protected void renderViewRowItem(TextView item, TableItem data, String attr) {
        Object value = data.getAttr(attr);

        // A missing attribute sets null, which TextView shows as empty text; a present attribute
        // must be a String.
        item.setText(value != null ? (String)value : null);
    }

    public void setTableEditableInterface(TableEditableInterface tableEditableInterface) {
        this.tableEditableInterface = tableEditableInterface;
    }

    /**
     * No-op hook that subclasses can override.
     */
    protected void onRemove(View view, TableItem data) {}
}
