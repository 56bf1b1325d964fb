/*
 * A page fragment that shows a web address in an embedded browser. initialize reads the url and
 * title arguments, runs the base setup, configures the web view, and titles the action bar.
 * requestData reports the url, or an error when none was given, after a one-second delay.
 * onLoadData loads that url or shows the empty view. The web view client keeps mailto, tel and
 * viber links out of the browser and hands them to other apps.
 */
package com.pelvalin.core.Fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import ph.raltafen.raltaFen.Models.Interfaces.PermissionResultInterface;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.ObservableWebView;

public class WebViewerPageFragment extends BasePageFragment
{
    protected ObservableWebView vViewer;
    protected String url;
    protected String title;
    protected String data;

    @Override
    public void initialize() {
        Bundle arguments = getArguments();

        if(arguments != null) {
            // Missing keys leave these null. A null url later makes requestData report an error,
            // and a null title leaves the action bar untitled.
            this.url   = arguments.getString("url");
            this.title = arguments.getString("title");
        }
        // initializeWeb runs after the base setup because it looks up the viewer inside rootView,
        // which must exist by then.
        super.initialize();
        initializeWeb();
        initializeNavigation();
    }

    protected void initializeNavigation()
    {
        // There is no action bar work when the fragment is detached or the activity has no support
        // action bar.
        if(getActivity() != null) {
            ActionBar actionBar = (((AppCompatActivity)getActivity())).getSupportActionBar();

            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(title);
            }
        }
    }

    protected void initializeWeb()
    {
        vViewer = rootView.findViewById(R.id.viewer);
        WebSettings viewerSettings = vViewer.getSettings();
        // Script and DOM storage are enabled so typical sites run. Overview mode with a wide
        // viewport fits the page to the screen width, and pinch zoom works without on-screen
        // buttons. Geolocation must be enabled for the prompt below ever to be reached.
        viewerSettings.setJavaScriptEnabled(true);
        viewerSettings.setDomStorageEnabled(true);
        viewerSettings.setLoadWithOverviewMode(true);
        viewerSettings.setUseWideViewPort(true);
        viewerSettings.setBuiltInZoomControls(true);
        viewerSettings.setDisplayZoomControls(false);
        viewerSettings.setSupportZoom(true);
        viewerSettings.setGeolocationEnabled(true);
        viewerSettings.setDefaultTextEncodingName("utf-8");
        viewerSettings.setPluginState(WebSettings.PluginState.ON);

        vViewer.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (getActivity() == null) {
                    callback.invoke(origin, false, false);
                    return;
                }
                new AlertDialog.Builder(getActivity())
                    .setMessage(origin + " wants to use your location.")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
                    .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                    .show();
            }

        });

        vViewer.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                // Both overloads send the url through handleIntentAction. Returning true stops the
                // web view from loading it, and any other url gets the default handling.
                String url = request.getUrl().toString();

                if (handleIntentAction(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (handleIntentAction(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Hands mailto, tel and viber links to external apps
            protected boolean handleIntentAction(String url)
            {
                if (url.startsWith("mailto")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(uri);
                    String[] split = url.split("[:?]", -1);
                    String to = split[1];
                    if (!TextUtils.isEmpty(to)) intent.putExtra(Intent.EXTRA_EMAIL, to.split(";"));

                    if(url.contains("?cc=") || url.contains("&cc=")) {
                        String cc = url.split("[?&]cc=")[1];
                        if (!TextUtils.isEmpty(cc))
                            intent.putExtra(Intent.EXTRA_CC, cc.split("&")[0].split(";"));
                    }

                    if(url.contains("bcc=")) {
                        String bcc = url.split("bcc=")[1];
                        if (!TextUtils.isEmpty(bcc))
                            intent.putExtra(Intent.EXTRA_BCC, bcc.split("&")[0].split(";"));
                    }

                    if (url.contains("subject=")) {
                        String subject = url.split("subject=")[1];
                        if (!TextUtils.isEmpty(subject)) {
                            subject = subject.split("&")[0];
                            try {
                                // Decoding turns %20 and + into spaces, so Hi%20there becomes Hi
                                // there. UTF-8 is a charset every Java platform supports.
                                subject = URLDecoder.decode(subject, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        }
                    }

                    if (url.contains("body=")) {
                        String body = url.split("body=")[1];
                        if (!TextUtils.isEmpty(body)) {
                            body = body.split("&")[0];
                            try {
                                body = URLDecoder.decode(body, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra(Intent.EXTRA_TEXT, body);
                        }
                    }
                    // The link is consumed even when no mail app exists, so the web view never
                    // tries to load a mailto address.
                    try {
                        WebViewerPageFragment.this.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("WebViewerPageFragment", "No mail app found", e);
                    }
                    return true;
                }

                if (url.startsWith("tel:")) {
                    final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    // The dialer opens only once CALL_PHONE is granted. If the request is refused,
                    // the tap does nothing.
                    if(PermissionManager.checkPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        getActivity().startActivity(intent);
                    } else {

                        PermissionManager.requestPermission(getActivity(), Manifest.permission.CALL_PHONE, new PermissionResultInterface() {
                            @Override
                            public void onPermissionResult(String permission, boolean is_granted) {
                                if(is_granted) {
                                    getActivity().startActivity(intent);
                                }
                            }
                        });
                    }
                    return true;
                }

                if (url.startsWith("viber:")) {
                    String packageName = "com.viber.voip";

                    // The link is first opened directly. If no app handles it, the store listing
                    // for the package is tried, and then its web store page.
                    try {
                        WebViewerPageFragment.this.getContext().startActivity(new Intent
                            (Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        try {
                            WebViewerPageFragment.this.getContext().startActivity(new Intent
                                (Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            WebViewerPageFragment.this.getContext().startActivity(new Intent
                                    (Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                    return true;
                }
                // Other links return false so the callers fall back to default web view loading.
                return false;
            }


        });
    }

    @Override
    public void requestData(ResultInterface callback) {
        // After 1000 ms, the callback gets the url with no error, or null with a No url found
        // exception.
        Utilities.setTimeout(() -> {
            callback.onComplete(url, url == null ? new Exception("No url found.") : null);
        }, 1000);
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);

        Log.e("WebViewerPageFragment", "" + data);

        // The empty view is visible only when there is no url.
        vEmpty.setVisibility(data == null ? View.VISIBLE : View.GONE);

        if(data != null) {
            vViewer.loadUrl((String)data);
        }
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain a view with id viewer, which initializeWeb looks up.
        return R.layout.webview_fragment;
    }
}
