/*
 * Displays a bundled HTML page under a toolbar titled with the IBP profile string and a back
 * button.
 */
package ph.raltafen.raltaFen.Activities.About;

import ph.raltafen.raltaFen.Activities.Base.BaseActivity;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.ObservableWebView;

public class IbpProfileActivity extends BaseActivity {
	private ObservableWebView webView;

    @Override
    protected void initialize() {
        super.initialize();
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();

        appToolbar.setTitle(getString(R.string.TITLE_IBP_PROFILE));
        appToolbar.applyBackButton();

        webView = (ObservableWebView) findViewById(R.id.webView);
        // The page comes from the packaged assets folder, here the file terms.html, so no network
        // is needed.
        webView.loadUrl("file:///android_asset/html/terms.html");
    }

    @Override
    protected int getLayoutId() { return R.layout.about_ibp_profile_activity; }
}
