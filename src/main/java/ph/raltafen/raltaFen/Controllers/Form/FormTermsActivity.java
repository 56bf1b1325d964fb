/*
 * Displays the terms page from the configured host in a web view and returns RESULT_OK with
 * KEY_AGREE true when the agree button is tapped. The button starts enabled only if the caller
 * passed KEY_AGREE true. Otherwise the scroll listener enables it the first time the web view
 * reports clampedY. Both paths share the agreed field, so the button is switched on at most once.
 */
package ph.raltafen.raltaFen.Controllers.Form;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.pelvalin.core.Activities.BaseActivity;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.ObservableWebView;

public class FormTermsActivity extends BaseActivity {

    private ObservableWebView webView;
    private boolean agreed;

    @Override
    public void initialize() {
        super.initialize();
        getSupportActionBar().setTitle(getString(R.string.TITLE_TERMS_CONDITIONS));
        agreed = getIntent().getExtras().getBoolean(getString(R.string.KEY_AGREE), false);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (ObservableWebView) findViewById(R.id.webView);
        final Button btnAgree = (Button) findViewById(R.id.btnAgree);

        btnAgree.setEnabled(agreed);
        btnAgree.setBackgroundResource(agreed ? R.drawable.component_theme_button : R.drawable.component_theme_button_disabled);

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra(getString(R.string.KEY_AGREE), true);
                NavigationManager.popActivity(Activity.RESULT_OK, i);
            }
        });

        webView.setScrollChangedListener(new ObservableWebView.onScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, boolean clampedX, boolean clampedY) {
                // The !agreed guard makes this a one-way switch: later clamped scrolls do nothing,
                // and no code disables the button again.
                if (clampedY && !agreed) {
                    agreed = true;
                    btnAgree.setBackgroundResource(R.drawable.component_theme_button);
                    btnAgree.setEnabled(true);
                }
            }
        });

        webView.loadUrl(getString(R.string.host) + "/app/terms");
    }

    @Override
    public int getLayoutID() {
        return R.layout.form_terms_activity;
    }

    @Override
    public void onBackPressed() {
        // Back uses the argument-less popActivity, so no KEY_AGREE extra is sent.
        NavigationManager.popActivity();
    }

}
