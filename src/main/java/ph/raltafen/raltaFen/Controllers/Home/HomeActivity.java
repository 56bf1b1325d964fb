/*
 * Entry routing activity with no layout of its own. initialize enables push auto-init and clears
 * the session if the configured server host changed. It also clears the user-updated marker. Each
 * onResume runs startHome, which branches on the onboarding flag. It may refresh the user once,
 * then routes to onboarding, the employment form, sign-in or the main screen. A broadcast with the
 * "invalid-refresh-token" action tears down the session and opens sign-in.
 */
package ph.raltafen.raltaFen.Controllers.Home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelvalin.core.Activities.BaseActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Auth.SignInActivity;
import ph.raltafen.raltaFen.Controllers.Home.Form.RequireEmploymentFormActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.NotificationManager;
import ph.raltafen.raltaFen.Models.Managers.PubnubManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.BadgeApi;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class HomeActivity extends BaseActivity {

    /**
     * Set to true on every routing path that ends by presenting another screen or dialog.
     */
    boolean hasLoaded = false;

    @Override public void initialize() {
        super.initialize();

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // On first run no host is stored, so the current one is saved and the following check
        // passes without clearing anything.
        if(SessionManager.getData("host") == null){
            SessionManager.saveData(getString(R.string.host),"host");
        }
        // A stored host that differs from R.string.host, as when the app is pointed at another
        // server, wipes the user session before the new host is saved.
        if(!getString(R.string.host).equals(SessionManager.getData("host"))){
            SessionManager.clearUserSession();
            SessionManager.saveData(getString(R.string.host),"host");
        }

        // Clearing the marker on each creation makes startHome refresh the user from the server
        // once per launch.
        SessionManager.removeData(getString(R.string.KEY_USER_UPDATED));
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context,intent);
        onRefreshTokenInvalid(context,intent);
    }

    /**
     * Reacts only to the "invalid-refresh-token" action. Other actions and intents without an
     * action pass through untouched.
     */
    protected void onRefreshTokenInvalid(Context context, Intent intent){
        Bundle extras = intent.getExtras();

        if(intent.getAction() != null){
            String action = intent.getAction();
            String message = intent.getStringExtra("message");
            if (action.equals("invalid-refresh-token")) {
                // Teardown waits for the user to acknowledge the expiry dialog.
                UIManager.showSessionExpired("Session has expired. Please re-login.", view -> {
                    UIManager.showProgress();
                    // The progress indicator is shown for 800 ms before the network clients,
                    // session, channels and badge polling are torn down. Sign-in then opens.
                    Utilities.setTimeout(() -> {
                        UIManager.hideProgress();
                        HttpClientApi.destroy();
                        SessionManager.clearUserSession();
                        PubnubManager.leaveAllChannels();
                        BadgeApi.destroy();
                        NavigationManager.presentActivity(SignInActivity.class);
                        hasLoaded = true;
                    }, 800);
                });
            }
        }
    }

    protected void startHome(){
        String updatedValue = (String) SessionManager.getObject(getString(R.string.KEY_USER_UPDATED), String.class);

        // Boolean.parseBoolean gives false for null, so a missing KEY_ONBOARD value sends the user
        // to onboarding.
        boolean onboard = Boolean.parseBoolean(SessionManager.getData(getString(R.string.KEY_ONBOARD)));
        if(onboard){
            // The refresh runs only when a user is stored and the marker is absent. Once the
            // marker is saved after success, later onResume calls go straight to startApp.
            if(updatedValue == null && SessionManager.auth() != null){
                UIManager.showProgress("Initializing Data");
                SessionManager.updateUser((result, error) ->{
                    if(error != null){
                        // A failed refresh drops the session and the access token. startApp then
                        // continues with whatever user remains stored.
                        SessionManager.clearUserSession();
                        SessionManager.removeData(getString(R.string.KEY_ACCESS_TOKEN));
                        startApp();
                    }else {
                        SessionManager.saveObject(getString(R.string.KEY_USER_UPDATED), "updated");
                        User user = SessionManager.auth();
                        // An account whose status is not active has its stored user removed. The
                        // inactive-account message is shown, and closing it leads to
                        // presentMainPage.
                        if(user.status != User.USER_STATUS_ACTIVE){
                            SessionManager.removeData(getString(R.string.KEY_USER));
                            UIManager.hideProgress();
                            UIManager.showOk(getString(R.string.MESSAGE_ERROR_ACCOUNT_INACTIVE), getString(R.string.TITLE_OOPS), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    presentMainPage();
                                    hasLoaded = true;
                                }
                            });
                        }else{
                            startApp();
                        }
                    }
                });
            }else {
                startApp();
            }
        }else{
            NavigationManager.presentActivity(OnBoardingActivity.class);
            hasLoaded = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startHome();
    }

    /**
     * Leaves all chat channels and hides any progress left from startHome before routing.
     */
    protected void startApp(){
        User user = SessionManager.auth();

        PubnubManager.leaveAllChannels();

        UIManager.hideProgress();

        // Users flagged require_employment must fill in the employment form first. It opens as
        // standalone with request code 1092.
        if(user != null && user.require_employment){
            HashMap<String,Serializable> extras = new HashMap<>();
            extras.put("key","employment");
            extras.put("standalone",true);
            NavigationManager.presentActivity(RequireEmploymentFormActivity.class,extras,1092);
        }else {
            presentMainPage();
        }
        hasLoaded = true;
    }

    /**
     * With no user, sign-in opens and receives the code query parameter from the launching URI, if
     * there is one. With a user, the main screen opens only when push registration returns no
     * error. On error the error is shown, and dismissing it tries the registration again.
     */
    protected void presentMainPage(){
        if(SessionManager.auth() == null) {
            Intent intent = this.getIntent();
            HashMap<String,Serializable> extras = new HashMap<>();
            if (intent != null && intent.getData() != null) {
                Uri uriData = intent.getData();
                String code = uriData.getQueryParameter("code");
                extras.put("code", code);
            }
            NavigationManager.presentActivity(SignInActivity.class,extras);
        }
        else{
            NotificationManager.registerPushNotification((result, error) ->{
                if(error == null){
                    NavigationManager.presentActivity(MainActivity.class);
                }else {
                    UIManager.showError(error, dialog -> presentMainPage());
                }
            });
        }
    }

    /**
     * Empty on purpose for this activity: no chat is started from the routing screen.
     */
    @Override protected void startChat(){

    }

    @Override public int getLayoutID() {
        // No layout id is given because this activity only routes to other screens.
        return 0;
    }
}
