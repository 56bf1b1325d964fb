/*
 * Shows a selectable list of users loaded through HttpClientApi; the sender, and any user outside
 * an optional id list, is filtered out before rows are built. Tapping a row flips a KEY_CHECKED
 * flag stored in the user's attrs and updates that row, whose holder shows the flag in a
 * non-clickable switch. setSender and setIncludedUserIds affect only pages loaded after they are
 * called, since the filter runs in setResource. Switch visibility passes from the fragment to the
 * adapter and on to each holder when it is bound.
 */
package ph.raltafen.raltaFen.Views.Fragments.Chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.PubnubManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayDefault;
import ph.raltafen.raltaFen.Views.Recycler.ListModelRecyclerFragment;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerDataAdapter;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerDataView;
import ph.raltafen.raltaFen.Views.Recycler.RecyclerViewHolder;

public class ListChannelUserFragment extends ListModelRecyclerFragment<User, ListChannelUserFragment.ChannelUserDataAdapter, RecyclerDataView> {

    protected User sender;
    /**
     * An empty list means no id restriction; a non-empty one keeps only users whose id it
     * contains.
     */
    protected List<String> includedUserIds = new ArrayList<>();

    @Override
    public void initialize() {
        super.initialize();

        mDataAdapter.setOnModelClickListener(new RecyclerViewHolder.OnModelClickListener<User>() {
            @Override
            public void onModelClick(User user, int position) {
                // Stored value cycles absent → true, false → true, true → false.
                boolean checked = !(user.attrs.get(getString(R.string.KEY_CHECKED)) != null && (Boolean) user.attrs.get(getString(R.string.KEY_CHECKED)));
                user.attrs.put(getString(R.string.KEY_CHECKED), checked);
                // The flag lives in the model, so the row is updated to redraw its switch; the
                // outside listener then sees the user with the new value.
                updateItem(position, user);

                if (onModelClickListener != null) {
                    onModelClickListener.onModelClick(user, position);
                }
            }
        });
    }

    @Override
    public RecyclerDataView createRecyclerView() {
        return new RecyclerDataView(getContext(), 1);
    }

    @Override
    public ChannelUserDataAdapter createDataAdapter() {
        return new ChannelUserDataAdapter(getContext());
    }

    @Override
    public User createModel(String json) {
        return User.initWithJson(json);
    }

    @Override
    public void fetchData(HashMap<String, Object> params, final ResultInterface resultInterface) {
        // The channel id parameter is always 0 here, overwriting any value the caller put in
        // params.
        params.put(getString(R.string.KEY_CHANNEL_ID), 0);
        HttpClientApi.loadUsers(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (resultInterface != null) {
                    resultInterface.onComplete(response, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultInterface != null) {
                    resultInterface.onComplete(null, error);
                }
            }
        });
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public void setSwitchVisible(boolean switchVisible) {
        mDataAdapter.setSwitchVisible(switchVisible);
    }

    @Override
    public void setResource(User resource, boolean clear) {
        // Filtering runs on the parsed page before the base class receives it, so filtered users
        // never become rows.
        List<User> filteredUsers = new ArrayList<>();

        // Filter sender and users not in the included ids
        for (User user : resource.getItems()) {
            if (_filterItem(user)) {
                filteredUsers.add(user);
            }
        }

        // The resource's own item list is replaced, so the model handed to the base class carries
        // only the kept users.
        resource.items = filteredUsers;
        super.setResource(resource, clear);
    }

    private boolean _filterItem(User user) {
        // Filter sender from list
        if (sender != null && user.getId().equals(sender.getId())) {
            return false;
        }

        // Filter item from allowed userIds
        if (includedUserIds.size() == 0 || includedUserIds.contains(user.getId())) {
            return true;
        }

        return false;
    }

    public void setIncludedUserIds(List<String> userIds) {
        // The list is stored by reference, so changes the caller makes to it affect the next
        // filtering; users already shown are not filtered again.
        this.includedUserIds = userIds;
    }

    public class ChannelUserDataAdapter extends RecyclerDataAdapter<User, ChannelUserRecyclerViewHolder> {

        /**
         * Starts true, so switches show until setSwitchVisible(false) is called.
         */
        private boolean switchVisible = true;

        private ChannelUserDataAdapter(Context context) {
            super(context);
        }

        @Override
        public ChannelUserRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_channel_user_item, parent, false);
            return new ChannelUserRecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChannelUserRecyclerViewHolder holder, int position) {
            // The setting is pushed into the holder on every bind, so recycled holders follow the
            // adapter's current value.
            holder.setSwitchVisible(switchVisible);
            super.onBindViewHolder(holder, position);
        }

        public void setSwitchVisible(boolean switchVisible) {
            this.switchVisible = switchVisible;
        }
    }

    public class ChannelUserRecyclerViewHolder extends RecyclerViewHolder<User> {

        private boolean switchVisible = true;

        public ChannelUserRecyclerViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBind(User data, int position) {
            // Shows the stored value that the click toggle in initialize sets; keep the two in step.
            boolean checked = data.attrs.get(getString(R.string.KEY_CHECKED)) != null && (Boolean) data.attrs.get(getString(R.string.KEY_CHECKED));
            Avatar avatar = (Avatar) itemView.findViewById(R.id.avatar);
            ImageView indicator = (ImageView) itemView.findViewById(R.id.indicator);
            DisplayDefault displayDefault = (DisplayDefault) itemView.findViewById(R.id.displayDefault);

            // A null or "0" photo_public clears the photo on the user model itself before the
            // avatar is drawn, so the avatar gets no photo for that user.
            if (data.photo_public == null || data.photo_public.equals("0")) {
                data.photo = null;
            }

            avatar.setUser(data);
            displayDefault.setValue(data.getFullname());
            // An empty or null position gives a null label rather than an empty one.
            displayDefault.setLabel((data.position != null && !data.position.isEmpty()) ? data.position : null);
            // Online state comes from PubnubManager at bind time, so it changes on screen only
            // when the row is bound again.
            indicator.setVisibility(PubnubManager.checkOnlineUsers(data.getId()) ? View.VISIBLE : View.GONE);

            Switch aSwitch = (Switch) itemView.findViewById(R.id.selected);
            aSwitch.setChecked(checked);
            // The switch is display only; the checked state changes through the row click handler
            // set in initialize.
            aSwitch.setClickable(false);
            aSwitch.setVisibility(this.switchVisible ? View.VISIBLE : View.GONE);
        }

        public void setSwitchVisible(boolean switchVisible) {
            this.switchVisible = switchVisible;
        }
    }
}
