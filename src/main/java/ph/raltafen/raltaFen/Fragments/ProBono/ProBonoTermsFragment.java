/*
 * Shows the pro bono terms page and lets a user who has not yet opted in accept them. Accepting
 * posts the user id and takes the opt-in date from the response. That date is written onto the
 * session user, which is then persisted. The server's message is shown, and the activity closes
 * once the dialog is dismissed.
 */
package ph.raltafen.raltaFen.Fragments.ProBono;

import android.view.View;

import com.pelvalin.core.Fragments.BasePageFragment;
import com.google.android.material.button.MaterialButton;

import java.util.HashMap;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.ObservableWebView;

public class ProBonoTermsFragment extends BasePageFragment {

    MaterialButton vAccept;
    ObservableWebView vView;

    // region Initialization
    public void initialize() {
        super.initialize();

        vView = rootView.findViewById(R.id.webView);
        // Buttons
        vAccept = rootView.findViewById(R.id.accept);


        String host = getString(R.string.host);
        vView.loadUrl(host+"/pro-bono-portal/terms");

        vAccept.setVisibility(SessionManager.auth().pro_bono_portal_opt_in_date_time == null ? View.VISIBLE : View.GONE);
        vAccept.setOnClickListener((View vw) -> {
            UIManager.showProgress();

            HashMap<String, Object> args = new HashMap<>();
            args.put("user_id", SessionManager.auth().getId());

            HttpClientApi.postProBono(args, (Object vResult, Exception vError) -> {
                if(vError != null) {
                    UIManager.showError(vError);
                } else {
                    try {
                        // The response must be a JSON string with both keys. A failed cast or a
                        // missing message or opt-in key throws before the session user is touched,
                        // and the catch below reports it.
                        JSONObject vJSON = new JSONObject((String)vResult);
                        String message = vJSON.getString("message");
                        String optInDateTime = vJSON.getString("pro_bono_portal_opt_in_date_time");

                        User user = SessionManager.auth();
                        user.pro_bono_portal_opt_in_date_time = optInDateTime;
                        // Both pro bono screens decide the accept button's visibility from this
                        // opt-in date on the session user, and saving under KEY_USER persists it.
                        SessionManager.saveObject(user, getString(R.string.KEY_USER));


                        UIManager.showSuccess(message, vDialog -> {
                            NavigationManager.dismissActivity( );
                        });


                    } catch (Exception ex) {
                        UIManager.showError(ex);
                    }
                }
            });
        });

    }
    // endregion

    @Override
    protected int getLayoutId() {
        return R.layout.probono_terms_fragment;
    }
}
