/*
 * Inflates a fixed list layout. Once the view exists, it binds the subclass's adapter to the list
 * view and adds an empty-state view beside it. Subclasses supply the adapter through
 * getInitAdapter and fill the shared items list through addItem.
 */
package ph.raltafen.raltaFen.Views.Fragments.Core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Core.BaseDataAdapter;

/**
 * Generic fragment that shows its items in a list view through a data adapter
 *
 * @param <M> item model type
 * @param <A> adapter type
 */
public abstract class BaseFragment<M extends Model, A extends BaseDataAdapter<M>>
        extends Fragment {

    protected List<M> items = new ArrayList<>();
    protected ListView listView;
    protected View convertView;
    protected A adapter;
    protected M model;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize();
    }

    protected void initialize() {
        // getView is non-null only after onCreateView has returned, which is why initialize is
        // called from onViewCreated.
        listView = getView().findViewById(R.id.listView);
        adapter = getAdapter();
        listView.setAdapter(adapter);

        // set empty view handler
        ViewGroup listParent = (ViewGroup) listView.getParent();
        // The empty view is inflated against the list's parent only for its layout params and is
        // then attached by hand. Registering it makes the list show it while the adapter has no
        // rows.
        View emptyView = getLayoutInflater().inflate(R.layout.list_view_empty, listParent, false);
        listParent.addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    public A getAdapter() {
        // Until adapter is assigned, every call builds a new instance, so a caller that runs
        // before initialize gets an adapter other than the one bound to the list.
        if (adapter != null)
            return adapter;
        return getInitAdapter();
    }

    protected abstract A getInitAdapter();

    public void addItem(M model) {
        // Only appends the item; the adapter is not notified, so the list does not redraw until
        // notifyDataSetChanged is called.
        items.add(model);
    }
}
