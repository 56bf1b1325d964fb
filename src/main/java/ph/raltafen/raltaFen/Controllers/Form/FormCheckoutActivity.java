/*
 * Shows a server-hosted checkout page in a WebView and turns the page's payment_done message into
 * a dialog and a return to the app. initializeUI builds the checkout URL from the KEY_PARAMS and
 * KEY_TYPE extras, loads it, and registers a JsObject that page scripts reach as androidPost. The
 * WebViewClient stores each visited URL in currentPageUrl, which postMessage reads so it acts only
 * while the page sits on the configured host. A successful payment leads through a rate-app prompt
 * to redirectMain, which sends a type-specific broadcast and brings MainActivity forward; any
 * other status pops this activity.
 */
package ph.raltafen.raltaFen.Controllers.Form;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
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

    /**
     * The WebView client writes this field, and JavaScript bridge calls read it on a separate
     * thread, so it is volatile.
     */
    private volatile String currentPageUrl;

    @Override
    protected void initialize() {
        super.initialize();

        showNotify = false;
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        Bundle params = getIntent().getExtras();
        String jvalue = params.getString(getString(R.string.KEY_PARAMS));
        // Type defaults to membership. It goes to the server as the payment-type query value and
        // is passed to JsObject to choose what happens after payment.
        String type = params.getString(getString(R.string.KEY_TYPE), "membership");

        // The JSON params go as URL-encoded UTF-8 Base64 in the token query value, and NO_WRAP keeps
        // out line breaks. For example, {} becomes e30%3D.
        String base64encoded = Uri.encode(Base64.encodeToString(jvalue.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        // The URL takes the form host + /payments/checkout?token=<token>&<payment type
        // key>=<type>, and type is appended as is, without encoding.
        String checkoutUrl = getString(R.string.host) + "/payments/checkout?token=" + base64encoded + "&" + getString(R.string.KEY_PAYMENT_TYPE) + "=" + type;

        WebView webView = (WebView) findViewById(R.id.checkoutWebView);
        // Enable java script in web view

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        // File URLs get no local file access, while content URLs stay readable.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadsImagesAutomatically(true);


        // JavaScript must be on for the page to call androidPost.postMessage. The bridge is
        // reachable from any page this WebView loads, and postMessage checks currentPageUrl before
        // acting.
        webView.getSettings().setJavaScriptEnabled(true);


        // Add javascript interface as adapter for our communication
        webView.addJavascriptInterface(new JsObject(this, type), "androidPost");

        // Set web view client
        webView.setWebViewClient(new WebViewClient() {
             @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 // Every link, on any host, loads inside this WebView. Returning true stops the
                 // default handling after the manual load.
                 view.loadUrl(url);
                 return true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Records the current page URL, including history changes, for isHostPage.
                currentPageUrl = url;
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // Load external site url into the web view
        webView.loadUrl(checkoutUrl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.form_checkout_activity;
    }

    /**
     * The back key does nothing while the checkout is shown.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Returns true only when scheme and host match R.string.host case-insensitively and the ports
     * are equal, and null gives false. getPort returns -1 when no port is written, so a page URL
     * with an explicit :443 does not match a host string without one.
     */
    private boolean isHostPage(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri host = Uri.parse(getString(R.string.host));
        return host.getScheme() != null && host.getScheme().equalsIgnoreCase(page.getScheme())
                && host.getHost() != null && host.getHost().equalsIgnoreCase(page.getHost())
                && host.getPort() == page.getPort();
    }


    /**
     * Bridge object that page scripts call as androidPost; it holds the activity as context and
     * the payment type.
     */
    class JsObject {

        protected Context context;
        protected String type;

        public JsObject(Context context, String type){
            this.context = context;
            this.type = type;
        }

        // Function needed by javascript side
        @JavascriptInterface
        public boolean postMessage(String event, String data){
            Log.e(getClass().getSimpleName(), data + " message " + event);

            // A message from a page off the configured host returns false and is ignored.
            if (!isHostPage(currentPageUrl)) {
                return false;
            }

            // Events other than payment_done are accepted and return true without any action.
            if (event.equals("payment_done")) {
                try {
                    // data must be a JSON object with KEY_STATUS as an int and KEY_MESSAGE as a
                    // string. Bad JSON or a missing key throws JSONException, which is only
                    // logged, so the activity stays on the checkout page.
                    JSONObject jobj = new JSONObject(data);
                    int status = jobj.getInt(getString(R.string.KEY_STATUS));
                    String message = jobj.getString(getString(R.string.KEY_MESSAGE));

                    // Status 1 always shows a success dialog before dismiss(1). Any other status
                    // calls dismiss at once when the message is empty, and otherwise shows an
                    // error dialog first. In each case dismiss runs after the dialog closes.
                    String title = status == 1 ? getString(R.string.TITLE_SUCCESS) : getString(R.string.TITLE_CANCELLED);
                    if (status == 1) {
                        message = (message == null || message.isEmpty()) ? "Operation was cancelled": message;
                        UIManager.showSuccess(message, title, (dialog) ->{ dismiss(status); });
                    } else {
                        if (message == null || message.isEmpty()) {
                            dismiss(status);
                        } else {
                            UIManager.showError(message, (dialog) ->{ dismiss(status); });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(getClass().getSimpleName(), e.getMessage());
                }
            }
            // Return proper result to javascript side
            return true;
        }

        /**
         * For membership, the user record is refreshed first, and the broadcast and redirect run
         * in the update callback whatever its outcome. Other types redirect at once, after
         * certificate-changed for user-request or ibp-id for ibp-id; any other type sends no
         * broadcast.
         */
        protected void redirectMain() {
            if (type.equals("membership")) {
                SessionManager.updateUser((result, error) -> {

                    BroadcastManager.sendBroadcast(getApplicationContext(), "annual-dues-paid");
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and
                    // clears the activities above it, before this activity is popped.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ((AppCompatActivity)context).startActivityForResult(mainIntent, RESULT_OK);
                    NavigationManager.popActivity();
                });
            } else {
                if (type.equals("user-request")) {
                    BroadcastManager.sendBroadcast(getApplicationContext(), "certificate-changed");
                } else if (type.equals("ibp-id")) {
                    BroadcastManager.sendBroadcast(getApplicationContext(), "ibp-id");
                }

                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ((AppCompatActivity)context).startActivityForResult(mainIntent, RESULT_OK, new Bundle());
                NavigationManager.popActivity();
            }
        }

        /**
         * Status 1 starts the rate-app flow and redirects to MainActivity when its callback fires.
         * Any other status only pops this activity through NavigationManager.
         */
        protected void dismiss(int status) {
            if (status == 1) {
                ShareManager.rateApp(getApplicationContext(), NavigationManager.getInstance().getActivity(), (result, error) -> {
                    redirectMain();
                });
            } else {
                NavigationManager.popActivity();
            }
        }
    }

}
