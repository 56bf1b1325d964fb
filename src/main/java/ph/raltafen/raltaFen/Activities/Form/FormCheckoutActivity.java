/*
 * Shows the payment checkout page in a WebView and sends the user onward when the page reports it
 * is done. initializeUI Base64-encodes the params JSON from the billing screen into a token query
 * parameter and builds the checkout URL with the payment type. It then sets up the WebView and
 * exposes JsObject to page scripts as androidPost. When the page calls postMessage with
 * "payment_done", JsObject reads the status and may show a dialog. dismiss then either closes the
 * screen or, on success, opens the profile or the events list.
 */
package ph.raltafen.raltaFen.Activities.Form;

import ph.raltafen.raltaFen.Models.Services.Constants;
import android.content.Context;
import android.content.DialogInterface;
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
import ph.raltafen.raltaFen.Activities.Event.EventsActivity;
import ph.raltafen.raltaFen.Activities.Profile.ProfileActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;

public class FormCheckoutActivity extends BaseActivity {
    @Override
    protected void initialize() {
        super.initialize();
        this.showNotify = false;
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();

        Bundle bundle = getIntent().getExtras();
        String params = bundle.getString(getString(R.string.KEY_PARAMS));
        // Falls back to "membership" when no type is sent, so a successful payment refreshes the
        // user and opens the profile.
        String type   = bundle.getString(getString(R.string.KEY_TYPE), "membership");
        byte[] data = params.getBytes(StandardCharsets.UTF_8);
        // Example: params "{}" becomes Base64 "e30=", and Uri.encode turns the '=' into "%3D".
        // NO_WRAP keeps the Base64 output on one line so no newline enters the URL.
        String token = Uri.encode(Base64.encodeToString(data, Base64.NO_WRAP));
        // For example: host + "/payments/checkout?token=e30%3D&" + the payment-type key +
        // "=membership".
        String url = getString(R.string.host) +  "/payments/checkout?token=" + token + "&" + getString(R.string.KEY_PAYMENT_TYPE) + "=" + type;
        WebView webView = (WebView) findViewById(R.id.checkoutWebView);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach this object as window.androidPost, and only its methods marked
        // @JavascriptInterface are callable.
        webView.addJavascriptInterface(new JsObject(FormCheckoutActivity.this, type), "androidPost");
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation loads inside this WebView instead of being handed to an outside
                // browser.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Defers to the default handling, so this override changes nothing.
                return super.onConsoleMessage(consoleMessage);
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.form_checkout_activity;
    }

    /**
     * Bridge handed to the page. It keeps the activity context and the payment type needed for the
     * redirect after payment.
     */
    class JsObject {
        protected Context context;
        protected String type;

        public JsObject(Context context, String type) {
            this.context = context;
            this.type = type;
        }

        @JavascriptInterface
        public boolean postMessage (String message, String json) {
            if(message.equals("payment_done")) {
                try {
                    JSONObject object = new JSONObject(json);
                    // The JSON must hold an integer status and a string message under these keys.
                    // A missing key raises JSONException, which the catch handles with dismiss(0).
                    int status        = object.getInt(getString(R.string.KEY_STATUS));
                    String msg        = object.getString(getString(R.string.KEY_MESSAGE));
                    String title      = status == Constants.PAYMENT_STATUS_SUCCESS ? getString(R.string.TITLE_SUCCESS) : getString(R.string.TITLE_CANCELLED);

                    if(status == Constants.PAYMENT_STATUS_SUCCESS) {
                        msg = msg == null || msg.isEmpty() ? "Operation was cancelled" : msg;
                        UIManager.showSuccess(msg, title, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dismiss(status);
                            }
                        });
                    }
                    else if (msg != null && !msg.isEmpty()) {
                        UIManager.showMessage(msg, "Oops", null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dismiss(status);
                            }
                        });
                    }
                    else {
                        dismiss(status);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(getClass().getSimpleName(), "" + e.getMessage());
                    dismiss(0);
                }
            }
            return true;
        }

        protected void redirectMain() {
            if(type.equals("membership")) {
                // For membership, the user is reloaded before the profile opens. The callback does
                // not check result or error, so the profile opens whether or not the update
                // succeeded.
                SessionManager.updateUser(new ResultInterface() {
                    @Override
                    public void onComplete(Object result, Exception error) {
                        Intent intent =  new Intent(context, ProfileActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing ProfileActivity in the task
                        // and removes the screens above it, instead of stacking a new copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((AppCompatActivity) context).startActivityForResult(intent, -1);
                        NavigationManager.popActivity();
                    }
                });
            } else {
                // Redirect to events list
                Intent intent =  new Intent(context, EventsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((AppCompatActivity) context).startActivityForResult(intent, -1);
                // This screen is popped right after the events list is started.
                NavigationManager.popActivity();
            }
        }

        /**
         * Success goes through redirectMain, and any other status only pops this screen.
         */
        protected void dismiss(int status) {
            if (status == Constants.PAYMENT_STATUS_SUCCESS) {
               redirectMain();
            } else {
                NavigationManager.popActivity();
            }
        }
    }
}
