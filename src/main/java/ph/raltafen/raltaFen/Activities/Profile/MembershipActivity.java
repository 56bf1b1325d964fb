/*
 * Shows the membership form, fetching the current membership from the server before the form is
 * filled. loadData builds a request keyed by the session user's id; on success it stops the
 * fragment's loader, loads the form and hands it the raw response string, then clears the
 * activity's loading flag. A network error shows an error dialog and closes the screen with no
 * result. Saving reports back through the resultInterface handler set in initializeUI, which shows
 * a success dialog and closes with RESULT_OK.
 */
package ph.raltafen.raltaFen.Activities.Profile;

import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.HashMap;

import ph.raltafen.raltaFen.Activities.Base.BaseFormActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Forms.FormProfileMembershipFragment;

public class MembershipActivity extends BaseFormActivity<FormProfileMembershipFragment> {

    @Override
    protected void initializeUI() {
        // Both flags are set before super.initializeUI runs, so they are already in place for
        // anything the base does during it.
        hasLoading = true;
        showNotify = false;
        super.initializeUI();
        appToolbar.setTitle(getString(R.string.TITLE_MEMBERSHIP));

        resultInterface = new ResultInterface() {
            @Override
            public void onComplete(Object results, Exception e) {
                if (results != null) {
                    UIManager.showOk("Your membership details has been updated", "Success", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            NavigationManager.popActivity(RESULT_OK, new Intent());
                        }
                    });
                }
            }
        };
    }

    @Override
    protected void loadData(boolean loading, final ResultInterface callback) {
        // The base's loading work runs first; the membership request below is started after it.
        super.loadData(loading, callback);

        HashMap<String, Object> params = new HashMap<>();
        // auth must return a logged-in user here, since a null user throws at user.id.
        User user = SessionManager.auth();
        params.put(getString(R.string.KEY_USER_ID), user.id);

        HttpClientApi.loadMembership(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The form is only loaded once the fragment's loader has stopped, so the data
                // lands after the placeholder goes away.
                formFragment.stopLoading(new ResultInterface() {
                    @Override
                    public void onComplete(Object results, Exception e) {
                        formFragment.loadData();
                        formFragment.setMembership(response);
                        // Qualified with MembershipActivity.this because the method parameter is
                        // also named loading; an unqualified name would refer to that parameter,
                        // not the activity field.
                        MembershipActivity.this.loading = false;
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no membership data the form cannot be shown, so dismissing the error closes
                // the screen without a result.
                UIManager.showError(error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        NavigationManager.popActivity();
                    }
                });
            }
        });


    }

    @Override
    protected String getSubmitLabel() {
        return  getString(R.string.TITLE_SAVE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_membership_activity;
    }
}
