/*
 * Lists notifications for the signed-in user without search, adding that user's id to the
 * parameters of each request. Only notifications of the ticket type react to a tap: they open
 * TicketActivity with the notification's uid as the ticket id. Taps on other types do nothing.
 */
package ph.raltafen.raltaFen.Views.Fragments.Lists;

import ph.raltafen.raltaFen.Models.Services.Constants;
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
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Notification;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.NotificationDataAdapter;
import ph.raltafen.raltaFen.Views.Fragments.Base.ListModelFragment;

public class ListNotificationFragment extends ListModelFragment<Notification, NotificationDataAdapter> {
    @Override
    protected void initialize() {
        this.hasSearch = false;
        super.initialize();
    }

    @Override
    protected NotificationDataAdapter getAdapter() {
        return new NotificationDataAdapter(this.getContext(), this.items);
    }

    @Override
    protected void fetchData(Map<String, Object> params, final ResultInterface resultInterface) {
        // The user is read from SessionManager on every fetch and written into the params map
        // passed in, so the id follows whoever is signed in at request time.
        User user = SessionManager.auth();
        params.put(this.getString(R.string.KEY_USER_ID), user.id);
        // The raw listener hands the response on as an Object; an error reaches onComplete with a
        // null response.
        HttpClientApi.loadNotification(params, new Response.Listener() {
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
    protected Notification getResourceFromJson(Object json) {
        // The json value must be a String, and the result is cast back to Notification.
        return (Notification) Notification.initWithJson((String) json, Notification.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Notification notification = this.items.get(position);

        // message_type is compared with == against NOTIFICATION_TYPE_TICKET; any other value
        // leaves the tap without effect.
        if (notification.message_type == Constants.NOTIFICATION_TYPE_TICKET) {
            HashMap<String, Serializable> params = new HashMap<>();
            // The uid is sent under KEY_TICKET_ID, the same key the ticket list uses to open
            // TicketActivity.
            params.put(getString(R.string.KEY_TICKET_ID), notification.uid);
            NavigationManager.pushActivity(TicketActivity.class, params);
        }
    }
}
