/*
 * Lists events with search turned off, loads them through HttpClientApi.loadEvents and parses each
 * item with Event.initWithJson. Tapping a row opens EventActivity for that event's id.
 */
package ph.raltafen.raltaFen.Views.Fragments.Lists;

import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Activities.Event.EventActivity;
import ph.raltafen.raltaFen.Models.Event;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.EventDataAdapter;
import ph.raltafen.raltaFen.Views.Fragments.Base.ListModelFragment;

public class ListEventFragment extends ListModelFragment<Event, EventDataAdapter> {
    @Override
    protected void initialize() {
        // The flag is set before super.initialize(), so it is already in place when the base setup
        // runs.
        this.hasSearch = false;
        super.initialize();
    }

    @Override
    protected EventDataAdapter getAdapter() {
        return new EventDataAdapter(this.getContext(), this.items);
    }

    @Override
    protected void fetchData(Map<String, Object> params, final ResultInterface resultInterface) {
        // The listener is raw, so the response arrives as an Object and is forwarded unchanged;
        // getResourceFromJson later casts each item to String. An error reaches onComplete with a
        // null response.
        HttpClientApi.loadEvents(params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (resultInterface != null) {
                    resultInterface.onComplete(response, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultInterface != null) {
                    resultInterface.onComplete(null, error);
                }
            }
        });
    }

    @Override
    protected Event getResourceFromJson(Object json) {
        // initWithJson takes the target class and returns a value that has to be cast back to
        // Event.
        return (Event) Event.initWithJson((String) json, Event.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The tapped position indexes this.items directly, and the event id goes to EventActivity
        // under KEY_ID.
        Event event = this.items.get(position);
        HashMap<String, Serializable> params = new HashMap<>();
        params.put(getString(R.string.KEY_ID), event.id);
        NavigationManager.pushActivity(EventActivity.class, params);
    }

}
