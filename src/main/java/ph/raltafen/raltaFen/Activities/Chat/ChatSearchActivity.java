/*
 * Shows a searchable user list limited to one channel's members. When the intent carries a Channel
 * under "channel", the toolbar shows its name and the fragment is limited to the ids in its
 * comma-separated user_ids. Member switches are hidden and tapping a user does nothing. Each data
 * load runs the inherited loadData and then the fragment's.
 */
package ph.raltafen.raltaFen.Activities.Chat;

import android.os.Bundle;

import androidx.appcompat.widget.SearchView;

import java.util.Arrays;

import ph.raltafen.raltaFen.Activities.Base.BaseActivity;
import ph.raltafen.raltaFen.Models.Channel;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Chat.ListChannelUserFragment;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerViewHolder;

public class ChatSearchActivity extends BaseActivity {

    ListChannelUserFragment channelUserFragment;
    SearchView searchView;
    Channel channel;

    @Override
    protected int getLayoutId() {
        return R.layout.chat_search_activity;
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            channel = (Channel) extras.get("channel");
        }

        appToolbar.applyBackButton();
        channelUserFragment = (ListChannelUserFragment) getSupportFragmentManager().findFragmentById(R.id.channels);
        searchView = (SearchView) findViewById(R.id.searchView);

        channelUserFragment.setSearchView(searchView);

        if (channel != null) {
            appToolbar.setTitle(channel.name);
            // "3,8" limits the list to users 3 and 8. Without a channel no id filter is set and
            // the title stays unset.
            channelUserFragment.setIncludedUserIds(Arrays.asList(channel.user_ids.split(",")));
        }

        channelUserFragment.setSwitchVisible(false);
        channelUserFragment.setOnModelClickListener(new RecyclerViewHolder.OnModelClickListener<User>() {
            @Override
            public void onModelClick(User item, int position) {
            }
        });
    }

    @Override
    protected void loadData(boolean isReset, final ResultInterface resultInterface) {
        super.loadData(isReset, resultInterface);
        // The fragment receives the caller's callback, so completion is reported when its list
        // finishes loading.
        channelUserFragment.loadData(resultInterface);
    }
}
