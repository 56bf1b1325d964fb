/*
 * Base for table adapters whose rows and group views both inflate table_item, with the column map
 * left to subclasses.
 */
package ph.raltafen.raltaFen.Views.Adapters.Base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Components.TableItem;
import ph.raltafen.raltaFen.R;

public abstract class TableDataAdapter extends ComponentsDataAdapter<TableItem> {
    protected boolean editable = false;

    public TableDataAdapter(Context context, List<TableItem> data) {
        super(context, data);
    }

    /**
     * Column map supplied by each subclass; a LinkedHashMap iterates in insertion order.
     */
    abstract protected LinkedHashMap<String, String> getColumns();

    @Override
    protected View getItemView(int position, ViewGroup parent, TableItem data) {
        return inflater.inflate(R.layout.table_item, parent, false);
    }

    @Override
    protected void renderHeaderView(int position, View view, ViewGroup parent) {
        // headers are not implemented & enforced in this class
    }

    @Override
    protected Object getHeaderValue(int position) {
        // Every position returns the same header value and header id, 1, so all rows fall into one
        // group.
        return 1;
    }

    @Override
    protected View getGroupView(int position, ViewGroup parent) {
        // Group views reuse the row layout.
        return inflater.inflate(R.layout.table_item, parent, false);
    }

    @Override
    public long getHeaderId(int position) {
        return 1;
    }
}
