/*
 * Shows one chat channel: it opens with the Channel passed in the intent, fetches it again from
 * the server on every resume, and then loads the messages into the list fragment. Sending goes
 * through _submit, which posts the typed text as one message or uploads the selected files and
 * creates one message per returned attachment. Each created message is then published through
 * PubnubManager. Incoming messages for this channel are added to the start of the list, and leave
 * and rename types get extra handling. Typing broadcasts turn the typing indicator on and off.
 */
package ph.raltafen.raltaFen.Activities.Chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Activities.Base.BaseActivity;
import ph.raltafen.raltaFen.Models.AndroidFile;
import ph.raltafen.raltaFen.Models.Channel;
import ph.raltafen.raltaFen.Models.ChannelMessage;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PubnubManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Chat.ChatMessageInput;
import ph.raltafen.raltaFen.Views.Fragments.Chat.ListChannelMessageFragment;

public class ChatActivity extends BaseActivity {

    /**
     * Starts as the Channel from the intent and is replaced by the server copy each time
     * _loadChannel succeeds.
     */
    protected Channel channel;
    protected ChatMessageInput input;
    protected ListChannelMessageFragment messagesFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.chat_activity;
    }

    @Override
    protected void initialize() {
        showNotify = false;
        super.initialize();
        // Requires non-null extras; a missing KEY_CHANNEL leaves channel null, but initializeUI
        // and every request read its fields, so callers must always pass one.
        channel = getIntent().getExtras().get(getString(R.string.KEY_CHANNEL)) != null ? (Channel) getIntent().getExtras().get(getString(R.string.KEY_CHANNEL)) : null;

        // Only "chat-state-changed" is handled in onBroadcastReceived here; presence changes reach
        // only the inherited handler through super.
        _registerIntentFilter("chat-presence-changed");
        _registerIntentFilter("chat-state-changed");
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();

        appToolbar.applyBackButton();
        appToolbar.setTitle(channel.name);

        // The message list is the fragment declared in the layout with id messages; the signed-in
        // session user is set as the sender.
        messagesFragment = (ListChannelMessageFragment) getSupportFragmentManager().findFragmentById(R.id.messages);
        messagesFragment.setChannel(channel);
        messagesFragment.setSender(SessionManager.auth());

        (input = (ChatMessageInput) findViewById(R.id.input)).setInputListener(new ChatMessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence op) {
                _submit();
                return true;
            }
        });

        // Typing start and stop are each published as a typing state on this channel's id, with no
        // completion callback.
        input.setTypingListener(new ChatMessageInput.TypingListener() {
            @Override
            public void onStartTyping() {
                PubnubManager.sendTypingState(true, channel.id, null);
            }

            @Override
            public void onStopTyping() {
                PubnubManager.sendTypingState(false, channel.id, null);
            }
        });
    }

    @Override
    protected void loadData(boolean isReset, final ResultInterface resultInterface) {
        super.loadData(isReset, resultInterface);
        _loadChannel(new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception error) {
                // user_ids is comma separated: "4,7,9" splits into 3 ids and shows the settings
                // cog, while "4,7" does not.
                if (channel.user_ids != null && channel.user_ids.split(",").length > 2) { //has more than 2 members
                    appToolbar.setButtonRight(getString(R.string.FA_COG), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, Serializable> params = new HashMap<String, Serializable>();
                            params.put("channel", channel);
                            // Request code 1099 is matched in onActivityResult, where an OK result
                            // from settings closes this chat.
                            NavigationManager.pushActivity(ChatSettingActivity.class, params, 1099);
                        }
                    });
                }

                // Passes the caller's callback down, so completion is reported only when the
                // fragment finishes loading.
                messagesFragment.loadData(resultInterface);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume shows progress and reloads with isReset true. Progress is hidden when the
        // callback handed to messagesFragment.loadData is called.
        UIManager.showProgress();
        loadData(true, new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception error) {
                UIManager.hideProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are acted on. 1092 passes the returned data to the input view,
        // and 1099 dismisses this screen after 500 ms.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1092)
                input.onActivityResult(data);
            else if (requestCode == 1099)
                Utilities.setTimeout(() -> NavigationManager.dismissActivity(), 500);
        }
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        Bundle extras = intent.getExtras();

        if (intent.getAction() != null) {
            // Typing updates carry a JSON string under "data" with a boolean is_typing. They apply
            // only when channel_id matches the open channel, so {"is_typing":true} for this
            // channel shows the indicator.
            if (intent.getAction().equals("chat-state-changed")) {
                JsonParser parser = new JsonParser();
                String rawObj = extras.getString("data");
                String channelId = extras.getString("channel_id");

                if (rawObj != null && channel.getId().equals(channelId)) {
                    JsonObject obj = parser.parse(rawObj).getAsJsonObject();
                    boolean isTyping = obj.get("is_typing").getAsBoolean();

                    messagesFragment.setTyping(isTyping);
                }
            }
        }
    }

    @Override
    protected void onChatMessageReceived(final Context context, final Bundle extras, final Channel channel, final ChannelMessage message, final User actor) {
        // The channel parameter shadows the field of the same name. This check compares against
        // the open channel, and the rename below uses the channel passed in with the message.
        if (message.channel_id.equals(this.channel.getId())) { //received message
            // The leave message is always shown. If the actor is the signed-in user and the screen
            // is active, the channel is left through PubnubManager and dismissing the dialog
            // closes the chat.
            if (message.message_type.equals("chat_message_type_leave")) {
                messagesFragment.addToStart(message, true);

                if (actor.getId().equals(user.getId()) && isActive) { //leave room
                    PubnubManager.leaveChannelIdsWithPush(Arrays.asList(new String[] {message.channel_id}));

                    UIManager.showOk("You left the room.", "Attention", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            NavigationManager.dismissActivity();
                        }
                    });
                }

            } else if (message.message_type.equals("chat_message_type_room_name_changed")) {
                // The new room name comes from the actor's channel field, and the toolbar title is
                // updated to match.
                channel.name = actor.channel;
                appToolbar.setTitle(actor.channel);
                messagesFragment.addToStart(message, true);

            } else {
                messagesFragment.addToStart(message, true);
            }

        } else {
            // Messages for other channels are left to the inherited handling.
            super.onChatMessageReceived(context, extras, channel, message, actor);
        }
    }

    /**
     * On success the parsed copy replaces the channel field before the callback receives it. On a
     * network error the field is untouched and the callback gets (null, error). A null callback is
     * allowed.
     */
    private void _loadChannel(final ResultInterface resultInterface) {
        HttpClientApi.loadChannel(channel.getId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                channel = (Channel) Channel.initWithJson(response, Channel.class);

                if (resultInterface != null)
                    resultInterface.onComplete(channel, null);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultInterface != null)
                    resultInterface.onComplete(null, error);
            }
        });
    }

    /**
     * With any file selected, sending goes through _uploadFiles, which builds its own params for
     * each attachment. Otherwise the input text is added as KEY_MESSAGE and posted as a single
     * message.
     */
    private void _submit() {
        HashMap<String, Object> params = new HashMap<>();
        params.put(getString(R.string.KEY_CHANNEL_ID), channel.id);
        params.put(getString(R.string.KEY_USER_ID), user.id);
        List<AndroidFile> androidFiles = input.getFiles();

        // Shared completion for every created message: it publishes the message on the channel
        // with no explicit type and hides progress when publishing calls back. With several
        // attachments it runs once per message.
        ResultInterface rs = new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception error) {
                PubnubManager.sendMessage((ChannelMessage) result, channel, null, new ResultInterface() {
                    @Override
                    public void onComplete(Object result, Exception error) {
                        UIManager.hideProgress();
                    }
                });
            }
        };

        if (androidFiles.size() > 0) {
            _uploadFiles(rs);
        } else {
            params.put(getString(R.string.KEY_MESSAGE), input.getInput());
            _createMessage(params, rs);
        }
    }

    /**
     * All selected files go up in one request under the user's id. The response is a JSON array,
     * and each element's id becomes KEY_FILE_ID in its own message request, so three files give
     * three messages. A malformed response is only printed, and upload errors show an error
     * dialog.
     */
    private void _uploadFiles(final ResultInterface rs) {
        ArrayList<String> filePaths = new ArrayList<String>();

        for (AndroidFile file : input.getFiles()) {
            filePaths.add(file.getPath(this));
        }

        UIManager.showProgress();
        HttpClientApi.uploadFiles(filePaths, user.getId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray attachments = new JSONArray(response);

                    for (int i = 0; i < attachments.length(); i++) {
                        JSONObject result = attachments.getJSONObject(i);
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put(getString(R.string.KEY_FILE_ID), result.getString("id"));
                        params.put(getString(R.string.KEY_CHANNEL_ID), channel.id);
                        params.put(getString(R.string.KEY_USER_ID), user.id);

                        _createMessage(params, rs);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIManager.showError(error);
            }
        });
    }

    /**
     * Posts one message and passes the parsed ChannelMessage to the callback. On error it shows
     * the error and does not call the callback.
     */
    protected void _createMessage(HashMap<String, Object> params, final ResultInterface resultInterface) {
        HttpClientApi.createChannelMessage(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ChannelMessage channelMessage = (ChannelMessage) ChannelMessage.initWithJson(response, ChannelMessage.class);

                if (resultInterface != null)
                    resultInterface.onComplete(channelMessage, null);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIManager.showError(error);
            }
        });
    }
}
