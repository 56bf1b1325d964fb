/*
 * Variant of the sticky-header list for table items that uses the table layout and, after the base
 * setup, looks up the footer container for subclasses to fill.
 */
package ph.raltafen.raltaFen.Views.Fragments.Base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ph.raltafen.raltaFen.Models.Components.TableItem;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.TablesDataAdapter;

public abstract class TablesFragment<A extends TablesDataAdapter> extends ModelFragment<TableItem, A> {

    protected LinearLayout tableFooter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_table_list, container, false);
        initialize();

        return convertView;
    }

    public void initialize() {
        super.initialize();

        initializeFooter();
    }

    @Override
    protected void initializeItems() {

    }

    protected void initializeFooter() {
        this.tableFooter = (LinearLayout) convertView.findViewById(R.id.tableFooter);
    }

    /**
     * Returns the index of the first item with the key, or -1 when none matches.
     */
    public int getItemPositionByKey(String key) {
        for (int i = 0; i < this.items.size(); i++) {
            TableItem item = this.items.get(i);
            if (item.getKey().equals(key)) {
                return i;
            }
        }

        return -1;
    }


}
