/*
 * Lists the user's tickets without search and opens TicketActivity for a tapped ticket. Unlike the
 * other lists here, a failed load also shows the error through UIManager before the error is
 * passed on to resultInterface.
 */
package ph.raltafen.raltaFen.Views.Fragments.Lists;

import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Activities.Ticket.TicketActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.TicketDataAdapter;
import ph.raltafen.raltaFen.Views.Fragments.Base.ListModelFragment;

public class ListTicketFragment extends ListModelFragment<UserTicket, TicketDataAdapter> {

    @Override
    protected void initialize() {
        // The flag is set before super.initialize(), so it is already in place when the base setup
        // runs.
        this.hasSearch = false;
        super.initialize();
    }

    @Override
    protected TicketDataAdapter getAdapter() {
        return new TicketDataAdapter(this.getContext(), this.items);
    }

    @Override
    protected void fetchData(Map<String, Object> params, final ResultInterface resultInterface) {
        // A successful response is forwarded as a string with a null error.
        HttpClientApi.loadUserTickets(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (resultInterface != null) {
                    resultInterface.onComplete(response, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error dialog is shown even when resultInterface is null, so a failed load
                // always reaches the user.
                UIManager.showError(error);
                if (resultInterface != null) {
                    resultInterface.onComplete(null, error);
                }
            }
        });
    }

    @Override
    protected UserTicket getResourceFromJson(Object json) {
        // The json value must be a String, and the result is cast back to UserTicket.
        return (UserTicket) UserTicket.initWithJson((String) json, UserTicket.class);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        UserTicket ticket = this.items.get(position);
        HashMap<String, Serializable> params = new HashMap<>();
        // The ticket id goes under KEY_TICKET_ID, not under KEY_ID as in most of the other lists.
        params.put(getString(R.string.KEY_TICKET_ID), ticket.id);
        NavigationManager.pushActivity(TicketActivity.class, params);
    }
}
