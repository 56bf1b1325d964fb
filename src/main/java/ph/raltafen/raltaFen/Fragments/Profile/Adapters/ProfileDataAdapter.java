/*
 * Supplies the rows of a profile screen: label/value rows that can become tappable contacts, a
 * header card with the member's details, and a block of buttons that lead to edit forms, ID
 * upload, password change and sign-out. onCreateViewHolder asks the base adapter for a holder,
 * then replaces it for view types 0, 4 and 5, so any other type keeps the base holder. The showAll
 * flag given to the constructor goes to the base adapter and to every header holder, where it
 * decides whether the lifetime-member line is shown. The holders read their data on bind from the
 * ListItem's attribute map.
 */
package ph.raltafen.raltaFen.Fragments.Profile.Adapters;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;
import com.google.android.material.card.MaterialCardView;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.PageFragmentController;
import ph.raltafen.raltaFen.Controllers.Services.ValidIDFormActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PubnubManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.ShareManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.BadgeApi;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public class ProfileDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder<ListItem>> {
    /**
     * View type for the header card that shows the member's details.
     */
    public final static int LIST_ITEM_PROFILE = 4;
    /**
     * View type for the block of navigation and sign-out buttons.
     */
    public final static int LIST_ITEM_PROFILE_LINK = 5;
    /**
     * Kept so that each header holder created later can receive it.
     */
    protected boolean showAll;

    public ProfileDataAdapter(Context context, boolean showAll) {
        super(context, showAll);
        this.showAll = showAll;
    }

    @Override
    public BaseListViewHolder<ListItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base holder is the fallback, and the switch below only overrides types 0, 4 and 5.
        BaseListViewHolder<ListItem> holder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            // View type 0 gets the contact-aware variant of the plain list row.
            case 0:
                holder = new ProfileListItemViewHolder(ListItemViewHolder.getLayout(getContext(), parent));
                break;
            case LIST_ITEM_PROFILE:
                holder = new ProfileViewHolder(ProfileViewHolder.getLayout(getContext(), parent), showAll);
                break;
            case LIST_ITEM_PROFILE_LINK:
                holder = new ProfileLinksViewHolder(ProfileLinksViewHolder.getLayout(getContext(), parent));
                break;

        }

        return holder;
    }

    public static class ProfileListItemViewHolder extends ListItemViewHolder {
        public ProfileListItemViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBind(ListItem item, int position) {
            super.onBind(item, position);

            // A missing type becomes Constants.BLANK because a Java switch on a null String throws
            // NullPointerException.
            String type = (String) item.getAttr(getString(R.string.KEY_TYPE));
            if (type == null)
                type = Constants.BLANK;

            Log.e(ProfileListItemViewHolder.class.getSimpleName(),position + " " + type + " = "+item.getId());
            IconTextView icon = null;
            // Only "email", "phone", "mobile", "url" and "address" get a suffix icon. Any other
            // type leaves icon null, and the row is then made inert below. The address icon keeps
            // its default colour.
            switch (type) {
                case "email":
                    icon = (IconTextView) LayoutInflater
                            .from(context)
                            .inflate(R.layout.icon_layout, (ViewGroup) itemView, false);
                    icon.setText(getString(R.string.FA_ENVELOPE));
                    icon.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    break;
                case "phone":
                    icon = (IconTextView) LayoutInflater
                            .from(context)
                            .inflate(R.layout.icon_layout, (ViewGroup) itemView, false);
                    icon.setText(getString(R.string.FA_PHONE));
                    icon.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    break;
                case "mobile":
                    icon = (IconTextView) LayoutInflater
                            .from(context)
                            .inflate(R.layout.icon_layout, (ViewGroup) itemView, false);
                    icon.setText(getString(R.string.FA_MOBILE_PHONE));
                    icon.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    break;
                case "url":
                    icon = (IconTextView) LayoutInflater
                            .from(context)
                            .inflate(R.layout.icon_layout, (ViewGroup) itemView, false);
                    icon.setText(getString(R.string.FA_EXTERNAL_LINK));
                    icon.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    break;
                case "address":
                    icon = (IconTextView) LayoutInflater
                            .from(context)
                            .inflate(R.layout.icon_layout, (ViewGroup) itemView, false);
                    icon.setText(getString(R.string.FA_ANGLE_RIGHT));
                    break;
            }

            // A row with an icon is tappable and shows the icon in the suffix container.
            if (icon != null) {
                suffixContainer.setVisibility(View.VISIBLE);
                // Holders are recycled, so earlier icons are removed first; without this, icons
                // would pile up after each rebind.
                suffixContainer.removeAllViews();
                suffixContainer.addView(icon);

                // The ripple drawable is resolved from the theme's selectableItemBackground
                // attribute, so taps get the platform's touch feedback.
                TypedValue value = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
                itemView.setBackground(ContextCompat.getDrawable(context, value.resourceId));

                // A copy is needed because type is reassigned above, and the lambda can only
                // capture an effectively final variable.
                String finalType = type;
                String itemValue = (String) item.getAttr(getString(R.string.KEY_VALUE));
                itemView.setOnClickListener(v -> {
                    Log.e(ProfileListItemViewHolder.class.getSimpleName(), " click "+ position + " " + finalType + " = " + item.getId());
                    // A null or empty value makes the tap do nothing, whatever the type.
                    if (itemValue != null && !itemValue.isEmpty()) {
                        switch (finalType) {
                            case "email":
                                ShareManager.sendEmail(context, itemValue, null, null);
                                break;
                            case "phone":
                            // Phone and mobile share one handler that dials the value.
                            case "mobile":
                                ShareManager.makePhoneCall(NavigationManager.getInstance().getActivity(), itemValue);
                                break;
                            case "url":
                                // Only values that URLUtil sees as http or https are opened, so a
                                // value without a scheme is ignored.
                                if (URLUtil.isHttpsUrl(itemValue) || URLUtil.isHttpUrl(itemValue)) ShareManager.openBrowser(NavigationManager.getInstance().getActivity(), itemValue);
                                break;
                            case "address":
                                // Address taps open the map fragment with the item id, the address
                                // and the item's label as its title.
                                HashMap<String, Serializable> map = new HashMap<>();
                                map.put(getString(R.string.KEY_KEY), item.getId());
                                map.put(getString(R.string.KEY_ADDRESS), itemValue);
                                map.put(getString(R.string.KEY_TITLE), (Serializable) item.getAttr(getString(R.string.label)));
                                NavigationManager.navigateFragment(v, R.id.mapFragment, map);
                                break;
                        }
                    }
                });
            } else {
                // Resets the background, suffix and click listener that a recycled row may still
                // carry from an earlier bind with an icon.
                itemView.setBackground(null);
                suffixContainer.setVisibility(View.GONE);
                suffixContainer.removeAllViews();
                itemView.setOnClickListener(null);
            }
        }
    }
    /**
     * Header card showing the member's name, avatar, chapter, roll number, lifetime roll number
     * and bar-admission year.
     */
    public static class ProfileViewHolder extends BaseListViewHolder<ListItem> {
        protected boolean showAll;
        protected Avatar avatar;
        protected TextView username;
        protected TextView chapter;
        protected TextView rollNumber;
        protected TextView lifetimeMember;
        protected LinearLayout lifetimeMemberContainer;
        protected TextView admittedBar;

        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.profile_view_holder, parent, false);
        }

        public ProfileViewHolder(View view, boolean showAll) {
            super(view);
            this.showAll = showAll;
            // The views are looked up once here and reused on every bind.
            avatar = view.findViewById(R.id.avatar);
            username = view.findViewById(R.id.username);
            chapter = view.findViewById(R.id.chapter);
            rollNumber = view.findViewById(R.id.rollNumber);
            lifetimeMember = view.findViewById(R.id.lifetimeMember);
            lifetimeMemberContainer = view.findViewById(R.id.lifetimeMemberContainer);
            admittedBar = view.findViewById(R.id.admittedBar);
        }

        @Override
        public void onBind(ListItem item, int position) {
            // The item must carry a User under KEY_USER, because its fields are read straight
            // away.
            User user = (User) item.getAttr(getString(R.string.KEY_USER));

            avatar.setUser(user);
            username.setText(user.getFullname());
            // A null or empty value is shown as "N/A". For example, the chapter "X" gives "X -
            // Chapter", and a missing chapter gives "N/A - Chapter".
            chapter.setText((user.chapter != null && !user.chapter.isEmpty()) ? user.chapter + " - Chapter" : "N/A - Chapter");
            rollNumber.setText((user.roll_number != null && !user.roll_number.isEmpty()) ? user.roll_number : "N/A");
            lifetimeMember.setText((user.lifetime_roll_number != null && !user.lifetime_roll_number.isEmpty()) ? user.lifetime_roll_number : "N/A");
            // The lifetime-member line shows only when the user has a lifetime roll number and the
            // adapter was built with showAll. Otherwise the text set above stays hidden.
            lifetimeMemberContainer.setVisibility((user.lifetime_roll_number != null && !user.lifetime_roll_number.isEmpty() && showAll) ? View.VISIBLE : View.GONE);
            admittedBar.setText((user.year_admitted_bar != null && !user.year_admitted_bar.isEmpty()) ? user.year_admitted_bar : "N/A");
        }
    }

    /**
     * Button block that routes to the profile edit screens, ID upload, password change and
     * sign-out.
     */
    public static class ProfileLinksViewHolder extends BaseListViewHolder<ListItem> {
        protected MaterialCardView btnMembership;
        protected MaterialCardView btnContact;
        protected MaterialCardView btnPersonal;
        protected MaterialCardView btnEmployment;
        protected MaterialCardView btnGovernmentId;
        protected MaterialCardView btnPassword;
        protected MaterialCardView btnSignOut;
        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.profile_links_view_holder, parent, false);
        }

        public ProfileLinksViewHolder(View view) {
            super(view);
            btnMembership = view.findViewById(R.id.btnMembership);
            btnContact = view.findViewById(R.id.btnContact);
            btnPersonal = view.findViewById(R.id.btnPersonal);
            btnEmployment = view.findViewById(R.id.btnEmployment);
            btnGovernmentId = view.findViewById(R.id.btnGovernmentId);
            btnPassword = view.findViewById(R.id.btnPassword);
            btnSignOut = view.findViewById(R.id.btnSignOut);
        }

        @Override
        public void onBind(ListItem item, int position) {
            // Listeners are set on each bind so that they capture the item currently bound. The ID
            // form opens as an activity with request code 1100.
            btnGovernmentId.setOnClickListener(v -> NavigationManager.presentActivity(ValidIDFormActivity.class, null, 1100));
            // Each form fragment receives the bound item's whole attribute map as its navigation
            // arguments.
            btnMembership.setOnClickListener(v -> NavigationManager.navigateFragment(v, R.id.ibpMembershipFragment, (HashMap) item.getAttrs()));
            btnContact.setOnClickListener(v -> NavigationManager.navigateFragment(v, R.id.contactFormFragment, (HashMap) item.getAttrs()));
            btnPersonal.setOnClickListener(v -> NavigationManager.navigateFragment(v, R.id.personalFormFragment, (HashMap) item.getAttrs()));
            btnEmployment.setOnClickListener(v -> NavigationManager.navigateFragment(v, R.id.employmentFormFragment, (HashMap) item.getAttrs()));
            btnPassword.setOnClickListener(v -> {
                // The password form opens inside a separate PageFragmentController activity. The
                // map gives it the navigation graph, the destination and the pop animation, and
                // the request code is 1098.
                HashMap<String, Serializable> map = new HashMap<>();
                map.put("navigation_id", R.navigation.nav_main);
                map.put("destination_id", R.id.passwordFormFragment);
                map.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);
                NavigationManager.pushActivity(PageFragmentController.class, map, 1098);
            });
            btnSignOut.setOnClickListener(v -> {
                logout();
            });
        }

        /**
         * Sign-out has three steps: pick an option in a bottom sheet, confirm it in a yes/no
         * dialog, then send the request.
         */
        protected void logout() {
            String[] arr = new String[] {
                    getString(R.string.TITLE_SIGN_OUT),
                    getString(R.string.TITLE_SIGN_OUT_ALL_DEVICES)
            };
            // Option index 1 signs out from all devices
            UIManager.showBottomSheetDialog(arr, (dialog, which) -> {
                // The chosen option's text becomes the confirmation dialog's title.
                UIManager.showYesNo(
                        getString(R.string.MESSAGE_CONFIRM_SIGN_OUT),
                        arr[which], (dialogInterface) -> {
                            UIManager.showProgress();
                            // Sends the signed-in user's id and whether "all devices" (index 1)
                            // was picked.
                            HttpClientApi.signOut(
                                    SessionManager.auth().id,
                                    which == 1,
                                    (response) -> {
                                        // On success the progress indicator is hidden, then the
                                        // session is cleared, channels are left, badges are torn
                                        // down and the activity is dismissed. A failure goes only
                                        // to UIManager.showError, so the session stays in place.
                                        UIManager.hideProgress();
                                        SessionManager.clearUserSession();
                                        PubnubManager.leaveAllChannels();
                                        BadgeApi.destroy();
                                        NavigationManager.dismissActivity();
                                    },
                                    UIManager::showError
                            );
                        }
                        , null);
            });
        }
    }
}
