/*
 * Lets a screen fetch, store and draw account notices: valid-ID status, dues owed and a pending
 * case. Implementers provide storage through the three getter/setter pairs and a LinearLayout
 * container. loadNotices refreshes the session user, asks the server to validate, and fills the
 * notice fields from the reply; renderNotices then rebuilds the container from those fields and
 * the user's ID status, so it belongs after loadNotices' callback. The broadcast and badge
 * handlers reload or redraw the host page when related events arrive.
 */
package ph.raltafen.raltaFen.Fragments.Service;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.android.volley.error.VolleyError;
import com.pelvalin.core.Fragments.BaseFragment;
import com.pelvalin.core.Fragments.BasePageFragment;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Components.CardVerification;
import ph.raltafen.raltaFen.Controllers.Services.AnnualDueFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.ValidIDFormActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.ShareManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public interface NoticesUIInterface {
	
	String getNoticeID();
	String getNoticeAnnualDue();
	String getNoticePendingCase();
	void setNoticeID(String id);
	void setNoticeAnnualDue(String due);
	void setNoticePendingCase(String pendingCase);
	LinearLayout getNotice();
	
	default void loadNotices(Context context, ResultInterface resultInterface) {
		// Type 1 is the validation type used when the caller gives none.
		loadNotices(context, 1, resultInterface);
	}
	
	default boolean hasNotices() {
		// True when any of the three notice strings is set; a successful validation clears all
		// three.
		return getNoticeID() != null || getNoticeAnnualDue() != null || getNoticePendingCase() != null;
	}
	
	default void loadNotices(Context context, int type, ResultInterface resultInterface) {
		
		// The user is refreshed before validating, and renderNotices later reads the ID status
		// from that refreshed session user. A refresh error goes straight to the callback and no
		// validation request is sent.
		SessionManager.updateUser((user, error) -> {

			if(error != null) {

				resultInterface.onComplete(null, error);

			}else {

				HashMap params = new HashMap<>();
				params.put(context.getString(R.string.KEY_USER_ID), SessionManager.auth().getId());
				params.put(context.getString(R.string.KEY_TYPE), type);
				params.put("action", "validate");
				
				HttpClientApi.loadVerifyUserRequest(params, (_data) -> {
					// A successful validation reply means nothing is outstanding, so every notice
					// is cleared and the callback reports true.
					setNoticeID(null);
					setNoticeAnnualDue(null);
					setNoticePendingCase(null);
					resultInterface.onComplete(true, null);
				}, (error_) -> {
					
					// Outstanding items come back as an error response, so its body is parsed for
					// notices instead of being treated only as a failure.
					if(error_ instanceof VolleyError) {
						
						VolleyError volleyError = error_;
						
						// A missing response or body is reported as the error, and the notices
						// stay as they were.
						if(volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
							resultInterface.onComplete(null, volleyError);
						} else {
							String detailBodyString = new String(volleyError.networkResponse.data);
							
							try {
								
								// The body's detail field is turned back into text and parsed
								// again as an object. A missing detail, a non-object value or a
								// non-string entry throws into the catch, which reports the
								// original Volley error.
								String detailBodyStringLevel2 = (new JsonParser().parse(detailBodyString)).getAsJsonObject().get(context.getString(R.string.KEY_DETAIL)).toString();
								JsonObject detailJSONObject = (new JsonParser().parse(detailBodyStringLevel2)).getAsJsonObject();
								
								setNoticeID(detailJSONObject.get("99") != null ? detailJSONObject.get("99").getAsString() : null);
								setNoticePendingCase(detailJSONObject.get("2") != null ? detailJSONObject.get("2").getAsString() : null);
								
								// The dues text comes from the first key present, checked in the
								// order "1", "8", "9". For example, a detail holding both "8" and
								// "9" shows the "8" message, and a detail holding none of them
								// clears the notice.
								if(detailJSONObject.get("1") != null) {
									setNoticeAnnualDue(detailJSONObject.get("1").getAsString());
								}else if(detailJSONObject.get("8") != null){
									setNoticeAnnualDue(detailJSONObject.get("8").getAsString());
								} else if(detailJSONObject.get("9") != null){
									setNoticeAnnualDue(detailJSONObject.get("9").getAsString());
								} else {
									setNoticeAnnualDue(null);
								}
								
								resultInterface.onComplete(true, null);
								
							} catch (Exception e) {
								resultInterface.onComplete(null, error_);
							}
							
						}
						
					}else {
						resultInterface.onComplete(null, error_);
					}
					
				});

			}

		});

	}
	
	default void renderNotices(Context context) {
		
		LinearLayout viewNotice = getNotice();
		
		String noticeAnnualDue = getNoticeAnnualDue();
		String noticePendingCase = getNoticePendingCase();
		getNoticeID();
		
		// Clearing first lets repeated calls replace the cards instead of stacking them. Cards are
		// added in this order: ID, dues, pending case.
		viewNotice.removeAllViews();

		User user = SessionManager.auth();
		CardVerification viewCardIDCard = new CardVerification(context);

		switch (user.valid_identification_status) {
			case 0: // none
				viewCardIDCard.setHighlight(true);
				viewCardIDCard.setTitle(context.getString(R.string.valid_identification_status_none_title));
				viewCardIDCard.setMessage(context.getString(R.string.valid_identification_status_none_description));
				viewCardIDCard.setIcon(R.drawable.id_required);
				break;

			case 2: // submitted
				viewCardIDCard.setHighlight(false);
				viewCardIDCard.setTitle(context.getString(R.string.valid_identification_status_submitted_title));
				viewCardIDCard.setMessage(context.getString(R.string.valid_identification_status_submitted_description));
				viewCardIDCard.setIcon(R.drawable.ibp_id);
				break;
			case 3: // invalid
				viewCardIDCard.setHighlight(true);
				viewCardIDCard.setTitle(context.getString(R.string.valid_identification_status_invalid_title));
				// An invalid ID shows the server's rejection reason instead of a fixed
				// description.
				viewCardIDCard.setMessage(user.valid_identification_reason_rejection);
				viewCardIDCard.setIcon(R.drawable.id_required);
				break;

			case 4: // expired
				viewCardIDCard.setHighlight(true);
				viewCardIDCard.setTitle(context.getString(R.string.valid_identification_status_expired_title));
				viewCardIDCard.setMessage(context.getString(R.string.valid_identification_status_expired_description));
				viewCardIDCard.setIcon(R.drawable.id_required);
				break;
		}

		viewCardIDCard.setOnClickListener(v -> NavigationManager.presentActivity(ValidIDFormActivity.class, null, 1100));
		
		// The ID card is added for every status except VALID_IDENTIFICATION_STATUS_VALID.
		if ((user.valid_identification_status != User.VALID_IDENTIFICATION_STATUS_VALID)) {
			viewNotice.addView(viewCardIDCard);
		}
		
		if(noticeAnnualDue != null) {

			CardVerification viewCardAnnualDue = new CardVerification(context);
			viewCardAnnualDue.setIcon(R.drawable.id_required);
			viewCardAnnualDue.setHighlight(true);
			viewCardAnnualDue.setTitle("Pay your dues");
			viewCardAnnualDue.setMessage(noticeAnnualDue);
			// Only the dues card is marked as a link and opens a form (request code 1101); the
			// pending-case card is display-only.
			viewCardAnnualDue.setLink(true);
			viewCardAnnualDue.setOnClickListener(v -> NavigationManager.presentActivity(AnnualDueFormActivity.class, null, 1101));
			viewNotice.addView(viewCardAnnualDue);
		
		}
		
		if(noticePendingCase != null) {

			CardVerification viewCardPendingCase = new CardVerification(context);
			viewCardPendingCase.setIcon(R.drawable.id_required);
			viewCardPendingCase.setHighlight(false);
			viewCardPendingCase.setTitle("Pending case filed");
			viewCardPendingCase.setMessage(noticePendingCase);
			viewCardPendingCase.setLink(false);
			viewNotice.addView(viewCardPendingCase);

		}

		
	}
	
	default void noticeOnBroadcastReceived(String action, Bundle data, BaseFragment baseFragment) {

		List<String> actions = Arrays.asList("ibp-id", "certificate-changed", "annual-dispute-changed", "annual-dues-paid", "change-request");

		// Any listed action reloads the host fragment with loadData(false); other actions are
		// ignored.
		if(actions.contains(action)) {
			baseFragment.loadData(false);
		}

	}
	
	default void noticeOnBadgeChange(String value, String id, BasePageFragment page) {

		try {

			JSONObject json = new JSONObject(value);
			// A missing "data" field throws JSONException, which is only printed, so
			// invalidateOptionsMenu is skipped in that case.
			String data = json.getString("data");

			if(data != null) {

				// Only a visible page reacts to the badge; a hidden page still gets its options
				// menu invalidated.
				if(page.isVisible()) {

					if(data.contains("valid-id")) {
						page.loadDataSilent((result, error) -> {
							// After the silent reload, the rating prompt appears only if the
							// refreshed user's ID is now valid.
							if (SessionManager.auth().valid_identification_status == User.VALID_IDENTIFICATION_STATUS_VALID) {
								ShareManager.rateApp(page.getContext(), page.getActivity(), null);
							}
						});
					} else if(data.contains("pending-case") || data.contains("dispute")) {
						renderNotices(page.getContext());
					} else if(data.contains("change-request-updated")) {
						page.loadDataSilent((result, error) -> {
							ShareManager.rateApp(page.getContext(), page.getActivity(), null);
						});
					} else if(data.contains("change-request")) {
						page.loadData(false);
					}

				}

			}

			page.invalidateOptionsMenu();

		}catch (JSONException ex) {
			ex.printStackTrace();
		}

	}
	
}
