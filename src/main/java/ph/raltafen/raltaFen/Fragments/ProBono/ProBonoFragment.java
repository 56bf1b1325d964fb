/*
 * Shows the pro bono portal page in a web view. For a signed-in user whose opt-in date is still
 * null, it also shows an accept button that leads to the terms screen. The close control is
 * applied both on initialization and on every resume.
 */
package ph.raltafen.raltaFen.Fragments.ProBono;

import android.view.View;

import com.pelvalin.core.Fragments.BasePageFragment;
import com.google.android.material.button.MaterialButton;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.ObservableWebView;

public class ProBonoFragment extends BasePageFragment {

    MaterialButton vAccept;
    ObservableWebView vView;

    // region Initialization
    public void initialize() {
        super.initialize();

        applyClose();

        vView = rootView.findViewById(R.id.webView);
        // Buttons
        vAccept = rootView.findViewById(R.id.accept);


        String host = getString(R.string.host);
        vView.loadUrl(host+"/pro-bono-portal");

        // The opt-in date also serves as the opt-in flag: null means the user has not accepted
        // yet, so only then is the button shown.
        vAccept.setVisibility(SessionManager.auth().pro_bono_portal_opt_in_date_time == null ? View.VISIBLE : View.GONE);
        vAccept.setOnClickListener((View vw) -> {
            NavigationManager.navigateFragment(vw, R.id.proBonoTermsFragment, null);
        });

    }
    // endregion

    @Override
    public void onResume() {
        super.onResume();

        applyClose();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.probono_fragment;
    }
}
