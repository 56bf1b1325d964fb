/*
 * Shows and edits one chat channel's settings. The channel arrives as the "channel" intent extra
 * in initialize, and initializeUI fills the name field and mute switch from it. Submit sends the
 * name and mute option to the server and passes the returned channel to PubnubManager; when the
 * name changed, it posts a room-name-changed notice before closing. Leave marks the user's
 * presence as leave on the server, posts a leave notice, and then closes with the channel id as
 * the result. Both notices go through _createAndSendMessage, which saves the message over HTTP and
 * then publishes it on the field channel.
 */
package ph.raltafen.raltaFen.Activities.Chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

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

public class ChatSettingActivity extends BaseActivity {
	//------------------------------------------------------------------------------------------------
	// properties
	//------------------------------------------------------------------------------------------------
	protected LinearLayout btnLeave;
	protected LinearLayout btnMembers;
	protected EditText txtName;
	protected Switch swtMute;
	protected TextView iconMute;
	protected boolean enabled = true;

	/**
	 * Set from the intent extras in initialize and replaced by the server's copy after an update.
	 * initializeUI reads channel.name without a null check, so this screen must be started with a
	 * "channel" extra.
	 */
	public Channel channel;
	//------------------------------------------------------------------------------------------------
	// init
	//------------------------------------------------------------------------------------------------
	@Override
	protected int getLayoutId() {
		return R.layout.chat_setting_activity;
	}

	@Override
	protected void initialize() {
		super.initialize();
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			channel = (Channel) bundle.get("channel");
		}
	}
	
	@Override
	protected void initializeUI() {
		super.initializeUI();
		
		appToolbar.applyBackButton();
		appToolbar.setTitle("Chat Settings");
		
		btnLeave = (LinearLayout) findViewById(R.id.btnLeave);
		btnMembers = (LinearLayout) findViewById(R.id.btnMembers);
		txtName = (EditText) findViewById(R.id.txtName);
		swtMute = (Switch) findViewById(R.id.swtMute);
		iconMute = (TextView) findViewById(R.id.iconMute);
		
		txtName.setText(channel.name);
		
		// The mute option is a string. With "false" the icon shows and the switch is off; with
		// "true" the icon hides and the switch is on; with no option both stay off.
		String mute = channel.getOption("mute");
		iconMute.setVisibility(mute != null && !Boolean.parseBoolean(mute) ? View.VISIBLE : View.GONE);
		swtMute.setChecked(mute != null && Boolean.parseBoolean(mute));
		
		btnLeave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The leave request starts only from the first dismiss listener, after the dialog
				// closes; the second listener is null.
				UIManager.showYesNo("Are you sure you want to leave this chat room?", "Leave room", new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						_leave();
					}
				}, null);
			}
		});
		btnMembers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without user_ids the button does nothing. Otherwise the current channel is
				// handed to ChatSearchActivity under "channel".
				if (channel.user_ids != null) {
					HashMap map = new HashMap();
					map.put("channel", channel);
					NavigationManager.pushActivity(ChatSearchActivity.class, map);
				}
			}
		});

		appToolbar.setButtonRight("Submit", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_updateChannel();
			}
		});
	}
	//------------------------------------------------------------------------------------------------
	// <-- Delegate -->
	//------------------------------------------------------------------------------------------------
	@Override
	protected void onChatMessageReceived(Context context, Bundle bundle, Channel channel, ChannelMessage message, User _user) {
		// The field channel, not the parameter, decides which messages this screen handles. Messages
		// for other channels go to the base class.
		if (this.channel.getId().equals(message.channel_id)) {
			// A leave message closes this screen only when the leaving user is the signed-in user;
			// leaves by other members are ignored here.
			if (message.message_type.equals("chat_message_type_leave")) {
				if (_user.getId().equals(user.getId())) {
					_onLeave();
				}
			} else if (message.message_type.equals("chat_message_type_room_name_changed")) {
				// The new room name is read from the sender's channel field and then shown in the
				// text box, replacing any unsaved edit.
				this.channel.name = _user.channel;
				txtName.setText(this.channel.name);

				// The icon is recomputed from the stored channel options, not from the switch, so
				// an unsaved switch change does not affect it.
				String mute = this.channel.getOption("mute");
				iconMute.setVisibility(mute != null && !Boolean.parseBoolean(mute) ? View.VISIBLE : View.GONE);
			}
		} else {
			super.onChatMessageReceived(context, bundle, channel, message, _user);
		}
	}
	//------------------------------------------------------------------------------------------------
	// methods
	//------------------------------------------------------------------------------------------------
	private void _leave() {
		// Progress shown here is hidden only when the dialog in _onLeave is dismissed.
		UIManager.showProgress();

		HashMap map = new HashMap();
		map.put("channel_id", this.channel.getId());
		map.put("user_id", SessionManager.auth().getId());
		// The presence change is sent through createChannel with presence_event set to leave. Only
		// its success leads to the leave notice.
		map.put("presence_event", "leave");
		HttpClientApi.createChannel(map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				HashMap map2 = new HashMap();
				map2.put("message", user.getFirstName() + " " + user.getLastName() + " left the room.");
				// The notice is posted with user_id "0", not the member's id, and its text names
				// the member instead.
				map2.put("user_id", "0");
				map2.put("channel_id", channel.getId());
				_createAndSendMessage(map2, "chat_message_type_leave", new ResultInterface() {
					@Override
					public void onComplete(Object result, Exception e) {
						// _onLeave runs only when publishing produced a result. A null result
						// shows the error and keeps the screen open.
						if (result != null) {
							_onLeave();
						} else {
							UIManager.showError(e);
						}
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

	private void _onLeave() {
		//--------------------------------------------------------------------------------------------
		// leave channel
		//--------------------------------------------------------------------------------------------
		PubnubManager.leaveChannelsWithPush(Arrays.asList(channel), null);
		//--------------------------------------------------------------------------------------------
		// back
		//--------------------------------------------------------------------------------------------
		UIManager.showOk("You left the room.", "Attention", new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				UIManager.hideProgress();

				Intent intent = new Intent();
				// The caller receives the left channel's id under "leave" with RESULT_OK.
				intent.putExtra("leave", channel.getId());
				NavigationManager.dismissActivity(Activity.RESULT_OK, intent);
			}
		});
	}

	private void _updateChannel() {
		// An empty name stops here, before any progress or request. A name of only spaces passes.
		if (txtName.getText().toString().isEmpty()) {
			UIManager.showError(new Exception("Please enter a name for this room"));
			return;
		}

		UIManager.showProgress();

		final HashMap params = new HashMap();
		params.put("name", txtName.getText().toString());
		params.put("channel_id", channel.getId());
		// user_ids holds only the current user's id.
		params.put("user_ids", Arrays.asList(user.getId()));

		Map<String, Boolean> options = new HashMap();
		options.put("mute", swtMute.isChecked());
		// Options go as a JSON string, e.g. {"mute":true} when the switch is on.
		params.put("options", new Gson().toJson(options));

		HttpClientApi.updateChannel(channel.getId(), params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Channel _channel = (Channel) Channel.initWithJson(response, Channel.class);
				PubnubManager.updateChannel(_channel);

				// The returned name is compared with the old one before channel is replaced.
				// Replacing channel before _createAndSendMessage makes that method publish on the
				// updated channel.
				if (!_channel.name.equals(channel.name)) {
					channel = _channel;

					HashMap map2 = new HashMap();
					map2.put("message", user.getFirstName() + " " + user.getLastName() + " changed the room name to " + params.get("name") + ".");
					map2.put("user_id", "0");
					map2.put("channel_id", channel.getId());
					_createAndSendMessage(map2, "chat_message_type_room_name_changed", new ResultInterface() {
						@Override
						public void onComplete(Object result, Exception e) {
							if (result != null) {
								UIManager.showOk("Settings saved.", "Success", new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										UIManager.hideProgress();
										NavigationManager.dismissActivity();
									}
								});
							} else {
								UIManager.showError(e);
							}
						}
					});
				} else {
					channel = _channel;
					UIManager.showOk("Settings saved.", "Success", new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							UIManager.hideProgress();
							NavigationManager.dismissActivity();
						}
					});
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UIManager.showError(error);
			}
		});
	}

	private void _createAndSendMessage(HashMap map, final String messageType, final ResultInterface resultInterface) {
		HttpClientApi.createChannelMessage(map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The saved message returned by the server is what gets published, with the field
				// channel and the given type. resultInterface is forwarded to PubnubManager for
				// the final outcome.
				ChannelMessage chatMessage = (ChannelMessage) ChannelMessage.initWithJson(response, ChannelMessage.class);
				PubnubManager.sendMessage(chatMessage, channel, messageType, resultInterface);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Callers may pass a null callback; only then is an HTTP failure dropped without
				// any report.
				if (resultInterface != null) {
					resultInterface.onComplete(null, error);
				}
			}
		});
	}
}
