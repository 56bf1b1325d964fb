/*
 * Binds notifications to list rows. onCreateViewHolder uses a NotificationViewHolder for view type
 * 0 and the base holder for every other type. That holder inflates the announcement row layout and
 * caches its text views. For each Notification it fills the title, the message and the formatted
 * insert time, and hides the author line.
 */
package ph.raltafen.raltaFen.Fragments.Notification;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class NotificationDataAdapter extends BaseListDataAdapter<Notification, BaseListViewHolder> {

    public final static int LIST_ITEM_HEADER_USER = 4;
    public final static int LIST_ITEM_LINKS = 5;

    public NotificationDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base holder is always created first and is replaced only for type 0, so other view
        // types behave as in the base adapter.
        BaseListViewHolder viewholder = super.onCreateViewHolder(parent, viewType);

        // view type 0 is a plain list row
        if ( viewType == 0 ) {
            viewholder = new NotificationViewHolder(NotificationViewHolder.getLayout(getContext(), parent));
        }
        return viewholder;
    }

    public static class NotificationViewHolder extends BaseListViewHolder<ListItem> {
        protected TextView title;
        protected TextView byUser;
        protected TextView description;
        protected TextView timestamp;

        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.announcement_list_item, parent, false);
        }

        public NotificationViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.timestamp = itemView.findViewById(R.id.timestamp);
            this.byUser = itemView.findViewById(R.id.byUser);
            this.description = itemView.findViewById(R.id.description);
            // LinkMovementMethod makes link spans in the message text clickable.
            this.description.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public void onBind(ListItem item, int position) {
            // Items that are not a Notification leave the row's views unchanged, so a recycled row
            // keeps the previous item's text.
            if ( item instanceof Notification ) {
                Notification notif = (Notification) item;
                this.title.setText(notif.title);
                this.description.setText(notif.message);
                // insert_time is passed to Utilities.formatDate together with the short date-time
                // and MySQL format constants. A null insert_time sets the text to null, which
                // clears it.
                this.timestamp.setText(notif.insert_time != null ? Utilities.formatDate(notif.insert_time, Constants.SHORT_DATETIME_FORMAT, Constants.MYSQL_DATE_FORMAT) : null);
                this.byUser.setVisibility(View.GONE);
            }
        }
    }


}
