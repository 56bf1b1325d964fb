/*
 * Supplies the dashboard list's row views, picking a view holder from each item's view type. Type
 * 0 gets an announcement card, LIST_ITEM_HEADER_USER a user header and LIST_ITEM_LINKS a set of
 * record shortcut cards. Any other type keeps the holder the base adapter created. The two custom
 * constants are set on synthetic rows built in DashboardFragment.getHeaderItems, so they must
 * differ from the base adapter's own view types or those rows would be routed here.
 */
package ph.raltafen.raltaFen.Fragments.Home.Dashboard;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

import ph.raltafen.raltaFen.Components.CardLink;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class AnnouncementDataAdapter extends BaseListDataAdapter<Announcement, BaseListViewHolder> {

    /**
     * Values 4 and 5 select the custom rows in onCreateViewHolder, and DashboardFragment tags its
     * user header and link grid items with them.
     */
    public static final int LIST_ITEM_HEADER_USER = 4;
    public static final int LIST_ITEM_LINKS = 5;

    public AnnouncementDataAdapter(Context context){
        super(context);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Building the base holder first means any view type the switch does not match still gets
        // the base adapter's view.
        BaseListViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            // default announcement row
            case 0: {
                viewHolder = new AnnouncementViewHolder(AnnouncementViewHolder.getLayout(getContext(), parent));
            }
            break;
            case LIST_ITEM_HEADER_USER:
                viewHolder = new UserViewHolder(UserViewHolder.getLayout(getContext(), parent));
                break;
            case LIST_ITEM_LINKS:
                viewHolder = new LinkViewHolder(LinkViewHolder.getLayout(getContext(), parent));
                break;
        }
        return viewHolder;
    }

    public static class AnnouncementViewHolder extends BaseListViewHolder<ListItem> {

        protected TextView title;
        protected TextView timestamp;
        protected TextView description;
        protected TextView byUser;

        public static View getLayout(Context context, ViewGroup parent) {
            // attachToRoot is false because the list attaches the row itself, while passing parent
            // still gives the row layout params that fit it.
            return LayoutInflater.from(context).inflate(R.layout.announcement_list_item, parent, false);
        }

        public AnnouncementViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            timestamp = itemView.findViewById(R.id.timestamp);
            byUser = itemView.findViewById(R.id.byUser);
            description = itemView.findViewById(R.id.description);
            // LinkMovementMethod makes links in the message text respond to taps instead of being
            // plain text.
            description.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public void onBind(ListItem listItem, int index) {
            // Items that are not Announcements are not bound, so the views keep whatever text they
            // already had.
            if(listItem instanceof Announcement) {
                Announcement dashboard = (Announcement) listItem;
                title.setText(dashboard.title);
                description.setText(dashboard.message);
                // start_date is converted from the MySQL date-only format to the short display
                // format, and a null date clears the timestamp instead of being formatted.
                timestamp.setText(dashboard.start_date != null ? Utilities.formatDate(dashboard.start_date, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT) : null);
                // Announcement rows never show the author line, whatever posted_by holds.
                byUser.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows six shortcut cards, and each tap navigates to one fixed destination fragment with no
     * arguments.
     */
    public static class LinkViewHolder extends BaseListViewHolder<ListItem> {

        protected CardLink btnAnnualDues;
        protected CardLink btnIBPID;
        protected CardLink btnCertifications;
        protected CardLink btnPayments;
        protected CardLink btnEventTickets;
        protected CardLink btnActivities;

        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.dashboard_link_view_holder, parent, false);
        }

        public LinkViewHolder(View itemView) {
            super(itemView);
            btnAnnualDues = itemView.findViewById(R.id.btnAnnualDues);
            btnIBPID = itemView.findViewById(R.id.btnIBPID);
            btnCertifications = itemView.findViewById(R.id.btnCertifications);
            btnPayments = itemView.findViewById(R.id.btnPayments);
            btnEventTickets = itemView.findViewById(R.id.btnEventTickets);
            btnActivities = itemView.findViewById(R.id.btnActivities);
        }

        @Override
        public void onBind(ListItem listItem, int index) {
            // Listeners are set again on every bind, and each call replaces the card's previous
            // listener, so a reused holder does not collect extra handlers. The item and index are
            // not used.
            btnCertifications.setOnClickListener(view -> {
                NavigationManager.navigateFragment(view, R.id.certificatesFragment, null);
            });
            btnAnnualDues.setOnClickListener(view -> {
                NavigationManager.navigateFragment(view, R.id.annualDuesFragment, null);
            });
            btnEventTickets.setOnClickListener(view -> {
                NavigationManager.navigateFragment(view, R.id.ticketsFragment, null);
            });
            btnPayments.setOnClickListener(view -> {
                NavigationManager.navigateFragment(view, R.id.purchasesFragment, null);
            });
            btnActivities.setOnClickListener(view -> {
                NavigationManager.navigateFragment(view, R.id.activitiesFragment, null);
            });
            btnIBPID.setOnClickListener(view -> {
                NavigationManager.navigateFragment(view, R.id.ibpIDActiveFragment, null);
            });

        }
    }

}
