/*
 * Sets up a table adapter for order lines with four columns: item, quantity, price and total. It
 * also marks the table as editable. renderViewRowItem looks up each cell value by column key and
 * shows price and total as currency.
 */
package ph.raltafen.raltaFen.Views.Adapters;

import android.content.Context;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Components.TableItem;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.TablesDataAdapter;

public class TableOrderAdapter extends TablesDataAdapter {

    public TableOrderAdapter(Context context, List<TableItem> items) {
        super(context, items);
        // editable is set after the super constructor has run.
        this.editable = true;
    }

    @Override
    protected LinkedHashMap<String, String> getColumns() {
        // A LinkedHashMap keeps insertion order, so the columns appear in the order they are put
        // here. The keys are the same resource strings that getAttr is looked up with.
        LinkedHashMap<String, String> columns = new LinkedHashMap<>();
        columns.put(getString(R.string.KEY_ITEM), getString(R.string.TITLE_ITEM));
        columns.put(getString(R.string.KEY_QUANTITY), getString(R.string.TITLE_QUANTITY));
        columns.put(getString(R.string.KEY_PRICE), getString(R.string.TITLE_PRICE));
        columns.put(getString(R.string.KEY_TOTAL), getString(R.string.TITLE_TOTAL));
        return columns;
    }

    @Override
    protected void renderViewRowItem(final TextView view, final TableItem tableItem, final String key) {
        String value = null;
        Object rowValue = tableItem.getAttr(key);

        if (rowValue != null) {
            // The attribute is cast to String, so a value stored as any other type throws
            // ClassCastException here.
            value = (String) rowValue;
        }

        // Price and total strings are parsed as float and shown through formatCurrency. Other keys,
        // and a missing price or total, show the raw string.
        if (value != null && (key.equals(getString(R.string.KEY_PRICE)) || key.equals(getString(R.string.KEY_TOTAL)))) {
            // For example, "12.5" is parsed to 12.5f and passed to formatCurrency. A non-numeric
            // string throws NumberFormatException.
            view.setText(Utilities.formatCurrency(Float.parseFloat(value)));
        } else {
            view.setText(value);
        }
    }
}
