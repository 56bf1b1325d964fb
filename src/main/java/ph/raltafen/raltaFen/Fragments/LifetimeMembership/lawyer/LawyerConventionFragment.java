/*
 * Read-only list of the conventions stored on the application passed in the fragment arguments.
 * After each load, every convention becomes a row of view type 200 with the image flag set and
 * "---" placeholders, shown through LawyerDataAdapter.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership.lawyer;

import android.os.Bundle;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Fragments.LifetimeMembership.Convention;
import ph.raltafen.raltaFen.Fragments.LifetimeMembership.LifetimeMembershipApplication;

public class LawyerConventionFragment extends BaseListFragment<ListItem, LawyerDataAdapter> {
    protected LifetimeMembershipApplication lifetimeMembershipLawyerApplication;

    @Override
    public void initialize()
    {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.lifetimeMembershipLawyerApplication = (LifetimeMembershipApplication) bundle.get("application");
        }

        super.initialize();
    }
    @Override
    public void onLoadData(Object data)
    {
        // The base load runs first; then the adapter is cleared and refilled, so rows are replaced
        // on each load.
        super.onLoadData(data);
        adapter.clear();

        // An application argument must be present by this point. Its conventions are listed in
        // stored order with ids "conventions_" plus the index.
        List<Convention> conventions    = lifetimeMembershipLawyerApplication.getConventions();
        Convention convention;
        List<ListItem> items            = new ArrayList<>();
        String id;
        ListItem item;

        for(int i = 0; i < conventions.size(); i++)
        {
            convention  = conventions.get(i);
            id          = "conventions_"+i;

            item = new ListItem<Convention>();
            item.setId(id);
            item.setViewType(200);
            item.setAttr("image", true);
            item.setAttr("value", convention);
            item.setAttr("enabled", true);
            item.setAttr("placeholder", "---");
            item.setAttr("description", "---");

            items.add(item);
        }

        adapter.addItems(items);
    }

    @Override
    public ListItem newResource(String content) {
        return (ListItem) ListItem.initWithJson(content, ListItem.class);
    }

    @Override
    public LawyerDataAdapter newAdapter() {
        return new LawyerDataAdapter(getContext());
    }
}
