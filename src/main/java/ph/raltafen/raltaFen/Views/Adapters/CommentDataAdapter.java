/*
 * Fills a comment row for each Comment in the list. The row holds a user header with initials,
 * photo, full name and a relative posting time, then the message text, and finally gets page
 * padding. When the list passes back an old view it is reused, and the header and message are set
 * again on it.
 */
package ph.raltafen.raltaFen.Views.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ph.raltafen.raltaFen.Models.Comment;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.GenericArrayAdapter;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayUserHeader;

public class CommentDataAdapter extends GenericArrayAdapter<Comment>{

    public CommentDataAdapter(Context context, List<Comment> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            // A row is inflated only when no view is recycled; a reused row has its name, photo,
            // time and message overwritten below.
            v = inflater.inflate(R.layout.topic_comment_item, parent, false);
        }
        Comment comment = data.get(position);
        DisplayUserHeader user = (DisplayUserHeader) v.findViewById(R.id.user);
        TextView comment_message = (TextView) v.findViewById(R.id.comment);

        // Initials take the first character of each name, so both must be non-null and
        // non-empty.
        if (comment.given_name != null && comment.last_name != null
                && !comment.given_name.isEmpty() && !comment.last_name.isEmpty()) {
            user.setPhotoInitials(comment.given_name.charAt(0) + "" + comment.last_name.charAt(0));
        }

        user.setPhoto(comment.photo);
        // Joining with a char puts a single space between the two names; a null name shows up as
        // the text "null".
        user.setValue(comment.given_name + ' ' + comment.last_name);
        user.setDescription(Utilities.timeAgo(getContext(), comment.insert_time));
        // Setting any click listener also makes the header's root view clickable, and it replaces
        // whatever listener an earlier bind left on a reused row.
        user.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        comment_message.setText(comment.message);

        applyPadding(v);

        return v;
    }

    /**
     * Protected so a subclass can change row padding; both dimension resources are read again for
     * each row.
     */
    protected void applyPadding(View v){
        int horizontalPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.PAGE_MARGIN);
        int verticalPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.DIMEN_5DP);
        // horizontal padding goes to left and right, vertical padding to top and bottom.
        v.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    /**
     * Reports non-empty even when the list holds no comments, so an AdapterView using this adapter
     * never switches to its empty view because of it.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }
}
