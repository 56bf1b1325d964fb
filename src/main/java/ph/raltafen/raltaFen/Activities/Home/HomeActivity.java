/*
 * Decides where the app goes on each start. Users who have not finished onboarding are sent to the
 * onboarding screen; everyone else reaches the landing page. initialize clears a session marker,
 * so the first startHome call refreshes the signed-in user through SessionManager.updateUser. The
 * update callback stores the marker, so later starts skip the refresh. It then either continues
 * through startApp or, for an inactive account, removes the saved user and shows an error dialog.
 * startApp starts Pubnub chat first when the user has it enabled, then presents the landing page.
 */
package ph.raltafen.raltaFen.Activities.Home;

import ph.raltafen.raltaFen.Models.User;
import android.content.DialogInterface;

import com.google.firebase.messaging.FirebaseMessaging;

import ph.raltafen.raltaFen.Activities.Base.BaseActivity;
import ph.raltafen.raltaFen.Controllers.Home.OnBoardingActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PubnubManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;

public class HomeActivity extends BaseActivity {
    @Override
    protected void initialize() {
        super.initialize();
        showNotify = false;
        // Turns on automatic Firebase Messaging initialization, which lets the messaging token be
        // generated without a further call.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        Boolean.parseBoolean(SessionManager.getData(getString(R.string.KEY_ONBOARD)));

        // Clearing the marker makes the next startHome refresh the user from the server again.
        SessionManager.removeData(getString(R.string.KEY_USER_UPDATED));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not only on creation, so coming back to this activity routes
        // again.
        startHome();
    }

    /**
     * Empty override; on this screen chat is started only through startApp.
     */
    @Override
    protected void startChat() {}

    protected void startHome() {
        String userUpdated = (String) SessionManager.getObject(getString(R.string.KEY_USER_UPDATED), String.class);


        // parseBoolean gives false for a missing value or any text other than "true", so an absent
        // flag means not onboarded.
        Boolean iBoarded = Boolean.parseBoolean(SessionManager.getData(getString(R.string.KEY_ONBOARD)));

        if (iBoarded)
        {
            // The refresh happens only when no marker is stored and a user is signed in; otherwise
            // the app goes straight to startApp.
            if (userUpdated == null && SessionManager.auth() != null)
            {
                UIManager.showProgress("Initializing Data");
                SessionManager.updateUser(new ResultInterface() {
                    @Override
                    public void onComplete(Object result, Exception ex) {
                        // The marker is saved whatever the outcome, even when ex is set, so the
                        // refresh is not retried on the next start.
                        SessionManager.saveObject(getString(R.string.KEY_USER_UPDATED), "updated");
                        if (SessionManager.auth().status == User.USER_STATUS_ACTIVE) {
                            startApp();
                            return;
                        }

                        // An inactive account loses its stored user entry before the dialog is
                        // shown.
                        SessionManager.removeData(getString(R.string.KEY_USER));
                        UIManager.showOk(getString((R.string.MESSAGE_ERROR_ACCOUNT_INACTIVE)), getString(R.string.TITLE_OOPS), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // The progress shown above is hidden only after the user dismisses
                                // the dialog.
                                UIManager.hideProgress();
                                UIManager.presentLandingPage();
                            }
                        });
                    }
                });
            }
            else startApp();
        }
        else
        {
            NavigationManager.presentActivity(OnBoardingActivity.class);
            // The onboarding screen replaces this one instead of stacking on top of it.
            NavigationManager.dismissActivity();
        }
    }

    protected void startApp() {
        // The chat path is taken only when someone is signed in and PubnubManager reports chat
        // enabled for that user.
        if (SessionManager.auth() != null && PubnubManager.isChatEnabled(SessionManager.auth())) {
            PubnubManager.start(getApplicationContext(), SessionManager.auth(), new ResultInterface() {
                @Override
                public void onComplete(Object result, Exception ex) {
                    // Progress is hidden here only when starting fails; the landing page is
                    // presented in both cases.
                    if (ex != null) UIManager.hideProgress();
                    UIManager.presentLandingPage();
                }
            });
        } else {
            // With no user or chat disabled, any channels already joined are left before moving
            // on.
            PubnubManager.leaveAllChannels();
            UIManager.hideProgress();
            UIManager.presentLandingPage();
        }
    }

    @Override
    protected int getLayoutId() {
        // Returns 0, which is not a valid resource id, so no layout is given for this screen.
        return 0;
    }
}
