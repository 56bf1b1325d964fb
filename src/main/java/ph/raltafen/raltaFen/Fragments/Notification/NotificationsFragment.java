/*
 * Shows the signed-in user's notifications in a paginated list. Each load resets the list and
 * refreshes the session user, and only on success requests notifications for that user's id.
 * newResource parses the response into a Notification whose embedded items become the rows.
 */
package ph.raltafen.raltaFen.Fragments.Notification;

import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Interfaces.ResultInterface;

import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class NotificationsFragment extends BaseListFragment<Notification, NotificationDataAdapter> {

    @Override
    public void requestData(ResultInterface ri) {
        // user_id is written into the shared params map on every request, replacing any earlier
        // value.
        params.put("user_id", SessionManager.auth().getId());
        HttpClientApi.loadNotification(params, result -> {
            ri.onComplete(result, null);
        }, error -> {
            ri.onComplete(null, error);
        });
    }

    @Override
    public void loadData (boolean isPull, ResultInterface ri) {
        resetData();
        setLoading(isPull);
        SessionManager.updateUser((response, error) -> {
            if (error != null) {
                ri.onComplete(null, error);
            } else {
                // ri::onComplete passes requestData's result straight to the caller; an update
                // error skips the request.
                requestData(ri::onComplete);
            }
        });
    }

    @Override
    public void initialize() {
        // paginated is set before super.initialize() so the base list sets up paging with it.
        paginated = true;
        super.initialize();
        ImageView icon = listEmpty.findViewById(R.id.emptyImage);
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_notifs));
    }

    @Override
    public Notification newResource(String response) {
        return Notification.initWithJson(response);
    }

    @Override
    public NotificationDataAdapter newAdapter() {
        return new NotificationDataAdapter(getContext());
    }

}
