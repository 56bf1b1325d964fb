/*
 * Shows the user's IBP IDs that are being printed or delivered, plus a notice card that points to
 * Services. loadData chains three network calls in order: a session user refresh, the ID list
 * request, then a user-request validation. The validation's outcome only sets the three notice
 * strings, and the ID list response is what reaches resultInterface. onLoadData then redraws the
 * notice area, and matching broadcasts rerun the whole chain without a loading indicator.
 */
package ph.raltafen.raltaFen.Fragments.IBPID;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.android.volley.error.VolleyError;
import com.pelvalin.core.Interfaces.OnBadgeChangeListener;
import com.pelvalin.core.Interfaces.OnBroadcastReceivedListener;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.HashMap;

import ph.raltafen.raltaFen.Components.CardVerification;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class IBPIDActiveFragment extends IBPIDFragment implements OnBadgeChangeListener, OnBroadcastReceivedListener {
    /**
     * Filled from the body of a failed validation, and reset to null when validation succeeds.
     */
    protected String noticeID = null;
    protected String noticePendingCase = null;
    protected String noticeAnnualDue = null;

    protected LinearLayout notice;

    @Override
    public void initialize() {
        // withBackID and notice are set before super.initialize() runs, and the empty-state image
        // is changed only after it.
        withBackID = true;

        notice = rootView.findViewById(R.id.notice);

        super.initialize();

        ImageView vEmptyImage = listEmpty.findViewById(R.id.emptyImage);
        vEmptyImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_ibp_id));
    }

    @Override
    public void requestData(ResultInterface resultInterface) {
        HashMap<String, Object> param = new HashMap<>();

        // Codes 1, 2, 7 and 8 are FOR_PRINTING, PRINTED, DELIVERING and DELIVERED in IBPID, so
        // drafts, payment states, rejections and the rest are left out.
        param.put("status", Arrays.asList(1, 2, 7, 8));
        param.put("user_id", SessionManager.auth().getId());

        HttpClientApi.loadIBPID(param, response -> {
            resultInterface.onComplete(response, null);
        }, error -> {
            resultInterface.onComplete(null, error);
        });
    }

    @Override
    public void loadData(boolean displayLoading, ResultInterface resultInterface) {
        resetData();
        setLoading(displayLoading);

        // Each step runs only if the one before it succeeded; the first error goes straight to
        // resultInterface and ends the chain.
        SessionManager.updateUser((response, error) -> {
            if (error != null) {
                resultInterface.onComplete(null, error);
                return;
            }
            requestData((response1, error1) -> {
                if (error1 != null) {
                    resultInterface.onComplete(null, error1);
                    return;
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put(getString(R.string.KEY_USER_ID), SessionManager.auth().getId());
                params.put(getString(R.string.KEY_TYPE), 1);
                params.put("action", "validate");

                // A validation failure is not treated as a load failure: its response body is read
                // for notices and the ID list (response1) is still delivered. Only a missing or
                // unparsable body reports error2.
                HttpClientApi.loadVerifyUserRequest(params, response2 -> {
                    noticeID = null;
                    noticePendingCase = null;
                    noticeAnnualDue = null;

                    resultInterface.onComplete(response1, null);
                }, error2 -> {
                    if (error2 instanceof VolleyError) {
                        VolleyError volleyError = error2;
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            String json = new String(volleyError.networkResponse.data);
                            try {

                                // detail is written back to JSON text and parsed again as an
                                // object, so a missing detail member or one that is not an object
                                // throws into the catch. Keys "99", "2" and "1" fill noticeID,
                                // noticePendingCase and noticeAnnualDue, and an absent key gives
                                // null.
                                String detail = new JsonParser().parse(json).getAsJsonObject().get(getString(R.string.KEY_DETAIL)).toString();
                                JsonObject message = new JsonParser().parse(detail).getAsJsonObject();
                                noticeID = (message.get("99") !=null) ? message.get("99").getAsString() : null;
                                noticePendingCase = (message.get("2") !=null) ? message.get("2").getAsString() : null;
                                noticeAnnualDue = (message.get("1") !=null) ? message.get("1").getAsString() : null;

                                resultInterface.onComplete(response1, null);
                            } catch (Exception ex) {
                                resultInterface.onComplete(null, error2);
                            }
                        } else {
                            resultInterface.onComplete(null, error2);
                        }
                    } else {
                        resultInterface.onComplete(null, error2);
                    }
                });
            });
        });
    }

    @Override
    public void onBroadcastReceived(String name, Bundle data) {
        // Any of these four broadcast names reloads the list without the loading indicator; other
        // names are ignored.
        if (Arrays.asList("ibp-id", "certificate-changed", "annual-dispute-changed", "annual-dues-paid").contains(name)) {
            loadData(false);
        }
    }

    @Override
    public void onLoadData(Object result) {
        // Notices are redrawn after the parent has handled each loaded result.
        super.onLoadData(result);
        renderNotices();
    }

    public void renderNotices() {
        // Cleared first so repeated loads replace the card instead of stacking copies.
        notice.removeAllViews();

        SessionManager.auth();

        CardVerification verification;

        verification = new CardVerification(getContext());
        verification.setIcon(R.drawable.ibp_id);
        verification.setTitle("Need a new IBP ID?");
        verification.setMessage("Go to Services and request a new one.");
        verification.setLink(true);
        // Tapping the card navigates to the services fragment with no arguments.
        verification.setOnClickListener(view -> NavigationManager.navigateFragment(view, R.id.servicesFragment, null));
        notice.addView(verification);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.services_fragment;
    }

    @Override
    public void onBadgeChange(String name, String value) {

    }
}
