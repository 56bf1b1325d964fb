/*
 * Base screen for the app. onCreate initializes Firebase and inflates the layout when getLayoutId
 * is nonzero. It then binds the static managers and network helpers to this activity, builds the
 * toolbar and any drawers, and registers a local broadcast receiver for three chat actions. On the
 * first onStart, reload starts drawer badges and calls the subclass's loadData hook; when that
 * hook reports back, chat starts and initResultInterface is told. onResume binds the same helpers
 * to this activity again each time it comes back to the front. Chat broadcasts are parsed into
 * Channel and ChannelMessage models and passed to the overridable onChatInvite and
 * onChatMessageReceived handlers.
 */
package ph.raltafen.raltaFen.Activities.Base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Date;

import ph.raltafen.raltaFen.Activities.Chat.ChatsActivity;
import ph.raltafen.raltaFen.Activities.Profile.MembershipDueActivity;
import ph.raltafen.raltaFen.Models.Channel;
import ph.raltafen.raltaFen.Models.ChannelMessage;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.NotificationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Managers.PubnubManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.ShareManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.BadgeApi;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.AppDrawerMain;
import ph.raltafen.raltaFen.Views.Components.AppDrawerProfile;
import ph.raltafen.raltaFen.Views.Components.AppToolbar;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Signed-in user, read from SessionManager.auth in initialize and again in onResume; null when
     * no session exists.
     */
    protected User user;
    /**
     * Guards reload so loadData starts once per activity instance. It is set as soon as loadData
     * is called, not when its callback fires.
     */
    protected boolean loaded = false;
    protected boolean debug = false;

    /**
     * True from onStart or onResume until onPause or onDestroy; onChatMessageReceived only posts
     * notifications while it is true.
     */
    protected boolean isActive = false ;
    /**
     * hasDrawerMain and hasDrawerProfile are read in initializeUI, so a subclass must set them
     * before super.onCreate for the drawers to exist.
     */
    protected boolean hasDrawerMain = false;
    protected boolean hasDrawerProfile = false;
    /**
     * When true, a back press that closes no drawer goes to the default system handling instead of
     * dismissActivity.
     */
    protected boolean isMainPage = false;
    /**
     * Set false in a subclass to keep the payment snackbar from showing.
     */
    protected boolean showNotify = true;

    protected Snackbar snackbarNotify = null;

    public AppToolbar appToolbar;
    protected AppDrawerProfile appDrawerProfile;
    protected AppDrawerMain appDrawerMain;

    /**
     * Optional callback, run once after the first loadData reports back and after startChat.
     */
    protected ResultInterface initResultInterface;

    /**
     * Built lazily by _registerIntentFilter; stays null if no action is added, and then no
     * receiver is registered.
     */
    private IntentFilter intentFilter;
    /**
     * Forwards every broadcast to onBroadcastReceived, so subclasses override that method rather
     * than replacing the receiver.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(context, intent);
        }
    };






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseApp.initializeApp(this);
        // A layout id of 0 skips inflation here, so a subclass can set its own content view in
        // initialize.
        if(getLayoutId() != 0) setContentView(getLayoutId());
        // initialize has to come before initializeBroadcast, because it adds the actions that the
        // receiver is registered with.
        initialize();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initializeUI();
        initializeBroadcast();

    }



    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;

        // Called on every start, but loadData only runs the first time because of the loaded flag.
        reload();

    }


    protected void reload(){

        if(!loaded){

            // Badges start only when the main drawer was built, is enabled, and a user is signed
            // in.
            if(appDrawerMain != null && hasDrawerMain && SessionManager.auth() != null) appDrawerMain.startBadge();

            // The default loadData never calls back, so startChat and initResultInterface run only
            // if a subclass's loadData invokes this callback.
            loadData(true, new ResultInterface() {
                @Override public void onComplete(Object result, Exception exception) {

                    startChat();

                    if(initResultInterface != null) {
                        initResultInterface.onComplete(result, exception);
                    }

                }
            });
            loaded = true;
        }

        // Runs on every start, so each return to the screen builds and shows a new snackbar while
        // the payment conditions hold.
        startSnackBarNotify();

    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;

        UIManager.initialize(this);
        NavigationManager.initialize(this);
        SessionManager.initialize(this);
        ShareManager.initialize(this);
        NotificationManager.initialize(this);

        HttpClientApi.setContext(this);
        BadgeApi.setContext(this);

        Utilities.initialize(this);
        SessionManager.initialize(this);
        HttpClientApi.initialize(this);
        BadgeApi.initialize(this);

        // The user is read again on resume and the drawer header redrawn, so profile changes made
        // on other screens show up here.
        user = SessionManager.auth();
        if(appDrawerMain != null) appDrawerMain.renderDrawerHeader();


    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        // Hides any progress indicator this screen left up when it leaves the foreground.
        UIManager.hideProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isActive = false;
        UIManager.hideProgress();
        removeBroadcast();

    }

    /**
     * Subclasses that override this should call super; otherwise the managers stay unbound and the
     * chat actions are never registered.
     */
    protected void initialize(){

        UIManager.initialize(this);
        NavigationManager.initialize(this);
        SessionManager.initialize(this);
        ShareManager.initialize(this);
        NotificationManager.initialize(this);

        HttpClientApi.setContext(this);
        BadgeApi.setContext(this);

        Utilities.initialize(this);
        SessionManager.initialize(this);
        HttpClientApi.initialize(this);
        BadgeApi.initialize(this);

        user = SessionManager.auth();

        // The debug flag comes from a boolean resource, so it can vary per build resource set.
        debug = getResources().getBoolean(R.bool.debug);

        _registerIntentFilter("chat-global-event");
        _registerIntentFilter("chat-invite");
        _registerIntentFilter("chat-message-received");

    }

    /**
     * The toolbar is always built; each drawer is built only when its has-flag is already true.
     */
    protected void initializeUI(){

        appToolbar = new AppToolbar(this);
        appToolbar.initialize();

        if (hasDrawerMain) appDrawerMain = new AppDrawerMain(this, appToolbar);

        if (hasDrawerProfile) appDrawerProfile = new AppDrawerProfile(this, appToolbar);

    }

    /**
     * Hook for subclasses to fetch screen data; this default does nothing and never calls
     * resultInterface.
     */
    protected void loadData(boolean showProgress, final ResultInterface resultInterface){


    }

    /**
     * Shows an indefinite snackbar only when notify is on, a user is signed in, payment is
     * allowed, there is a notify_payment message, and the layout has a mainContent view. Tapping
     * the text opens MembershipDueActivity, and Dismiss hides it.
     */
    protected void startSnackBarNotify() {
        User user = SessionManager.auth();
        if (showNotify && user != null && user.allow_payment && (user.notify_payment != null) && (findViewById(R.id.mainContent) != null)) {
            snackbarNotify = Snackbar.make(findViewById(R.id.mainContent), user.notify_payment, Snackbar.LENGTH_INDEFINITE);
            snackbarNotify.setAction("Dismiss", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbarNotify.dismiss();
                }
            });

            TextView textView = (TextView) snackbarNotify.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
            textView.setTextColor(-1);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (snackbarNotify != null)
                        NavigationManager.pushActivity(MembershipDueActivity.class);
                }
            });
            snackbarNotify.show();
        }
    }

    /**
     * Dismisses the snackbar only when the conditions that would show it no longer hold; while
     * they still hold it stays visible. It does nothing if no snackbar was ever built.
     */
    protected void stopSnackBarNotify(){

        if (snackbarNotify == null) return;

        User user = SessionManager.auth();
        if (showNotify && user != null && user.allow_payment && (user.notify_payment != null) && (findViewById(R.id.mainContent) != null)) {}
        else{
            snackbarNotify.dismiss();
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to PermissionManager so the code that asked for the permission
        // receives it.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Return 0 to skip the setContentView in onCreate.
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Adds an action only once; it only takes effect if called before initializeBroadcast, since
     * the filter is passed at registration.
     */
    protected void _registerIntentFilter(String intent){
        if(intentFilter == null) intentFilter = new IntentFilter();
        if(!intentFilter.hasAction(intent)) intentFilter.addAction(intent);


    }

    protected void removeBroadcast() {
        if (broadcastReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);

    }

    /**
     * Registers the receiver only when at least one action has been added.
     */
    protected void initializeBroadcast() {
        if (intentFilter != null && intentFilter.countActions() > 0)
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

    }


    /**
     * Hides the keyboard first. An open main drawer is closed before an open profile drawer; for
     * example, with both open, one press closes only the main drawer. With no drawer open, the
     * main page falls back to the default handling and any other page calls dismissActivity.
     */
    @Override
    public void onBackPressed() {

        Utilities.hideKeyboard(this);

        if (appDrawerMain == null && appDrawerProfile == null){

            if(isMainPage) super.onBackPressed();
            else dismissActivity();

        }else{

            DrawerLayout drawerLayoutMain = null;
            DrawerLayout drawerLayoutProfile = null;

            if(appDrawerMain != null) drawerLayoutMain = appDrawerMain.getDrawerLayout();
            if(appDrawerProfile != null) drawerLayoutProfile = appDrawerProfile.getDrawerLayout();

            if((drawerLayoutMain != null) && (drawerLayoutMain.isDrawerOpen(appDrawerMain.getGravity()))){

                drawerLayoutMain.closeDrawer(appDrawerMain.getGravity());

            }else if((drawerLayoutProfile != null) && (drawerLayoutProfile.isDrawerOpen(appDrawerProfile.getGravity()))) {

                drawerLayoutProfile.closeDrawer(appDrawerProfile.getGravity());

            }else{

                if(isMainPage) super.onBackPressed();
                else dismissActivity();

            }
        }






    }


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like back, and returning true marks the navigation as
        // handled.
        onBackPressed();
        return true;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void startChat(){

        // Uses the user field set in initialize or onResume; chat starts only when PubnubManager
        // allows it for that user.
        if (PubnubManager.isChatEnabled(user))
            PubnubManager.start(getApplicationContext(), user, null);

    }

    protected void onBroadcastReceived(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        SessionManager.auth();

        if(intent.getAction() != null){
            String action = intent.getAction();

            if(action.equals("chat-invite")){

                // The data extra is one JSON string holding the message fields and a nested
                // channel object. The channel part is serialized again and parsed on its own into
                // a Channel.
                JsonObject data = new Gson().fromJson(b.getString("data"),JsonObject.class);

                ChannelMessage channelMessage = (ChannelMessage) ChannelMessage.initWithJson(b.getString("data"), ChannelMessage.class);
                Channel channel = (Channel) Channel.initWithJson(new Gson().toJson(data.get("channel")),Channel.class);

                onChatInvite(context, b, channelMessage, channel, b.getString("sender_id"));

            }
            else if(action.equals("chat-message-received")){

                // The metadata extra carries a User object; its id is filled from sender_id.
                User sender = (User) b.get("metadata");
                sender.id = b.getString("sender_id");
                String channelId = b.getString("channel");

                ChannelMessage msg = (ChannelMessage) ChannelMessage.initWithJson(b.getString("message"), ChannelMessage.class);
                // The chat payload keeps its body in text, which is copied into message for the
                // app's model.
                msg.message = msg.text;
                msg.channel_id = channelId;
                msg.given_name = (msg.user_id == null) ? null : sender.getFirstName();
                msg.last_name = (msg.user_id == null) ? null : sender.getLastName();
                msg.photo = (msg.user_id == null) ? null : sender.photo;
                // timestamp is read as epoch milliseconds and formatted with the MySQL date
                // pattern for both insert and update times.
                msg.insert_time = Utilities.dateToString(new Date(b.getLong("timestamp")), Constants.MYSQL_DATE_FORMAT);
                msg.update_time = Utilities.dateToString(new Date(b.getLong("timestamp")), Constants.MYSQL_DATE_FORMAT);

                Channel channel = new Channel();
                channel.id = msg.channel_id;
                channel.name = sender.channel;

                // A message with no type is a normal user message and gets the sender's id, name
                // and photo. A typed message, such as chat_message_type_leave, is given user_id
                // "0".
                if (msg.message_type == null || msg.message_type.isEmpty()){
                    msg.user_id = sender.getId();
                    msg.given_name = sender.getFirstName();
                    msg.last_name = sender.getLastName();
                    msg.photo = sender.photo;
                    msg.message_type = "";
                }else{
                    msg.user_id = "0";
                }

                onChatMessageReceived(context, b, channel, msg, sender);

            }
            else if(action.equals("chat-global-event")){

            }


        }

    }

    /**
     * Joins the invited channel with push enabled.
     */
    protected void onChatInvite(Context context, Bundle b, ChannelMessage channelMessage, Channel channel, String sender_id){

        Intent intent = new Intent(context, ChatsActivity.class);
        intent.putExtra(getString(R.string.KEY_CHANNEL), channel);

        PubnubManager.joinChannelsWithPush(Arrays.asList(channel), null);

    }

    protected void onChatMessageReceived(Context context, Bundle b, Channel channel, ChannelMessage msg, User sender){

        // When the current user's own leave message arrives while the screen is active, the
        // channel is also left with push.
        if(msg.message_type.equals("chat_message_type_leave") && isActive && sender.getId().equals(user.getId())){
            PubnubManager.leaveChannelIdsWithPush(Arrays.asList(msg.channel_id));
        }

        // No notification is posted while inactive, for the user's own messages, or for a muted
        // channel.
        if(!isActive || (isActive && sender.getId().equals(user.getId()))) return;
        if(PubnubManager.isChannelMuted(channel.getId())) return;

        Intent intent = new Intent(this, ChatsActivity.class);
        intent.putExtra("channel", channel);

        String messageId = msg.channel_id;
        String titleId = sender.channel;
        String disturbId = sender.channel;
        String text = "";

        // Plain messages are shown as "first last: body"; typed messages show only the body.
        if (msg.message_type == null || msg.message_type.isEmpty()){
            text = sender.getFirstName() + " " + sender.getLastName() + ": ";
        }

        text += msg.message;

        NotificationManager.sendNotification(getApplicationContext(), intent, messageId, titleId, disturbId, text);

    }


    /**
     * Screens leave through NavigationManager.popActivity rather than calling finish directly.
     */
    protected void dismissActivity(){

        NavigationManager.popActivity();

    }


}
