/*
 * Abstract table adapter that turns each record into a horizontal row with one cell per column
 * from getColumns, in that map's insertion order. Cells are created once by getCellItem (or an
 * edit icon for the action column), tagged with their column key, and found again by that tag in
 * renderView to be bound by renderCellView. Subclasses supply the columns and the two cell
 * callbacks.
 */
package ph.raltafen.raltaFen.Views.Adapters.Core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Components.ColumnItem;
import ph.raltafen.raltaFen.Models.Interfaces.TableEditableInterface;
import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public abstract class TableDataAdapter<M extends Model> extends BaseDataAdapter<M> {
    protected boolean editable = false;
    protected TableEditableInterface tableEditableInterface;

    public TableDataAdapter(Context context, List<M> data, boolean editable) {
        super(context, data);
        this.editable = editable;
    }

    @Override
    protected void initialize() {}

    @Override
    protected View getItemView(int position, ViewGroup parent, M d) {
        LinearLayout rowLayout = new LinearLayout(getContext());
        for (Map.Entry<String, ColumnItem> entry : getColumns().entrySet()) {
            String key = entry.getKey();
            ColumnItem column = entry.getValue();
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Cells share the row width by weight; a weight of zero or less counts as 1, so
            // weights 2, 0 and 1 give half, a quarter and a quarter.
            layoutParams.weight = column.getWeight() > 0 ? column.getWeight() : 1;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            View cellItemView;
            // The column whose key equals the KEY_ACTION string gets the pencil icon instead of a
            // subclass cell, though it is still passed to renderCellView on every bind.
            if (key.equals(getContext().getString(R.string.KEY_ACTION))) {
                cellItemView = getActionRowItem();
            } else {
                cellItemView = getCellItem(position, rowLayout, column, d);
            }
            // This tag is how renderView finds the cell later, so column keys must be unique
            // within a row.
            cellItemView.setTag(key);
            cellItemView.setLayoutParams(layoutParams);
            cellItemView.setPadding(30, 10, 30, 10);
            rowLayout.addView(cellItemView);
        }
        rowLayout.setPadding(30, 10, 30, 10);
        return rowLayout;
    }

    public abstract View getCellItem(int position, View view, ColumnItem column, M d);

    @Override
    protected void renderView(int position, View convertView, M d) {
        // getColumns must yield the same keys as when the row was built; a key with no tagged cell
        // makes findViewWithTag return null.
        for (Map.Entry<String, ColumnItem> entry : getColumns().entrySet()) {
            String key = entry.getKey();
            ColumnItem column = entry.getValue();
            View cellView = convertView.findViewWithTag(key);
            renderCellView(position, cellView, column, d);
        }
    }

    public abstract void renderCellView(int position, View view, ColumnItem column, M d);

    public View getActionRowItem() {
        IconTextView iconTextView = new IconTextView(getContext());
        iconTextView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        iconTextView.setText(getContext().getString(R.string.FA_PENCIL));
        return iconTextView;
    }

    public void setTableEditableInterface(TableEditableInterface tableEditableInterface) {
        this.tableEditableInterface = tableEditableInterface;
    }

    public abstract LinkedHashMap<String, ColumnItem> getColumns();
}
