/*
 * Lists the signed-in user's chat channels and turns chat on or off for that user.
 * PubnubManager.isChatEnabled on the current user decides what _renderChatUI shows: either the
 * channel list with a create button and a settings cog, or a turn-on panel. onResume, startChat
 * and loadData each end by re-rendering or by loading the list. Turning chat on or off saves a
 * user setting, then reloads and stores the user, then calls startChat and loadData so the screen
 * follows the new state. Incoming messages update the matching row's name and last message and
 * resort the list, and an incoming invite joins the channel and reloads.
 */
package ph.raltafen.raltaFen.Activities.Chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;
import java.util.HashMap;

import ph.raltafen.raltaFen.Activities.Base.BaseActivity;
import ph.raltafen.raltaFen.Models.Channel;
import ph.raltafen.raltaFen.Models.ChannelMessage;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PubnubManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Chat.ListChannelFragment;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerViewHolder;

public class ChatsActivity extends BaseActivity {
	//------------------------------------------------------------------------------------------------
	// properties
	//------------------------------------------------------------------------------------------------
	Button btnChat;
	LinearLayout btnChatContainer;
	LinearLayout contentContainer;
	SearchView searchView;
	FloatingActionButton btnCreate;
	/**
	 * Found in the layout through the fragment manager. initializeUI wires its search view, row
	 * clicks and user id parameter.
	 */
	ListChannelFragment channels;
	//------------------------------------------------------------------------------------------------
	// init
	//------------------------------------------------------------------------------------------------
	@Override
	protected int getLayoutId() {
		return R.layout.chats_activity;
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		
		_registerIntentFilter("chat-presence-updated");
		_registerIntentFilter("chat-presence-changed");

		// A "channel" extra in the launching intent opens that channel's ChatActivity straight
		// away, on top of this list.
		_handleBundleIntent();
	}
	
	@Override
	protected void initializeUI() {
		super.initializeUI();
		
		appToolbar.setTitle(getString(R.string.TITLE_CHAT));
		appToolbar.applyBackButton();
		
		btnChat = (Button) findViewById(R.id.btnChat);
		btnChatContainer = (LinearLayout) findViewById(R.id.btnChatContainer);
		contentContainer = (LinearLayout) findViewById(R.id.contentContainer);
		searchView = (SearchView) findViewById(R.id.searchView);
		btnCreate = (FloatingActionButton) findViewById(R.id.btnCreate);
		
		channels = (ListChannelFragment) getSupportFragmentManager().findFragmentById(R.id.channels);
		channels.setSearchView(this.searchView);
		// A tapped row opens ChatActivity with that channel under KEY_CHANNEL.
		channels.setOnModelClickListener(new RecyclerViewHolder.OnModelClickListener<Channel>() {
			@Override
			public void onModelClick(Channel item, int position) {
				HashMap map = new HashMap();
				map.put(ChatsActivity.this.getString(R.string.KEY_CHANNEL), item);
				NavigationManager.pushActivity(ChatActivity.class, map);
			}
		});
		btnChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_turnOnChat();
			}
		});
		// Request code 1098 marks results coming back from the create screen.
		btnCreate.setOnClickListener((v) -> {
			NavigationManager.pushActivity(ChatCreateActivity.class, new HashMap(), 1098);
		});
		
		// The fragment receives the current user's id under KEY_USER_ID as a parameter.
		channels.putParam(getString(R.string.KEY_USER_ID), user.getId());
	}
	//------------------------------------------------------------------------------------------------
	// <-- Delegate -->
	//------------------------------------------------------------------------------------------------
	@Override
	protected void loadData(final boolean reload, final ResultInterface initResultInterface) {
		UIManager.showProgress();

		// The user is refreshed from the server first, and this.user is replaced with the session
		// user even when the refresh fails.
		SessionManager.updateUser((Object result, Exception e) -> {
			this.user = SessionManager.auth();

			if (e != null) {
				// Errors go to the caller's callback; progress is not hidden here.
				initResultInterface.onComplete(null, e);
			} else {
				// With chat on, the fragment loads the list and reports to initResultInterface.
				// With chat off, no list is loaded and the off controls are drawn directly.
				if (PubnubManager.isChatEnabled(this.user)) {
					channels.loadData(initResultInterface);
				} else {
					UIManager.hideProgress();
					_renderChatUI();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Every resume re-renders, and with chat on that starts another list load through
		// _renderChatUI.
		UIManager.hideProgress();
		_renderChatUI();
	}

	@Override
	protected void startChat() {
		super.startChat();

		// After the base class starts chat, the controls are redrawn from the current user's
		// setting.
		_renderChatUI();
	}
	//------------------------------------------------------------------------------------------------
	// <-- Broadcast Event -->
	//------------------------------------------------------------------------------------------------
	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		super.onBroadcastReceived(context, intent);
		
		if (intent.getAction() != null) {
			switch (intent.getAction()) {
				case "chat-presence-updated": {
				} break;
				case "chat-presence-changed": {
				} break;
			}
		}
	}
	//------------------------------------------------------------------------------------------------
	// <-- Delegate -->
	//------------------------------------------------------------------------------------------------
	@Override
	protected void onChatInvite(Context context, Bundle bundle, ChannelMessage message, Channel channel, String userId) {
		Intent intent = new Intent(context, ChatsActivity.class);
		intent.putExtra(getString(R.string.KEY_CHANNEL), channel);
		
		//------------------------------------------------------------------------------------------------
		// refresh
		//------------------------------------------------------------------------------------------------
		if (isActive) UIManager.showProgress();

		// The invited channel is joined with push. The join result is ignored, so the reload below
		// does not wait for it.
		PubnubManager.joinChannelsWithPush(Arrays.asList(channel), new ResultInterface() {
			@Override
			public void onComplete(Object result, Exception e) {

			}
		});

		if (isActive) UIManager.showProgress();
		
		// isActive is passed as the reload flag, and progress is hidden once the load completes.
		loadData(isActive, new ResultInterface() {
			@Override
			public void onComplete(Object result, Exception e) {
				UIManager.hideProgress();
			}
		});
	}

	@Override
	protected void onChatMessageReceived(Context context, Bundle bundle, Channel channel, ChannelMessage message, User user) {
		//------------------------------------------------------------------------------------------------
		// leave
		//------------------------------------------------------------------------------------------------
		if (message.message_type.equals("chat_message_type_leave")) {
			// When the signed-in user left a channel while this screen is active, that channel id
			// is left with push.
			if (isActive && user.getId().equals(this.user.getId())) {
				PubnubManager.leaveChannelIdsWithPush(Arrays.asList(message.channel_id));
			}
		}
		
		//------------------------------------------------------------------------------------------------
		// reload
		//------------------------------------------------------------------------------------------------
		String channelId = message.channel_id;
		// Only channels already in the list are updated; messages for other channel ids change
		// nothing.
		Channel model = channels.getItemById(channelId);
		if (model != null) {
			int position = channels.getPositionById(channelId);
			
			// The row's name comes from the sender's channel field. The message becomes the row's
			// last message so that sortByLastMessageDate can move the row.
			model.name = user.channel;
			model.setChannelMessage(message);
			channels.updateItem(position, model);
			channels.sortByLastMessageDate();
		}
	}
	//------------------------------------------------------------------------------------------------
	// methods
	//------------------------------------------------------------------------------------------------
	private void _renderChatUI() {

		if (PubnubManager.isChatEnabled(this.user)) {
			btnCreate.setVisibility(View.VISIBLE);
			btnChatContainer.setVisibility(View.GONE);
			contentContainer.setVisibility(View.VISIBLE);
			channels.loadData(this.initResultInterface);
			// With chat on, the right toolbar button becomes a cog that asks to turn chat off.
			appToolbar.setButtonRight(getString(R.string.FA_COG));
			appToolbar.setBtnRightOnClick(view -> {
				_turnOffChat();
			});
		} else {
			btnCreate.setVisibility(View.GONE);
			contentContainer.setVisibility(View.GONE);
			btnChatContainer.setVisibility(View.VISIBLE);
			// A single space clears the right button's label, and the null listener leaves it
			// without an action.
			appToolbar.setButtonRight(" ");
			appToolbar.setBtnRightOnClick(null);
		}
	}

	private void _turnOffChat() {
		UIManager.showYesNo("You will not be able to receive messages and notifications.", "Turn off chat?", dialog -> {
			UIManager.showProgress();
			
			HashMap params = new HashMap();
			// The setting goes as key KEY_CHAT with value 0 to turn chat off; _turnOnChat sends 1
			// with the same keys.
			params.put(getString(R.string.KEY_KEY), getString(R.string.KEY_CHAT));
			params.put(getString(R.string.KEY_VALUE), 0);
			params.put(getString(R.string.KEY_USER_ID), this.user.id);
			
			HttpClientApi.updateUserSettings(params, result -> {
				// The user is reloaded after the setting is saved so that isChatEnabled sees the
				// new value. The user is stored before startChat, whose re-render reads this.user.
				HttpClientApi.loadUser(this.user.id, (Response.Listener<String>) response -> {
					UIManager.hideProgress();

					this.user = User.initWithJson(response);
					SessionManager.saveObject(this.user, getString(R.string.KEY_USER));
					startChat();

					loadData(true, (Object result2, Exception error) -> {
						UIManager.hideProgress();
					});
				}, UIManager::showError);
			}, UIManager::showError);
		}, null);
	}
	
	private void _turnOnChat() {
		UIManager.showYesNo("Turn chat on", "Attention", new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				UIManager.showProgress();

				HashMap params = new HashMap();
				params.put(getString(R.string.KEY_KEY), getString(R.string.KEY_CHAT));
				// The value 1 turns chat on; the remaining steps match _turnOffChat.
				params.put(getString(R.string.KEY_VALUE), 1);
				params.put(getString(R.string.KEY_USER_ID), user.id);
				
				HttpClientApi.updateUserSettings(params, new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						HttpClientApi.loadUser(user.id, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								UIManager.hideProgress();
								
								user = User.initWithJson(response);
								SessionManager.saveObject(user, getString(R.string.KEY_USER));
								
								startChat();

								loadData(true, new ResultInterface() {
									@Override
									public void onComplete(Object result, Exception e) {
										UIManager.hideProgress();
									}
								});
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								UIManager.showError(error);
							}
						});
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UIManager.showError(error);
					}
				});
			}
		}, null);
		
	}

	private void _handleBundleIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The extra is read with the literal key "channel".
			Channel channel = (Channel) bundle.get("channel");
			if (channel != null) {
				HashMap map = new HashMap();
				map.put(getString(R.string.KEY_CHANNEL), channel);
				NavigationManager.pushActivity(ChatActivity.class, map);
			}
		}
	}
}
