/*
 * Builds the rows of a home-screen list whose items carry one of three view types: a grid of
 * navigation cards for one type, and a titled horizontal gallery for the other two.
 * onCreateViewHolder picks the holder class from the view type. Each holder's onBind reads the
 * item's id and its "title", "items" and "badge" attributes to set labels, visibility, sizes and
 * where taps lead. Both holders send taps through NavigationManager, either to a fragment
 * destination id or by pushing an activity. The gallery holder owns a nested GalleryDataAdapter
 * that it refills on every bind.
 */
package ph.raltafen.raltaFen.Fragments.Home.Others;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Activities.Chat.ChatsActivity;
import ph.raltafen.raltaFen.Components.CardLink;
import ph.raltafen.raltaFen.Controllers.PageFragmentController;
import ph.raltafen.raltaFen.Controllers.Services.ProBonoActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class IBPDataAdapter extends BaseListDataAdapter<ListItem, ListItemViewHolder> {

    /**
     * View-type codes that IBPFragment puts on its list items; onCreateViewHolder maps 5 to the
     * card-link holder and both 6 and 7 to the gallery holder.
     */
    public static final int LIST_ITEM_IBP_LINK = 5;
    public static final int LIST_ITEM_IBP_HELP_CENTER = 6;
    public static final int LIST_ITEM_IBP_EVENTS = 7;

    //region Initialize
    public IBPDataAdapter(Context context) {
        super(context);
    }
    //endregion

    //region Override Methods
    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base adapter's holder is kept as the fallback for any view type not matched below.
        ListItemViewHolder holder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case LIST_ITEM_IBP_LINK:
                holder = new IBPLinkViewHolder(IBPLinkViewHolder.getLayout(getContext(), parent));
                break;
            // Events and help-center rows share one holder class and layout, and onBind tells them
            // apart by item id rather than by view type.
            case LIST_ITEM_IBP_EVENTS:
            case LIST_ITEM_IBP_HELP_CENTER:
                holder = new IBPHelpCenterViewHolder(IBPHelpCenterViewHolder.getLayout(getContext(), parent));
                break;
        }
        return holder;
    }
    //endregion


    public void clickOnBanner() {
        // Looks up the list item whose id is "link", the id IBPFragment gives its card-link row.
        ListItem items = getItemById("link");
    }

    /**
     * Row with a title, an optional action button and a horizontally scrolling gallery whose
     * entries come from the item's "items" attribute.
     */
    public static class IBPHelpCenterViewHolder extends ListItemViewHolder {
        TextView vTitle;
        LinearLayout galleryContainer;
        RecyclerView vItemListView;
        View vItemListEmpty;
        MaterialButton btnSeeAll;
        GalleryDataAdapter adapter;
        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.help_center_item_layout, parent, false);
        }

        public IBPHelpCenterViewHolder(View view) {
            super(view);
            vTitle = view.findViewById(R.id.title);
            galleryContainer = view.findViewById(R.id.galleryContainer);
            vItemListView = view.findViewById(R.id.itemListView);
            vItemListEmpty = view.findViewById(R.id.itemListEmpty);
            btnSeeAll = view.findViewById(R.id.btnSeeAll);
            DisplayMetrics metrics = new DisplayMetrics();
            NavigationManager.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            adapter = new GalleryDataAdapter(context);
            vItemListView.setAdapter(adapter);
            // Horizontal layout, so gallery entries scroll sideways inside the fixed-height
            // container that onBind sizes.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            vItemListView.setLayoutManager(layoutManager);
        }

        public void onBind(final ListItem item, int index) {
            // Falls back to "FAQ" when the item has no title attribute.
            vTitle.setText((String) item.getAttr("title", "FAQ"));
            // Only the ids "events" and "help" get the button; for any other id it is hidden, and
            // the click listener below would do nothing.
            btnSeeAll.setVisibility(item.getId().equals("events") || item.getId().equals("help") ? View.VISIBLE : View.GONE);
            btnSeeAll.setText(item.getId().equals("help") ? "Visit Help Center" : "See All");
            btnSeeAll.setOnClickListener((View view) -> {
                if (item.getId().equals("events")) {
                    NavigationManager.navigateFragment(view, R.id.eventsFragment, null);
                } else if (item.getId().equals("help")) {
                    NavigationManager.navigateFragment(view, R.id.helpCenterFragment, null);
                }
            });
            // Clearing first matters because holders are recycled; without it a rebound row would
            // show the previous item's entries plus the new ones.
            adapter.clear();
            adapter.addItems((List<ListItem>) item.getAttr("items", new ArrayList()));
            // Exactly one of the gallery and its empty placeholder is visible, depending on
            // whether the refilled adapter has any entries.
            vItemListView.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
            vItemListEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            // The listener is replaced on each bind so that it captures the item now bound, whose
            // id decides how a tapped entry is handled.
            adapter.setOnItemSelectedListener((view, position, data) -> {
                HashMap<String, Serializable> extras = new HashMap<>();
                if (item.getId().equals("events")) {
                    // For event entries, IBPFragment stores the program count under "programs",
                    // the full banner under "preview", and the thumbnail, when one exists, under
                    // "banner".
                    int programs = (Integer) data.getAttr("programs");
                    // Uses "preview" when it is set, else "banner"; for example, an event with
                    // banner B and thumbnail T has preview B and banner T, so the lightbox shows
                    // B.
                    String image = (String) data.getAttr(data.getAttr("preview") == null ? "banner" : "preview");
                    // Events with at least one program open the event page keyed by id; events
                    // with zero programs only show their image enlarged, and nothing happens if no
                    // image attribute is set.
                    if (programs > 0) {
                        extras.put("id", data.getId());
                        NavigationManager.navigateFragment(view, R.id.eventFragment, extras);
                    } else {
                        if (image != null) {
                            UIManager.lightboxImage(view.getContext(), image);
                        }
                    }
                } else {
                    // Non-event entries, such as help articles, open the about page with the
                    // entry's title and url as extras.
                    extras.put("title", (String) data.getAttr("title"));
                    extras.put("url", (String) data.getAttr("url"));
                    NavigationManager.navigateFragment(view, R.id.aboutFragment, extras);
                }
            });
            // Event tiles are made wider than other tiles: 200 against 150, passed to the gallery
            // adapter.
            adapter.setWidth(item.getId().equals("events") ? 200f : 150f);
            // The height is converted from dp, 100 for events and 130 for every other row, and
            // replaces the container's layout params on each bind.
            galleryContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utilities.dpToPixel(item.getId().equals("events") ? 100f : 130f)));
        }
    }

    /**
     * Grid of fixed navigation cards; the pro bono card's visibility follows the signed-in user,
     * and the survey cards are flagged from the row's badge counts.
     */
    public static class IBPLinkViewHolder extends ListItemViewHolder {
        protected CardLink btnEvents;
        protected CardLink btnIBPMembers;
        protected CardLink btnChapters;
        protected CardLink btnIBPNational;
        protected CardLink btnForum;
        protected CardLink btnChat;
        protected CardLink btnSurvey;
        protected CardLink btnAbout;
        protected CardLink vProBono;
        protected CardLink vJBCSurveys;
        protected CardLink vIBPJournal;
        protected CardLink vIBPIDQR;
        protected View vProBonoSpacer;

        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.ibp_link_view_holder, parent, false);
        }

        public IBPLinkViewHolder(View view) {
            super(view);
            btnEvents = view.findViewById(R.id.btnEvents);
            btnIBPMembers = view.findViewById(R.id.btnMembers);
            btnChapters = view.findViewById(R.id.btnChapters);
            btnIBPNational = view.findViewById(R.id.btnIBPNational);
            btnForum = view.findViewById(R.id.btnForum);
            btnChat = view.findViewById(R.id.btnChat);
            btnSurvey = view.findViewById(R.id.btnSurvey);
            btnAbout = view.findViewById(R.id.btnAbout);
            vProBono = view.findViewById(R.id.proBono);
            vJBCSurveys = view.findViewById(R.id.jbcSurvey);
            vProBonoSpacer = view.findViewById(R.id.proBonoSpacer);
            vIBPJournal = view.findViewById(R.id.ibpJournal);
            vIBPIDQR = view.findViewById(R.id.ibpIDQR);
        }

        /**
         * Every listener is attached again on each bind, and only the badge flags below depend on
         * the bound item.
         */
        public void onBind(final ListItem item, int index) {
            btnEvents.setOnClickListener(v -> { NavigationManager.navigateFragment(v, R.id.eventsFragment, null); });
            btnIBPMembers.setOnClickListener(v -> { NavigationManager.navigateFragment(v,  R.id.membersFragment, null); });
            btnChapters.setOnClickListener(v -> { NavigationManager.navigateFragment(v, R.id.chaptersFragment, null); });
            btnIBPNational.setOnClickListener(v -> { NavigationManager.navigateFragment(v, R.id.chapterFragment, null); });
            btnForum.setOnClickListener(v -> { NavigationManager.navigateFragment(v, R.id.forumsFragment, null);});
            // Chat and pro bono open separate activities instead of navigating within the current
            // graph.
            btnChat.setOnClickListener(v -> { NavigationManager.pushActivity(ChatsActivity.class);});
            btnAbout.setOnClickListener(v -> { NavigationManager.navigateFragment(v, R.id.aboutsFragment, null); });
            btnSurvey.setOnClickListener(v -> { NavigationManager.navigateFragment(v, R.id.surveysFragment, null); });
            vProBono.setOnClickListener(v -> { NavigationManager.pushActivity(ProBonoActivity.class); });
            vJBCSurveys.setOnClickListener(v -> { NavigationManager.navigateFragment(v, R.id.jbcSurveysFragment, null); });
            // Reads the current session user; its pro bono flag decides whether the card or its
            // spacer takes up the slot.
            User user = SessionManager.auth();
            // The card and the spacer use opposite conditions, so exactly one of them is visible
            // and the grid keeps its shape when the card is hidden.
            vProBono.setVisibility(user.isProBonoOnline() ? View.VISIBLE : View.GONE);
            vProBonoSpacer.setVisibility(!user.isProBonoOnline() ? View.VISIBLE : View.GONE);
            UserBadge badge = (UserBadge) item.getAttr("badge");
            // The tag is a Boolean that is true only when the badge exists and its count is above
            // zero; a null badge, as set when the server returns no embedded badge, makes both
            // tags false.
            btnSurvey.setTag(badge != null && badge.data_collection > 0);
            vJBCSurveys.setTag(badge != null && badge.jbc_survey > 0);
            // The ID QR page opens in a separate PageFragmentController activity, which receives
            // the navigation graph, the start destination and the transition style through extras.
            vIBPIDQR.setOnClickListener((View view) -> {
                HashMap<String, Serializable> extras = new HashMap<>();
                extras.put("navigation_id", R.navigation.nav_main);
                extras.put("destination_id", R.id.ibpIDQRFragment);
                extras.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);
                NavigationManager.pushActivity(PageFragmentController.class, extras);
            });
            vIBPJournal.setOnClickListener(v -> { NavigationManager.navigateFragment(v, R.id.ibpJournalsFragment, null); });
        }
    }
}
