/*
 * Hosts a web checkout page in a WebView and turns the page's completion message into navigation
 * back into the app. initializeUI builds the checkout URL from the params and type extras,
 * configures the WebView, and registers JsObject under the name androidPost so page scripts can
 * call postMessage. When the page reports payment_done, JsObject shows a dialog and then calls
 * dismiss. On failure, dismiss pops with RESULT_CANCELED. On success, it runs the rating prompt
 * and then redirectMain, which sends a broadcast chosen by payment type and returns to
 * MainActivity.
 */
package ph.raltafen.raltaFen.Controllers.Home.Form;

import ph.raltafen.raltaFen.Models.Services.Constants;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Activities.Base.BaseActivity;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Models.Managers.BroadcastManager;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.ShareManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;

public class FormCheckoutActivity extends BaseActivity {

    WebView webView;
    @Override
    protected void initialize(){
        super.initialize();
        showNotify = false;
    }

    @Override
    protected void initializeUI(){
        super.initializeUI();

        Bundle extras = getIntent().getExtras();
        String params = extras.getString(getString(R.string.KEY_PARAMS));
        // Type defaults to membership. It is sent to the server in the URL and is also used by
        // redirectMain to choose which broadcast to send.
        String type = extras.getString(getString(R.string.KEY_TYPE), "membership");

        // The params string is Base64-encoded without line breaks and then URL-escaped so the
        // padding survives as a query value; for example, params "{}" becomes e30= and then
        // e30%3D.
        String token = Uri.encode(Base64.encodeToString(params.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        String checkoutURL = getString(R.string.host) +
                "/payments/checkout?token=" + token +  "&" + getString(R.string.KEY_PAYMENT_TYPE) + "=" + type;

        // A url extra replaces the built checkout URL entirely, while type still drives the
        // JavaScript handler.
        if(extras.containsKey("url")) {
            checkoutURL = extras.getString("url");
        }

        this.webView = (WebView) findViewById(R.id.checkoutWebView);
        WebSettings settings = this.webView.getSettings();
        settings.setUseWideViewPort(true);
        // File access is off and content access stays on. JavaScript is enabled because the page
        // reports completion through the androidPost bridge.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadsImagesAutomatically(true);

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.addJavascriptInterface(new JsObject(this, type), "androidPost");
        // With multiple windows supported, pages that open a new window reach onCreateWindow below
        // instead of loading in place.
        this.webView.getSettings().setSupportMultipleWindows(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Regular link navigation stays inside this WebView instead of leaving for a
                // browser.
                view.loadUrl(url); //When links are clicked, use this same WebView
                return true;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                          Message resultMsg) {

                // The hit-test result gives the URL of the link the user tapped, which is sent to
                // an external ACTION_VIEW handler. Returning false means no new WebView window is
                // created, and when there is no URL nothing opens.
                String urlNewWindow = view.getHitTestResult().getExtra();
                if (urlNewWindow == null) {
                    return false;
                }
                view.getContext().startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewWindow)) );
                return false;
            }
        });
        this.webView.loadUrl(checkoutURL);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.form_checkout_activity;
    }

    /**
     * Overridden without calling super, so the back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Bridge exposed to page scripts. It keeps the payment type so the redirect after payment can
     * act on it.
     */
    class JsObject {
        protected Context context;
        protected String type;

        public JsObject(Context context, String type) {
            this.context = context;
            this.type = type;
        }

        /**
         * Handles only the payment_done operation, whose data is JSON holding the status and
         * message keys. Success shows a success dialog, failure with a message shows an error
         * dialog, and failure without a message dismisses at once; each path ends in
         * dismiss(status). Malformed JSON is only printed, so the screen stays open. The return
         * value is always true.
         */
        @JavascriptInterface
        public boolean postMessage(String operation, String data) {
            if(operation.equals("payment_done")){
                try {
                    JSONObject object = new JSONObject(data);
                    int status = object.getInt(getString(R.string.KEY_STATUS));
                    String message = object.getString(getString(R.string.KEY_MESSAGE));
                    String title = status == Constants.PAYMENT_STATUS_SUCCESS ? getString(R.string.TITLE_SUCCESS) : getString(R.string.TITLE_CANCELLED);

                    if(status == Constants.PAYMENT_STATUS_SUCCESS) {
                        UIManager.showSuccess(message == null || message.isEmpty() ? "Operation was cancelled" : message,
                                title,
                                alertDialog -> dismiss(status));
                    }
                    else if(message != null && !message.isEmpty()){
                        UIManager.showError(message, alertDialog -> dismiss(status));
                    }
                    else{
                        dismiss(status);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        /**
         * For membership, the user session is refreshed first, and its callback broadcasts
         * annual-dues-paid, restarts MainActivity and pops. Other types broadcast
         * certificate-changed for user-request or ibp-id for ibp-id, send nothing for any other
         * type, and then pop with RESULT_CANCELED.
         */
        protected void redirectMain(){

            if(type.equals("membership")){
                SessionManager.updateUser((result1, error) -> {
                    BroadcastManager.sendBroadcast(getApplicationContext(), "annual-dues-paid");

                    Intent intent = new Intent(context, MainActivity.class);
                    // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity and removes the
                    // activities above it instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ((AppCompatActivity) context).startActivityForResult(intent, RESULT_OK);
                    NavigationManager.popActivity();
                });
            }
            else {
                if(type.equals("user-request")){
                    BroadcastManager.sendBroadcast(getApplicationContext(), "certificate-changed");
                }
                else if(type.equals("ibp-id")){
                    BroadcastManager.sendBroadcast(getApplicationContext(), "ibp-id");
                }

                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle b = new Bundle();
                ((AppCompatActivity) context).startActivityForResult(intent, RESULT_OK, b);
                NavigationManager.popActivity(RESULT_CANCELED, new Intent());
            }
        }

        /**
         * Only a success status leads to the rating prompt and then redirectMain; every other
         * status pops with RESULT_CANCELED.
         */
        protected void dismiss(int status){
            if(status == Constants.PAYMENT_STATUS_SUCCESS){
                ShareManager.rateApp(getApplicationContext(), NavigationManager.getInstance().getActivity(), (result, error) -> {
                    redirectMain();
                });
            }
            else{
                NavigationManager.popActivity(RESULT_CANCELED, new Intent());
            }
        }
    }
}
