/*
 * Renders User members as DisplayUserHeader rows and filters them by a case-insensitive substring
 * match on the full name.
 */
package ph.raltafen.raltaFen.Views.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.ResourceDataAdapter;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayUserHeader;

public class MemberDataAdapter extends ResourceDataAdapter<User> {

    public MemberDataAdapter(Context context, List<User> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DisplayUserHeader holder;
        if (convertView == null) {
            convertView = new DisplayUserHeader(getContext());
        }

        holder = (DisplayUserHeader) convertView;

        User u = data.get( position );
        // Copies chapter into position before setUser, so the header's position text shows the
        // chapter; this changes the User object held in the list.
        u.position = u.chapter;
        holder.setUser(u, false);

        int p = getContext().getResources().getDimensionPixelOffset(R.dimen.PAGE_MARGIN_TOP);
        // Horizontal padding comes from a dimension resource, while the vertical 15 is raw pixels.
        convertView.setPadding(p, 15, p, 15);

        return convertView;
    }

    @Override
    protected boolean queryCondition(User item, CharSequence query) {
        return item.getFullname().toLowerCase().contains(query.toString().toLowerCase());
    }
}
