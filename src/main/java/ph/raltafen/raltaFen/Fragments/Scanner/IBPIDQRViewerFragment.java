/*
 * Builds the address of the web page that shows an ID verification result from the scanned URL in
 * this.url. requestData reads the id and ibp_id query values and passes them through
 * Utilities.atob. It posts them to HttpClientApi.postGenerateAccessToken and returns the URL with
 * the returned access_token appended as key. Failures from URL parsing, a non-matching path or
 * unreadable JSON all reach resultInterface as errors, and onError shows them and pops the
 * activity.
 */
package ph.raltafen.raltaFen.Fragments.Scanner;

import com.pelvalin.core.Fragments.WebViewerPageFragment;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.BuildConfig;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class IBPIDQRViewerFragment extends WebViewerPageFragment {
    @Override
    public void requestData(ResultInterface resultInterface) {
        HashMap<String, Object> params = new HashMap<>();

        try {
            String expectedURL = getString(R.string.host) + "/verify/user";
            String url = this.url;

            // Build types named sandbox or debug take the host-rewriting branch.
            List<String> debugBuilds = Arrays.asList("sandbox", "debug");

            // Non-release builds point the scanned URL at the configured host
            if (debugBuilds.contains(BuildConfig.BUILD_TYPE)) {
                URL testURL = new URL(url);
                String hostURL = getString(R.string.host);
                url = (!testURL.getPath().isEmpty() ? hostURL + testURL.getPath() : hostURL);
                url += (!testURL.getQuery().isEmpty() ? "?" + testURL.getQuery() : "");
            }

            // Query pairs are decoded as UTF-8. id is stored as user_id and ibp_id keeps its name,
            // both after Utilities.atob. Other keys are ignored, and a repeated key keeps its last
            // value.
            for (NameValuePair param : URLEncodedUtils.parse(new URI(url), "UTF-8")) {
                if (param.getName().equals("id"))
                    params.put("user_id", Utilities.atob(param.getValue()));

                if (param.getName().equals("ibp_id"))
                    params.put("ibp_id", Utilities.atob(param.getValue()));
            }

            // Applies the scanner screen's prefix rule to the possibly rewritten URL, so a debug
            // build checks against its own host.
            if (matchesVerifyURL(url, expectedURL)) {
                // Copied into an effectively final local because url is reassigned above and the
                // lambda must capture a fixed value.
                String verifyURL = url;
                HttpClientApi.postGenerateAccessToken(
                    params,
                    (response, error) -> {
                        if (error != null) resultInterface.onComplete(null, error);
                        else try {
                            // The token is joined with "&" as one more query parameter after the
                            // scanned ones.
                            resultInterface.onComplete(verifyURL + "&key=" + new JSONObject(response).getString("access_token"), null);
                        }  catch (JSONException e) {
                            resultInterface.onComplete(null, e);
                        }
                    }
                );
            } else {
                Exception exception = new Exception("Invalid URL");
                resultInterface.onComplete(null, exception);
            }

        } catch (Exception exception) {
            // Any exception in this block, including a malformed URL or URI syntax, goes to the
            // callback instead of propagating.
            resultInterface.onComplete(null, exception);
        }
    }

    /**
     * Same scheme-stripping prefix check as IBPIDQRFragment.matchesVerifyURL.
     */
    private static boolean matchesVerifyURL(String url, String expectedURL) {
        if (url == null) return false;
        if (!expectedURL.contains("://")) {
            int schemeEnd = url.indexOf("://");
            if (schemeEnd >= 0) url = url.substring(schemeEnd + 3);
        }
        return url.startsWith(expectedURL);
    }

    @Override
    public void onError(Exception e) {
        // The loading state is cleared before the dialog, and dismissing the dialog closes the
        // whole activity that hosts this page.
        setLoading(false);
        UIManager.showError(e, dialog -> NavigationManager.popActivity());
    }
}
