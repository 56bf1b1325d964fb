/*
 * Shows the signed-in user's profile, also printing the loaded user as indented JSON in a
 * scrollable text view. loadData gives the display fragment the session user's id and calls
 * loadUser, which hides the content behind a shimmer placeholder, fetches the user, stores a
 * non-null result in the session and redraws the drawer header. Half a second later it reveals the
 * content and checks the stored user's status: an inactive account gets a dialog that clears the
 * stored user and returns to the landing page, otherwise snackbar notifications are turned on. A
 * RESULT_OK return for request code 1093 reloads the user after the same delay.
 */
package ph.raltafen.raltaFen.Activities.Profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Activities.Base.BaseFragmentActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Displays.DisplayProfileFragment;

public class ProfileActivity extends BaseFragmentActivity<DisplayProfileFragment> {

    /**
     * Placeholder shown with a shimmer while loadUser runs; its visibility is always the opposite
     * of mainContent's.
     */
    ShimmerFrameLayout pageLoader;
    /**
     * Real profile content, hidden during loading and revealed in the delayed step of loadUser.
     */
    View mainContent;

    @Override
    protected void initialize() {
        super.initialize();
        // Set after super.initialize so they override the base defaults; showNotify stays false
        // until a load confirms an active account.
        hasDrawerProfile = true;
        showNotify = false;
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.setTitle(getString(R.string.TITLE_MY_PROFILE));
        appToolbar.applyBackButton();

        // The drawer may be absent, so it is only marked as being on the profile screen when it
        // exists.
        if (appDrawerMain != null) {
            appDrawerMain.setProfileActivity(true);
        }

        // Both views are looked up once here and must exist before loadUser runs, since loadUser
        // uses them without null checks.
        pageLoader = (ShimmerFrameLayout) findViewById(R.id.pagePlaceholder);
        mainContent = findViewById(R.id.mainContent);
    }

    @Override
    protected void loadData(boolean loading, ResultInterface callback) {
        super.loadData(loading, callback);
        User user = SessionManager.auth();
        // The fragment needs the user id before loadUser asks it to fetch the user; a null session
        // user would throw here.
        componentFragment.setUserId(user.id);
        loadUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the profile once a profile edit screen returns successfully
        if (resultCode == RESULT_OK && requestCode == 1093){
            // Only results for request code 1093 trigger this; any other code or result is ignored
            // apart from the base handling above.
            Utilities.setTimeout(new Runnable() {
                @Override
                public void run() {
                    loadUser();
                }
            }, 500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notifications are stopped on every resume and restarted only when loadUser finds the
        // account active.
        stopSnackBarNotify();
    }

    protected void loadUser(){
        // Swaps the content for the shimmer placeholder so stale data is not shown while the
        // request runs.
        mainContent.setVisibility(View.GONE);
        pageLoader.setVisibility(View.VISIBLE);
        pageLoader.startShimmer();

        UIManager.showProgress();
        componentFragment.loadUser(new ResultInterface() {
            @Override
            public void onComplete(Object results, Exception e) {
                // The text view is looked up on each callback and is made scrollable so long JSON
                // can be read.
                TextView userTextView = (TextView) findViewById(R.id.userText);
                userTextView.setMovementMethod(new ScrollingMovementMethod());
                try {
                    // Gson serializes the result and org.json re-parses it so toString(4) can
                    // indent by four spaces; a null or non-object result makes the JSONObject
                    // constructor throw, which is only logged, leaving the text unchanged.
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(results));
                    userTextView.setText(jsonObject.toString(4));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // Only a non-null result replaces the stored user; otherwise the status check
                // below reads the user already in the session.
                if (results != null){
                    SessionManager.saveObject(results, getString(R.string.KEY_USER));
                    if (appDrawerMain != null) {
                        appDrawerMain.renderDrawerHeader();
                    }
                }

                // The reveal and status check wait 500 ms after the callback; the progress
                // indicator and shimmer stay visible until then.
                Utilities.setTimeout(new Runnable() {
                    @Override
                    public void run() {
                        UIManager.hideProgress();
                        pageLoader.stopShimmer();
                        mainContent.setVisibility(View.VISIBLE);
                        pageLoader.setVisibility(View.GONE);
                        // The status is read back from the session, so it reflects the user just
                        // saved when the load returned one.
                        if (SessionManager.auth().status != User.USER_STATUS_ACTIVE){
                            UIManager.showOk(getString(R.string.MESSAGE_ERROR_ACCOUNT_INACTIVE), getString(R.string.TITLE_OOPS), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Dismissing the dialog removes the stored user before the
                                    // landing page is shown, so the inactive account is no longer
                                    // in the session.
                                    SessionManager.removeData(getString(R.string.KEY_USER));
                                    UIManager.presentLandingPage();
                                }
                            });
                        } else {
                            // showNotify must be true before startSnackBarNotify is called, since
                            // it was forced false in initialize.
                            showNotify = true;
                            startSnackBarNotify();
                        }
                    }
                }, 500);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity;
    }
}
