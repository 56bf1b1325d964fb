/*
 * Base screen that sets its layout from getLayoutID, locks portrait orientation, points shared
 * static managers and network helpers at itself and reads the signed-in user from SessionManager.
 * Lifecycle callbacks keep the active flag in step with visibility, and onStart calls loadData
 * while mountable is true. onLoadData starts the snackbar and chat. Each action name is registered
 * through registerIntentFilter before the receiver interface's own initialize runs. Received
 * broadcasts go to onChatBroadcast, which turns chat-invite and chat-message-received extras into
 * Channel and ChannelMessage models and passes them to overridable hooks; onChatMessageReceived
 * turns messages into notifications.
 */
package com.pelvalin.core.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvalin.core.Activities.Interfaces.ActivityInterface;
import com.pelvalin.core.Activities.Interfaces.AlertInterface;
import com.pelvalin.core.Activities.Interfaces.BroadcastReceiverInterface;
import com.pelvalin.core.Interfaces.ComponentInterface;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Date;

import ph.raltafen.raltaFen.Activities.Chat.ChatsActivity;
import ph.raltafen.raltaFen.Models.Channel;
import ph.raltafen.raltaFen.Models.ChannelMessage;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.NotificationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Managers.PubnubManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.ShareManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.BadgeApi;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Network.PubnubApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public abstract class BaseActivity
     extends AppCompatActivity
  implements ComponentInterface
           , ActivityInterface
           , BroadcastReceiverInterface
           , AlertInterface
{

	protected Object  data = null;
	/**
	 * Set from SessionManager.auth() in both initialize and onResume; getSnackBarMessage treats a
	 * null user as having no message.
	 */
	protected User    user = null;
	protected boolean debug = false;

	/**
	 * active is set true in onCreate, onStart and onResume and false in onPause, onStop and
	 * onDestroy; mountable false makes onStart skip loadData.
	 */
	protected boolean active   = false;
	protected boolean loaded   = false;
	protected boolean loading  = false;
	protected boolean mountable= true;

	/**
	 * Held for the receiver interface through getIntentFilter and setIntentFilter.
	 */
	protected IntentFilter intentFilter = null;
	protected Snackbar snackBar 			  = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActive(true);
		FirebaseApp.initializeApp(this);

		// A subclass whose getLayoutID returns 0 gets no content view here and must set its own.
		if(getLayoutID() != 0) setContentView(getLayoutID());

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// initialize runs last, after the layout is set.
		initialize();
	}

	@Override
	public void initialize() {
		// Each manager receives this activity as its context; onResume repeats these calls, so the
		// statics follow whichever screen resumed last.
		UIManager.initialize(this);
		NavigationManager.initialize(this);
		SessionManager.initialize(this);
		ShareManager.initialize(this);
		NotificationManager.initialize(this);
		HttpClientApi.setContext(this);
		BadgeApi.setContext(this);
		PubnubApi.setContext(this);
		Utilities.initialize(this);
		SessionManager.initialize(this);
		HttpClientApi.initialize(this);
		BadgeApi.initialize(this);
		PubnubApi.initialize(this);
		// Read after SessionManager has been initialized with this activity.
		user = SessionManager.auth();

		debug = getResources().getBoolean(R.bool.debug);

		// These are the action names that onChatBroadcast and subclass receivers branch on.
		registerIntentFilter("chat-global-event");
		registerIntentFilter("chat-invite");
		registerIntentFilter("chat-message-received");
		registerIntentFilter("badge-updated");
		registerIntentFilter("annual-dispute-changed");
		registerIntentFilter("annual-dues-paid");
		registerIntentFilter("certificate-changed");
		registerIntentFilter("ibp-id");
		registerIntentFilter("change-request");
		registerIntentFilter("invalid-refresh-token");

		// Removes the action bar shadow when an action bar exists.
		if(getSupportActionBar() != null) getSupportActionBar().setElevation(0);

		BroadcastReceiverInterface.super.initialize();
	}

	@Override
	public void onRequestPermissionsResult(
		int requestCode,
		String[] permissions,
		int[] grantResults
	)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Framework handling runs first, then PermissionManager gets the same request code and
		// arrays.
		PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onStart() {
		super.onStart();
		setActive(true);

		// Runs on every start, not only the first, so data is loaded again when the screen returns
		// to the foreground.
		if(mountable) loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();

		setActive(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		setActive(true);

		// Same setup as initialize, redone so the shared statics target this activity again after
		// another screen may have taken them over, and the user is re-read.
		UIManager.initialize(this);
		NavigationManager.initialize(this);
		SessionManager.initialize(this);
		ShareManager.initialize(this);
		NotificationManager.initialize(this);
		HttpClientApi.setContext(this);
		BadgeApi.setContext(this);
		PubnubApi.setContext(this);
		Utilities.initialize(this);
		SessionManager.initialize(this);
		HttpClientApi.initialize(this);

		PubnubApi.initialize(this);
		BadgeApi.initialize(this);
		user = SessionManager.auth();
	}

	@Override
	protected void onStop() {
		// active is cleared before the framework's onStop runs.
		setActive(false);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		setActive(false);
		// The shared progress indicator is hidden and the broadcast registration removed before
		// the framework destroys the activity.
		UIManager.hideProgress();
		removeBroadcast();

		super.onDestroy();
	}

	@Override
	public void onLoadData(Object parameters) {
		startSnackBar();
		// Chat starts once the screen's data has loaded, as on the other base screens.
		startChat();
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	@Override public void setActive(boolean active) { this.active = active; }

	@Override
	public void onBroadcastReceived(Context context, Intent intent) {
		onChatBroadcast(context, intent);
	}

	@Override
	public IntentFilter getIntentFilter() {
		return intentFilter;
	}

	@Override
	public void setIntentFilter(IntentFilter intentFilter) {
		this.intentFilter = intentFilter;
	}

	@Override
	public View getSnackBarView() {
		return findViewById(R.id.content);
	}

	@Override
	public String getSnackBarMessage() {
		// Returns null when there is no user or notify_payment is null or empty; otherwise that
		// text.
		if(user == null) return null;
		if(user.notify_payment == null || user.notify_payment.isEmpty()) return null;
		return user.notify_payment;
	}

	@Override
	public Snackbar getSnackBar() {
		return snackBar;
	}

	@Override
	public void setSnackBar(Snackbar snackBar) {
		this.snackBar = snackBar;
	}

	protected void startChat() {
		// Chat starts only when PubnubManager.isChatEnabled allows it for this user.
		if(!PubnubManager.isChatEnabled(user)) return;

		PubnubManager.start(getApplicationContext(), user, null);
	}

	/**
	 * Default invite handling joins the invited channel with push; subclasses can override to
	 * react differently.
	 */
	protected void onChatInvite(Context context, Bundle bundle, ChannelMessage message, Channel channel, String senderId) {
		Intent intent = new Intent(context, ChatsActivity.class);
		intent.putExtra(getString(R.string.KEY_CHANNEL), channel);
		PubnubManager.joinChannelsWithPush(Arrays.asList(channel), null);
	}

	protected void onChatBroadcast(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if(intent.getAction() == null) {
			return;
		}

		String action = intent.getAction();

		if(action.equals("chat-invite")) {
			// The data extra is parsed twice: whole as a ChannelMessage, and its channel member
			// re-serialized to JSON and parsed as a Channel.
			JsonObject dataJson = new Gson().fromJson(bundle.getString("data"), JsonObject.class);

			ChannelMessage message = (ChannelMessage) ChannelMessage.initWithJson(bundle.getString("data"), ChannelMessage.class);
			Channel channel = (Channel) Channel.initWithJson(new Gson().toJson(dataJson.get("channel")), Channel.class);
			String senderId = bundle.getString("sender_id");

			onChatInvite(context, bundle, message, channel, senderId);
			return;
		}

		if(action.equals("chat-message-received")) {

			// The metadata extra carries the sender as a User; its id is replaced with the
			// sender_id extra.
			User user = (User) bundle.get("metadata");
			user.id = bundle.getString("sender_id");
			String channelId = bundle.getString("channel");

			ChannelMessage message = (ChannelMessage) ChannelMessage.initWithJson(
				bundle.getString("message"),
				ChannelMessage.class
			);
			message.message = message.text;
			message.channel_id = channelId;
			// Sender name and photo are copied only when the message carries a user_id.
			message.given_name = message.user_id == null ? null : user.getFirstName();
			message.last_name  = message.user_id == null ? null : user.getLastName();
			message.photo      = message.user_id == null ? null : user.photo;
			// The timestamp extra is read as milliseconds since the epoch and written in the MySQL
			// date format; insert_time and update_time get the same value.
			message.insert_time = Utilities.dateToString(new Date(bundle.getLong("timestamp")), Constants.MYSQL_DATE_FORMAT);
			message.update_time = Utilities.dateToString(new Date(bundle.getLong("timestamp")), Constants.MYSQL_DATE_FORMAT);

			// The channel is built from the message's channel id and named after the sender's
			// channel field.
			Channel channel = new Channel();
			channel.id = message.channel_id;
			channel.name = user.channel;

			// A message without a type is treated as a user message attributed to the sender, and
			// its type becomes an empty string; any typed message gets user_id "0".
			if(message.message_type == null) {
				message.user_id = user.getId();
				message.given_name = user.getFirstName();
				message.last_name  = user.getLastName();
				message.photo      = user.photo;
				message.message_type = "";
			}
			else {
				message.user_id = "0";
			}

			this.onChatMessageReceived(context, bundle, channel, message, user);
			return;
		}

		// Global chat events are not handled here.
		if(action.equals("chat-global-event")) {
		}
	}

	protected void onChatMessageReceived(Context context, Bundle bundle, Channel channel, ChannelMessage message, User sender) {
		// A leave message sent by the current user makes this device leave that channel with push,
		// but only while the screen is active.
		if(message.message_type.equals("chat_message_type_leave") && isActive()) {
			if(sender.getId().equals(user.getId())) {
				PubnubManager.leaveChannelIdsWithPush(Arrays.asList(message.channel_id));
			}
		}

		// Notifications are posted only while active, never for the user's own messages, and never
		// for muted channels.
		if(!this.isActive()) return;
		if(sender.getId().equals(user.getId())) return;
		if(PubnubManager.isChannelMuted(channel.getId())) return;

		Intent intent = new Intent(this, ChatsActivity.class);
		intent.putExtra("channel", channel);

		// Plain messages are prefixed with the sender's name, so text hi from a sender with names
		// A and B gives "A B: hi"; typed messages show only their text.
		String message_label = "";
		if(message.message_type == null || message.message_type.isEmpty()) {
			message_label = sender.getFirstName() + " " + sender.getLastName() + ": ";
		}

		message_label += message.message;

		// The message's channel id and the sender's channel value go to the notification together
		// with the label and the ChatsActivity intent.
		NotificationManager.sendNotification(getApplicationContext(), intent, message.channel_id, sender.channel, sender.channel, message_label);
	}

	@Override
	public boolean shouldNotify() {
		return true;
	}

}
