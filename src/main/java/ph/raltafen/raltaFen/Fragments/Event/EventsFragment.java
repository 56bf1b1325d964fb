/*
 * Shows a paginated list of events fetched from the server, starting at page 1. Tapping an event
 * with at least one program opens the event screen with its id. An event with no programs but a
 * banner shows the banner in a lightbox instead, and otherwise the tap does nothing.
 */
package ph.raltafen.raltaFen.Fragments.Event;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class EventsFragment
        extends BaseListFragment<Event,EventDataAdapter> {

    public void initialize() {
        // The page parameter and the paginated flag are set before super.initialize() so the base
        // list starts with them.
        params.put("page", 1);

        paginated = true;

        super.initialize();

        listView.setDivider(true);
        listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        adapter.setOnItemSelectedListener((view,position,resource) -> {
            HashMap<String,Serializable> params = new HashMap<>();
            int count = resource.programs;
            String image = resource.banner;

            // Programs take priority: an event with programs never opens its banner, even when it
            // has one.
            if(count > 0) {
                params.put("id", resource.getId());
                NavigationManager.navigateFragment(view, R.id.eventFragment, params);
            }
            else if(image != null) {
                UIManager.lightboxImage(view.getContext(),image);
            }
        });
    }

    public void requestData(ResultInterface callback) {
        // Sends the shared params, including the current page, and passes on either the response
        // or the error, with the other set to null.
        HttpClientApi.loadEvents(params,
                response -> callback.onComplete(response,null),
                error -> callback.onComplete(null,error));
    }

    public Event newResource(String data) {
        return Event.initWithJson(data);
    }

    public EventDataAdapter newAdapter() {
        return new EventDataAdapter(getContext());
    }
}
