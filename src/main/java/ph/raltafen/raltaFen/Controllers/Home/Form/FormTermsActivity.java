/*
 * Displays the terms page in an ObservableWebView and returns the user's agreement to the caller.
 * The agree button starts enabled only if the caller says the user already agreed; otherwise it
 * unlocks once the page is scrolled to its end. Tapping it pops with RESULT_OK and KEY_AGREE set
 * to true.
 */
package ph.raltafen.raltaFen.Controllers.Home.Form;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.pelvalin.core.Activities.BaseActivity;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.ObservableWebView;

public class FormTermsActivity extends BaseActivity {

    /**
     * Set from the KEY_AGREE extra and flipped to true at most once by the scroll listener;
     * nothing here sets it back to false.
     */
    private boolean agreed = false;
    private ObservableWebView webView;

    @Override
    public void initialize(){
        super.initialize();
        getSupportActionBar().setTitle(getString(R.string.TITLE_TERMS_CONDITIONS));
        agreed = getIntent().getExtras().getBoolean(getString(R.string.KEY_AGREE), false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.webView = (ObservableWebView) findViewById(R.id.webView);

        final Button btnAgree = (Button) findViewById(R.id.btnAgree);
        btnAgree.setEnabled(agreed);
        btnAgree.setBackgroundResource(agreed ?
                R.drawable.component_theme_button :
                R.drawable.component_theme_button_disabled);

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
            public void onScrollChanged(int l, int t, boolean atStart, boolean atEnd) {
                // Checking agreed means the button is updated only the first time the end of the
                // page is reached.
                if(atEnd && !agreed){
                    agreed = true;
                    btnAgree.setBackgroundResource(R.drawable.component_theme_button);
                    btnAgree.setEnabled(true);
                }
            }
        });

        webView.loadUrl(getString(R.string.host) + "/about/terms");
    }

    @Override
    public void onBackPressed() {
        NavigationManager.popActivity();
    }

    @Override
    public int getLayoutID() {
        return R.layout.form_terms_activity;
    }
}
