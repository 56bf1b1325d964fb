/*
 * A RecyclerView adapter for a row of user avatars. Each User is bound to a ViewHolder that holds
 * an Avatar and an optional remove button. The remove button only reports the clicked position to
 * the ResultInterface callback and does not remove anything itself. add, remove and setItems
 * change the list and send the matching notify call. The lookup methods scan the list for a user
 * id.
 */
package ph.raltafen.raltaFen.Views.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ph.raltafen.raltaFen.Models.Listeners.ResultInterface;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;

public class UserDataAdapter extends RecyclerView.Adapter<UserDataAdapter.ViewHolder> {
    /**
     * This may be null: getItemCount and add handle that case, while remove and the lookup methods
     * expect a list.
     */
    protected List<User> items;
    protected ResultInterface removeResult;

    static class ViewHolder extends RecyclerView.ViewHolder {
        Context context;
        User item;
        Avatar avatar;
        TextView btnRemove;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            this.avatar = (Avatar) view.findViewById(R.id.avatar);
            this.btnRemove = (TextView) view.findViewById(R.id.btnRemove);
        }

        public void setItem(User user) {
            this.item = user;
            this.avatar.setUser(user);
        }
    }

    /**
     * The caller's list is stored by reference, so add and remove also change that list.
     */
    public UserDataAdapter(ArrayList<User> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_thumbnail_item, parent, false);
        return new ViewHolder(view, parent.getContext());
    }

    @Override
    public void onBindViewHolder(UserDataAdapter.ViewHolder holder, int position) {
        holder.setItem(items.get(position));

        // The remove button is optional in the layout and is only wired when the layout has one.
        if (holder.btnRemove != null) {
            holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens instead of being captured at
                    // bind time, so it stays correct after insertions or removals. NO_POSITION
                    // means the holder is no longer bound, and such a click is ignored.
                    int current = holder.getAdapterPosition();
                    if (removeResult != null && current != RecyclerView.NO_POSITION) {
                        // Passes the current adapter position and a null value to the remove
                        // callback. The callback decides what to remove.
                        removeResult.onComplete(current, null);
                    }
                }
            });
        }
    }

    public void setRemoveResult(ResultInterface result) {
        this.removeResult = result;
    }

    @Override
    public int getItemCount() {
        return (this.items != null) ? this.items.size() : 0;
    }

    public void add(User user) {
        // Appends at the end, or at index 0 when the list is null.
        add(user, (this.items == null) ? 0 : this.items.size());
    }

    public void add(User user, int index) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // index must be between 0 and size, inclusive of size, or List.add throws
        // IndexOutOfBoundsException.
        this.items.add(index, user);
        this.notifyItemInserted(index);
    }

    public void remove(int index) {
        this.items.remove(index);
        this.notifyItemRemoved(index);
    }

    public void remove(User user) {
        // The user must be in the list. indexOf returns -1 otherwise, and remove(-1) throws.
        int index = this.items.indexOf(user);
        this.items.remove(index);
        this.notifyItemRemoved(index);
    }

    public void setItems(List<User> items) {
        this.items = items;
        // Replacing the list triggers a full rebind, not item-level change events.
        notifyDataSetChanged();
    }

    public List<User> getItems() {
        return this.items;
    }

    /**
     * Returns the first user whose id equals userId, with Objects.equals treating two nulls as
     * equal. It returns null when there is no match.
     */
    public User getUserByUserId(String userId) {
        User user = null;
        for (User item : items) {
            if (Objects.equals(item.id, userId)) {
                user = item;
                break;
            }
        }
        return user;
    }

    /**
     * Returns -1 when no id matches. Otherwise it returns the indexOf of the matched user.
     */
    public int getPositionByUserId(String userId) {
        int index = -1;
        for (User item : items) {
            if (Objects.equals(item.id, userId)) {
                index = getItems().indexOf(item);
                break;
            }
        }
        return index;
    }
}
