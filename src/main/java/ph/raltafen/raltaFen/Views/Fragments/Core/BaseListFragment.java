/*
 * A ListFragment variant of the generic list base. It inflates its own list layout, keeps the root
 * in convertView, and then binds the subclass adapter to the fragment's list view with an
 * empty-state view. Subclasses provide the adapter through getInitAdapter and add rows to the
 * shared items list.
 */
package ph.raltafen.raltaFen.Views.Fragments.Core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Core.BaseDataAdapter;

public abstract class BaseListFragment<M extends Model, A extends BaseDataAdapter<M>>
        extends ListFragment {

    protected List<M> items = new ArrayList<>();
    protected ListView listView;
    protected View convertView;
    protected A adapter;
    protected M model;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept in convertView so subclasses can look up views without going through
        // getView.
        convertView = inflater.inflate(R.layout.fragment_data_list_view, container, false);
        return convertView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize();
    }

    protected void initialize() {
        // ListFragment's getListView requires the inflated layout to contain a ListView with the
        // standard android list id, and fails otherwise.
        listView = getListView();
        adapter = getAdapter();
        listView.setAdapter(adapter);

        // set empty view handler
        ViewGroup parent = (ViewGroup) listView.getParent();
        // The empty view is added to the list's parent and registered, so it replaces the list
        // whenever the adapter reports no rows.
        View emptyView = getLayoutInflater().inflate(R.layout.list_view_empty, parent, false);
        parent.addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    public A getAdapter() {
        // A new adapter is built on each call until initialize stores one.
        if (adapter != null)
            return adapter;
        return getInitAdapter();
    }

    protected abstract A getInitAdapter();

    public void addItem(M model) {
        // Appends without notifying the adapter, so callers refresh the list themselves.
        items.add(model);
    }
}
