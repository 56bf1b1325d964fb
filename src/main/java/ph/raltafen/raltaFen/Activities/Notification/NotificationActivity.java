/*
 * Shows the notifications list, but before each load it can refresh the signed-in user from the
 * server. loadData chains updateUser and then the fragment's loadData, passing the caller's
 * callback through. The list loads even when the refresh fails, because the chained callback
 * ignores the refresh result. updateUser compares the saved timestamp with user.timestamp and
 * calls HttpClientApi.updateUser only when they differ or nothing is saved.
 */
package ph.raltafen.raltaFen.Activities.Notification;

import android.content.DialogInterface;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.HashMap;

import ph.raltafen.raltaFen.Activities.Base.BaseListActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Notification;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Lists.ListNotificationFragment;

public class NotificationActivity extends BaseListActivity<Notification, ListNotificationFragment> {
    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.applyBackButton();
        appToolbar.setTitle(getString(R.string.TITLE_NOTIFICATIONS));
    }

    @Override
    protected void loadData(final boolean showProgress, final ResultInterface resultInterface) {
        updateUser(new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception ex) {
                listModelFragment.loadData(showProgress,resultInterface );
            }
        });

    }

    protected  void updateUser (final ResultInterface resultInterface) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String timestamp = (String) SessionManager.getObject(getString(R.string.KEY_TIMESTAMP), String.class);

        // Matching timestamps skip the network call, and the callback gets true with no error.
        if (timestamp != null && timestamp.equals(user.timestamp)) {
            if (resultInterface != null) resultInterface.onComplete(true, null);
            return;
        }

        // With no saved timestamp, the user's own value is sent; for example, saved null and
        // user.timestamp "X" send "X".
        if (timestamp == null) timestamp = user.timestamp;

        params.put(getString(R.string.KEY_TIMESTAMP), timestamp);

        UIManager.showProgress();
        HttpClientApi.updateUser(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UIManager.hideProgress();
                // The response is parsed into a User and saved under KEY_USER before the callback
                // runs.
                SessionManager.saveObject(User.initWithJson(response), getString(R.string.KEY_USER));
                if (resultInterface != null) resultInterface.onComplete(response, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // On failure the callback is delayed until the error dialog is dismissed, and then
                // it receives the VolleyError.
                UIManager.showError(error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (resultInterface != null) resultInterface.onComplete(null, error);
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notification_activity;
    }
}
