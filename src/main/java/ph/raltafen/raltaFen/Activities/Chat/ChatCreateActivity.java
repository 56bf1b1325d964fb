/*
 * Creates a chat room: the search fragment lists users, tapping a user toggles them in the
 * selected list, and the toolbar Submit creates a channel from the signed-in user plus the
 * selected members. The server's channel is then joined through PubnubManager. A new channel has
 * its members invited and gets a "started a conversation" message, while a channel the server
 * reports as already existing opens directly. Every successful path ends in _dismissSubmit, which
 * opens ChatActivity and closes this screen.
 */
package ph.raltafen.raltaFen.Activities.Chat;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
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
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Chat.ListChannelUserActiveFragment;
import ph.raltafen.raltaFen.Views.Fragments.Chat.ListChannelUserFragment;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerViewHolder;

public class ChatCreateActivity extends BaseActivity {

    /**
     * Search results; the KEY_CHECKED attribute on each user drives its row's checked state.
     */
    ListChannelUserFragment channelUserFragment;
    /**
     * The selected members; these items become the new channel's members and shape its generated
     * name.
     */
    ListChannelUserActiveFragment usersView;
    SearchView searchView;

    @Override
    protected int getLayoutId() {
        return R.layout.chat_create_activity;
    }

    @Override
    protected void initialize() {
        super.initialize();
        // No broadcast handler is overridden here, so presence changes go to the inherited
        // handling.
        _registerIntentFilter("chat-presence-changed");
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();

        appToolbar.applyBackButton();
        appToolbar.setTitle(getString(R.string.TITLE_CREATE_CHAT));
        usersView = (ListChannelUserActiveFragment) getSupportFragmentManager().findFragmentById(R.id.users);
        channelUserFragment = (ListChannelUserFragment) getSupportFragmentManager().findFragmentById(R.id.channels);
        searchView = (SearchView) findViewById(R.id.searchView);

        channelUserFragment.setSender(user);
        channelUserFragment.setSearchView(searchView);
        // A tap adds the user if their id is not yet selected and removes them otherwise, so a
        // second tap undoes the first.
        channelUserFragment.setOnModelClickListener(new RecyclerViewHolder.OnModelClickListener<User>() {
            @Override
            public void onModelClick(User item, int position) {
                if (usersView.getItemById(item.getId()) == null)
                    usersView.addItem(item);
                else
                    usersView.removeItemById(item.getId());
            }
        });

        usersView.setOnRemoveClickListener(new RecyclerViewHolder.OnModelViewClickListener<User>() {
            @Override
            public void onModelViewClick(View view, User item, int position) {
                // Removing from the selected list clears KEY_CHECKED on the matching user in the
                // search list and redraws that row.
                User user = channelUserFragment.getItemById(item.getId());
                user.attrs.put(getString(R.string.KEY_CHECKED), false);
                channelUserFragment.updateItem(channelUserFragment.getPositionById(user.getId()), user);
            }
        });

        // Submit proceeds only when at least one member is selected.
        appToolbar.setButtonRight(getString(R.string.TITLE_SUBMIT), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_validate())
                    _submit();
            }
        });
    }

    @Override
    protected void loadData(boolean isReset, final ResultInterface resultInterface) {
        super.loadData(isReset, resultInterface);
        channelUserFragment.loadData(resultInterface);
    }

    private boolean _validate() {
        boolean isValid = usersView.getItems().size() > 0;

        if (!isValid)
            UIManager.showError(getString(R.string.MESSAGE_ERROR_NO_MEMBER_SELECTED));

        return isValid;
    }

    /**
     * Member ids start with the creator and then each selected user, so creator 5 with picks 8 and
     * 9 sends [5, 8, 9]. The creator also goes as KEY_USER_ID from SessionManager.auth(), and the
     * generated name as KEY_NAME.
     */
    private void _submit() {
        final String chatName = _generateChatName();
        final ArrayList<String> userIds = new ArrayList<String>();
        userIds.add(user.getId());

        for(User user : usersView.getItems()) {
            userIds.add(user.getId());
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put(getString(R.string.KEY_USER_IDS), userIds);
        params.put(getString(R.string.KEY_NAME), chatName);
        params.put(getString(R.string.KEY_USER_ID), SessionManager.auth().getId());

        UIManager.showProgress();
        Log.e("Chat Create", params + " ");
        HttpClientApi.createChannel(params, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                final Channel channel = (Channel) Channel.initWithJson(response, Channel.class);

                // The channel is joined before any invites are sent, and _onSubmit runs whatever
                // the join reports.
                PubnubManager.joinChannelsWithPush(Arrays.asList(channel), new ResultInterface() {
                    @Override
                    public void onComplete(Object result, Exception error) {
                        Log.e("Chat", "" + response);
                        _onSubmit(channel);
                    }
                });
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIManager.showError(error);
            }
        }
        );
    }

    /**
     * Uses full names for a one-to-one chat and first names once more than one member is selected,
     * creator first, joined by ", ". One pick gives "<creator full>, <member full>"; two picks
     * give "<creator first>, <first1>, <first2>".
     */
    private String _generateChatName() {
        String chatName = usersView.getItems().size() > 1 ? user.getFirstName() + ", " : user.getFullname() + ", ";

        for (int i = 0; i < usersView.getItems().size(); i++) {
            User user = usersView.getItems().get(i);
            String name = usersView.getItems().size() > 1 ? user.getFirstName() : user.getFullname();
            chatName += name;

            if (i + 1 == usersView.getItems().size()) {
                chatName += "";

            } else {
                chatName += ", ";
            }
        }

        return chatName;
    }

    /**
     * An already_exists value parsing as true, or a missing member list, skips the invites and the
     * creation message. Otherwise every id in user_ids is invited. Only a non-null invite result
     * goes on, after 500 ms, to post the creation message, and that message's completion shows a
     * success dialog whether or not it succeeded.
     */
    private void _onSubmit(final Channel channel) {
        if (Boolean.parseBoolean(channel.already_exists) || channel.user_ids == null) {
            _dismissSubmit(channel);

        } else {
            PubnubManager.inviteUsers(Arrays.asList(channel.user_ids.split(",")), channel, new ResultInterface() {
                @Override
                public void onComplete(Object result, Exception error) {

                    if (result != null) {

                        Utilities.setTimeout(new Runnable() {
                            @Override
                            public void run() {
                                _sendCreateMessage(channel, new ResultInterface() {
                                    @Override
                                    public void onComplete(Object result, Exception error) {

                                        UIManager.showSuccess(getString(R.string.MESSAGE_SUCCESS_CHAT_CREATED), new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                _dismissSubmit(channel);
                                            }
                                        });
                                    }
                                });
                            }
                        }, 500);

                    } else UIManager.showError(error);
                }
            });
        }
    }

    /**
     * After 500 ms, progress is hidden and ChatActivity is opened with the channel under
     * KEY_CHANNEL, the key it reads. This screen is then dismissed.
     */
    private void _dismissSubmit(final Channel channel) {
        final HashMap<String, Serializable> params = new HashMap<>();
        params.put(getString(R.string.KEY_CHANNEL), channel);

        Utilities.setTimeout(new Runnable() {
            @Override
            public void run() {
                UIManager.hideProgress();
                NavigationManager.pushActivity(ChatActivity.class, params);
                NavigationManager.dismissActivity();
            }
        }, 500);
    }

    /**
     * Posts the creator's "started a conversation" text under user_id "0" rather than the
     * creator's id, then publishes it with type chat_message_type_created.
     */
    private void _sendCreateMessage(final Channel channel, final ResultInterface resultInterface) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("message", user.getFirstName() + " " + user.getLastName() + " started a conversation.");
        params.put("user_id", "0");
        params.put("channel_id", channel.getId());

        _sendMessage(params, channel, "chat_message_type_created", resultInterface);
    }

    /**
     * Errors go to the callback as (null, error) rather than to a dialog. On success the parsed
     * message is published with the given type, and the callback is passed on to PubnubManager.
     */
    private void _sendMessage(final HashMap<String, Object> params, final Channel channel, String messageType, final ResultInterface resultInterface) {
        HttpClientApi.createChannelMessage(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ChannelMessage message = (ChannelMessage) ChannelMessage.initWithJson(response, ChannelMessage.class);
                PubnubManager.sendMessage(message, channel, messageType, resultInterface);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultInterface != null)
                    resultInterface.onComplete(null, error);
            }
        });
    }
}
