/*
 * Runs the home dashboard list: fixed header rows followed by the user's announcements, with LRC
 * and banner prompts and a notification badge in the menu. loadData refreshes the user, fetches
 * banners when the user is pro bono online and the stored banner date differs from today's, and
 * then requests the announcements. The base list fragment parses the response through newResource
 * and passes it to setResource, which puts the header rows in front. After loading, onLoadData
 * shows the LRC prompt and any unseen banners. The badge count is kept both in SessionManager and
 * in the badge field, and onCreateOptionsMenu paints it.
 */
package ph.raltafen.raltaFen.Fragments.Home.Dashboard;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.Navigation;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Interfaces.OnBackListener;
import com.pelvalin.core.Interfaces.OnBadgeChangeListener;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Controllers.PageFragmentController;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.ShareManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class DashboardFragment extends BaseListFragment<Announcement, AnnouncementDataAdapter> implements OnBadgeChangeListener, OnBackListener {

    /**
     * Unread notification count for the menu icon, read from SessionManager in initialize and set
     * by onBadgeChange.
     */
    private int badge = 0;
    /**
     * Parsed result of the last successful banner request; while it is null, showBanners does
     * nothing.
     */
    protected Banner banner;

    @Override
    public void requestData(ResultInterface resultInterface) {
        // params comes from the base fragment, and adding the user id on every call overwrites the
        // previous value.
        params.put(getString(R.string.KEY_USER_ID), SessionManager.auth().getId());
        // Success and failure both reach the same callback, with the unused argument set to null.
        HttpClientApi.loadAnnouncements(params,
                object -> {
                    resultInterface.onComplete(object, null);
                },
                error -> resultInterface.onComplete(null, error)
        );
    }

    @Override
    public void loadData(boolean cache, ResultInterface resultInterface){
        // Clears the current rows before reloading; cache is only forwarded to setLoading.
        resetData();
        setLoading(cache);
        // The user is refreshed first so isProBonoOnline and the id are current. An error here
        // ends the load, and no announcements are requested.
        SessionManager.updateUser((object, error) -> {
            if(error != null) {
                resultInterface.onComplete(null, error);
            } else {
                User user = SessionManager.auth();
                // Per-user key; for example, user 42 gives "42_banner_timestamp".
                String bannerKey = user.getId() + "_banner_timestamp";
                String bannerTimestamp = SessionManager.getData(bannerKey);
                // Today's date in SHORT_DATE_MONTH_FORMAT is compared as a string with the stored
                // one, so any difference, not only a later date, sends a new request.
                String currentTimestamp = Utilities.dateToString(new Date(), Constants.SHORT_DATE_MONTH_FORMAT);
                // banners are requested at most once per day
                if (user.isProBonoOnline() && (bannerTimestamp == null || !currentTimestamp.equals(bannerTimestamp))) {
                    HttpClientApi.requestBanners(new HashMap<>(), (o, e) -> {
                        if (e != null) {
                            // A failed banner request also ends the load, and announcements are
                            // not requested.
                            resultInterface.onComplete(null, e);
                        } else {
                            // The date is saved only after a successful response, so a failed
                            // request is tried again on the next load.
                            SessionManager.saveData(currentTimestamp, bannerKey);
                            // Replaces any earlier banner result; the cast expects the client to
                            // deliver the raw JSON as a String.
                            banner = Banner.initWithJson((String) o);
                            requestData(resultInterface);
                        }
                    });

                } else {
                    requestData(resultInterface);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadData(Object object){
        super.onLoadData(object);
        // Both prompts run after each load. When showBanners runs again from the LRC dialog's
        // Cancel button, banners that an earlier dialog already marked as seen are filtered out.
        showLRC();
        showBanners();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setResource(Announcement announcement, boolean extend){
        // With extend true, the four header rows are placed before the server rows. For example, 3
        // announcements give 7 rows, and 0 announcements give 5 rows, the last being the
        // empty-state item. With extend false the resource is passed on unchanged.
        if(extend) {
            List<Announcement> list = announcement.getItems();
            List<Announcement> data = new ArrayList<Announcement>(getHeaderItems());
            if(list.size() > 0) {
                data.addAll(list);
            } else {
                // empty-state row
                Announcement noData = new Announcement();
                noData.setId("announcements_empty");
                // The base empty view type draws this item from its message and layout attributes.
                noData.setViewType(BaseListDataAdapter.LIST_ITEM_EMPTY);
                noData.setAttr(getString(R.string.KEY_MESSAGE), "No data here.");
                noData.setAttr(getString(R.string.KEY_LAYOUT), R.drawable.no_announcements);
                data.add(noData);
            }
            // The list is replaced in place, so super.setResource reads the composed rows through
            // the same announcement object.
            announcement.items.clear();
            announcement.items.addAll(data);
        }
        super.setResource(announcement, extend);
    }

    /**
     * Builds the fixed rows in order: user header, My Records header, link grid, Announcements
     * header. The ids are fixed strings, and onActivityResult looks up the user header by
     * "header".
     */
    protected List<Announcement> getHeaderItems(){
        List<Announcement> items = new ArrayList<>();
        Announcement headerUser = new Announcement();
        headerUser.setId("header");
        headerUser.setViewType(AnnouncementDataAdapter.LIST_ITEM_HEADER_USER);
        // The session user is stored on the row so the header can show it; onActivityResult sets
        // it again after the LRC screen.
        headerUser.setAttr(getString(R.string.KEY_USER), SessionManager.auth());
        items.add(headerUser);

        // view type 1 is a section header
        Announcement myRecords = new Announcement();
        myRecords.setId("header_my_records");
        myRecords.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        myRecords.setAttr(getString(R.string.KEY_VALUE), getString(R.string.my_records));
        items.add(myRecords);

        Announcement links = new Announcement();
        links.setId("my_records_links");
        links.setViewType(AnnouncementDataAdapter.LIST_ITEM_LINKS);
        items.add(links);

        Announcement announcements = new Announcement();
        announcements.setId("header_announcements");
        announcements.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        announcements.setAttr(getString(R.string.KEY_VALUE), getString(R.string.announcements));
        items.add(announcements);

        return items;
    }

    @Override
    public void initialize() {
        // Set before super.initialize so pagination is already on while the base fragment sets
        // itself up.
        paginated = true;
        super.initialize();
        // The badge is stored as a string, and a missing key gives 0. Integer.valueOf throws on a
        // stored value that is not numeric.
        badge = (SessionManager.getData(getString(R.string.KEY_BADGE)) != null) ? Integer.valueOf(SessionManager.getData(getString(R.string.KEY_BADGE))) : 0;
        ImageView noDataImage = listEmpty.findViewById(R.id.emptyImage);
        // Swaps the base empty view's image for the announcements one.
        noDataImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_announcements));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.notification_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem myMenuItem = menu.findItem(R.id.notification);
        View actionView = MenuItemCompat.getActionView( myMenuItem );
        // This local TextView hides the badge field, so the count is read through this.badge.
        TextView badge = (TextView) actionView.findViewById(R.id.badge);
        int count = this.badge;
        String badgeText = null;
        // Examples: 0 hides the badge, 7 shows "7", and 100 or more shows "+99".
        if(count > 99) {
            badgeText = "+99";
        } else if (count > 0) {

            badgeText = String.valueOf(count);
        }
        if(badgeText != null){
            badge.setVisibility(View.VISIBLE);
            badge.setText(badgeText);
        } else {
            badge.setVisibility(View.GONE);
            badge.setText(null);
        }
        // The custom action view takes the click itself, so it forwards the click to
        // onOptionsItemSelected for the same handling as the menu item.
        actionView.setOnClickListener(view -> onOptionsItemSelected(myMenuItem));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.notification) {
            try {
                JSONObject obj = (JSONObject) SessionManager.getObject(getString(R.string.KEY_NOTIFICATION), JSONObject.class);
                if(obj != null) {
                    // Marks notifications as read by saving the stored notification's timestamp
                    // under KEY_TIMESTAMP, or the user's timestamp when that key is missing or
                    // null. The badge is then reset to "0".
                    SessionManager.saveData((!obj.has(getString(R.string.KEY_TIMESTAMP)) || obj.isNull(getString(R.string.KEY_TIMESTAMP))) ? SessionManager.auth().timestamp : obj.getString(getString(R.string.KEY_TIMESTAMP)), getString(R.string.KEY_TIMESTAMP));
                    SessionManager.saveData("0", getString(R.string.KEY_BADGE));
                    this.badge = 0;
                    // Redraws the menu so onCreateOptionsMenu hides the badge.
                    invalidateOptionsMenu();
                    Log.e("Badge saved timestamp", SessionManager.getData("timestamp"));
                }
            } catch(JSONException e) {
                e.printStackTrace();
                Log.e("Error", e.getMessage());
            }
            // Navigation happens even when no notification object is stored or the JSON fails.
            Navigation.findNavController(getView()).navigate(R.id.notificationsFragment);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Announcement newResource(String strJson) {
        return Announcement.initWithJson(strJson);
    }

    @Override
    public AnnouncementDataAdapter newAdapter(){
        return new AnnouncementDataAdapter(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // returning OK from the LRC screen refreshes the user header
        if(requestCode == 1100 && resultCode == Activity.RESULT_OK){
            Announcement header = getItemById("header");
            header.setAttr(getString(R.string.KEY_USER), SessionManager.auth());
            // Only the user header row is updated in place, found by its fixed id.
            adapter.updateItem(adapter.getPositionById("header"), header);
        }
    }

    @Override
    public void onBadgeChange(String sender, String message){
        try {
            // sender is a JSON object with a "data" string, and message is the new count; for
            // example, message "3" sets the badge to 3. If "data" is missing, getString throws,
            // and the menu is not redrawn even though the count has changed.
            JSONObject obj = new JSONObject(sender);
            this.badge = Integer.valueOf(message);
            String data = obj.getString("data");
            Log.e("Dashboard", ""  + data);
            // A "valid-id" event while the dashboard is visible reloads the data silently, then
            // asks for a rating only if the refreshed user's ID status is valid.
            if (data != null && data.contains("valid-id") && isVisible()) {
                loadDataSilent((o, e) -> {
                    User user = SessionManager.auth();
                    if (user.valid_identification_status == User.VALID_IDENTIFICATION_STATUS_VALID) {
                        ShareManager.rateApp(getContext(), getActivity(), null);
                    }
                });
            }
            if (data != null && data.contains("change-request-updated") && isVisible()) {
                // A "change-request-updated" event while the dashboard is visible asks for a
                // rating right away, without reloading.
                ShareManager.rateApp(getContext(), getActivity(), null);
            }
            invalidateOptionsMenu();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showBanners(){
        if(banner != null){
            List<Banner> banners = new ArrayList<>();
            User user = SessionManager.auth();
            // only banners not yet shown to this user
            for(int i = 0; i < banner.getItems().size(); i++){
                Banner b = banner.items.get(i);
                // For example, if the value under "promo_42" equals b.uuid, the banner is skipped;
                // a different uuid or no stored value lets it through.
                String saveData = SessionManager.getData(b.code + "_" + user.getId());
                if(saveData == null || !b.uuid.equals(saveData)){
                    banners.add(b);
                }
            }
            if(banners.size() > 0) {
                // rootView is passed on so the banner pages navigate from the dashboard's view.
                DialogFragment dialog = new BannerDialogFragment(banners, rootView);
                dialog.show(getChildFragmentManager(), "Banner");
            }
        }
    }

    public void showLRC(){
        User user = SessionManager.auth();
        // Only registration status 3 shows the prompt, and a null status skips it.
        if(user.user_registration_status != null && Integer.parseInt(user.user_registration_status) == 3){
            updateUserRegistration((object, error) -> {
                // The dialog appears only when the server post returns a non-null result.
                if(object != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setView(LayoutInflater.from(getContext()).inflate(R.layout.lrc_info_layout, null));
                    builder.setTitle("Complete your LRC");
                    builder.setPositiveButton("Proceed", (DialogInterface.OnClickListener) (dialog1, which) -> {
                        dialog1.dismiss();
                        HashMap<String, Serializable> attr = new HashMap<>();
                        attr.put("navigation_id", R.navigation.nav_lrc);
                        attr.put("destination_id", R.id.lrcFragment);
                        attr.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);
                        // Request code 1100 matches the check in onActivityResult, which refreshes
                        // the header when the LRC screen returns OK.
                        NavigationManager.pushActivity(PageFragmentController.class, attr, 1100);
                    });
                    builder.setNegativeButton("Cancel", (DialogInterface.OnClickListener) (dialog12, which) -> {
                        dialog12.dismiss();
                        // Declining the LRC prompt goes on to the banner dialog.
                        showBanners();
                    });
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Tells the server the user logged in with a pending registration, using action
     * "user-registration-logged-in". The progress indicator is hidden on success or replaced by an
     * error on failure, and the callback runs in both cases.
     */
    public void updateUserRegistration(ResultInterface<String> resultInterface){
        User user = SessionManager.auth();
        HashMap attrs = new HashMap<>();
        attrs.put("user_registration_id", user.user_registration_id);
        attrs.put("action", "user-registration-logged-in");
        UIManager.showProgress();
        HttpClientApi.postUser(attrs, (object, error) -> {
            if(error != null){
                UIManager.showError(error);
            } else {
                UIManager.hideProgress();
            }
            resultInterface.onComplete(object, error);
        });
    }

    @Override
    public boolean onBackPress() {
        // Back closes the hosting activity, and returning true marks the press as handled.
        NavigationManager.dismissActivity();
        return true;
    }
}
