/*
 * Shows the terms from a bundled HTML asset and keeps the agree button disabled until the user
 * scrolls to the end of the page, unless the caller says the terms were already agreed. Pressing
 * the button closes the screen with RESULT_OK and KEY_AGREE set to true.
 */
package ph.raltafen.raltaFen.Activities.Form;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import ph.raltafen.raltaFen.Activities.Base.BaseActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.ObservableWebView;

public class FormTermsActivity extends BaseActivity {

    private ObservableWebView webView;
    /**
     * Starts from the caller's extra and only ever turns from false to true.
     */
    private boolean agreed;

    @Override
    protected int getLayoutId() {
        return R.layout.form_terms_activity;
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.setTitle(getString(R.string.TITLE_TERMS_CONDITIONS));
        agreed = getIntent().getExtras().getBoolean(getString(R.string.KEY_AGREE), false);
        appToolbar.applyBackButton();
        webView = (ObservableWebView) findViewById(R.id.webView);
        // Final so that both listeners below can reach it.
        final Button btnAgree = (Button) findViewById(R.id.btnAgree);
        btnAgree.setEnabled(agreed);
        btnAgree.setBackgroundResource(agreed ? R.drawable.component_theme_button : R.drawable.component_theme_button_disabled);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra(getString(R.string.KEY_AGREE), true);
                NavigationManager.popActivity(RESULT_OK, intent);
            }
        });

        webView.setScrollChangedListener(new ObservableWebView.onScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, boolean isXEnd, boolean isYEnd) {
                // Acts once: after agreed is true, later scroll events leave the button alone.
                if (isYEnd && !agreed) {
                    agreed = true;
                    btnAgree.setBackgroundResource(R.drawable.component_theme_button);
                    btnAgree.setEnabled(true);
                }
            }
        });

        // Loaded after the scroll listener is set, so reaching the end of the page is always seen.
        webView.loadUrl("file:///android_asset/html/legal_v2.html");
    }

}
