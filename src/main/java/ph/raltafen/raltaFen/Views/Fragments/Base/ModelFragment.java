/*
 * Hosts a sticky-header list whose adapter and items come from subclasses: onCreateView inflates
 * the list layout and calls initialize(), which finds the list view, asks getAdapter() for the
 * adapter, attaches it, and then lets initializeItems() fill the shared items list.
 */
package ph.raltafen.raltaFen.Views.Fragments.Base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.GenericArrayAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class ModelFragment<M extends Model, A extends GenericArrayAdapter<M> & StickyListHeadersAdapter> extends com.pelvalin.core.Fragments.BaseFragment {

    protected View convertView;
    protected StickyListHeadersListView listView;
    protected A adapter;
    protected List<M> items = new ArrayList<>();
    protected Map<String, Object> values = new HashMap<>();

    public abstract A getAdapter();
    protected abstract void initializeItems();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_display_list, container, false);
        initialize();
        return convertView;
    }

    @Override
    public void initialize() {
        super.initialize();

        listView = convertView.findViewById(R.id.listView);
        // The adapter is created before initializeItems() fills items, and subclass fields that
        // getAdapter reads must be set before onCreateView.
        adapter = getAdapter();
        listView.setAdapter(adapter);
        initializeItems();
    }

}
