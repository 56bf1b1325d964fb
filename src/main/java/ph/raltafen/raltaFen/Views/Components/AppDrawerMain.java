/*
 * Left-side drawer for the main menu: it fills the navigation header with the signed-in user's
 * avatar and a notification button, maps menu ids to screens, and keeps a notification count in
 * step with results from BadgeApi. initializeDrawerHeader runs during construction, while
 * renderDrawerHeader repeats the header fill without re-adding the avatar click handler and then
 * calls startBadge. startBadge registers a callback before starting BadgeApi, and each result
 * updates both the header badge and the toolbar badge drawable and may refresh the stored user.
 * stopBadge only sets the callback to null.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.app.Activity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Activities.About.AcknowledgmentsActivity;
import ph.raltafen.raltaFen.Activities.About.LegalActivity;
import ph.raltafen.raltaFen.Activities.Auth.SignUpActivity;
import ph.raltafen.raltaFen.Activities.Chapter.ChapterActivity;
import ph.raltafen.raltaFen.Activities.Chapter.ChaptersActivity;
import ph.raltafen.raltaFen.Activities.Chat.ChatsActivity;
import ph.raltafen.raltaFen.Activities.Event.EventsActivity;
import ph.raltafen.raltaFen.Controllers.Services.ForumActivity;
import ph.raltafen.raltaFen.Activities.Members.MembersActivity;
import ph.raltafen.raltaFen.Activities.Notification.NotificationActivity;
import ph.raltafen.raltaFen.Activities.Profile.ProfileActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.BadgeApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayAvatar;

public class AppDrawerMain extends AppDrawer {
    /**
     * When true, tapping the avatar just closes the drawer instead of opening ProfileActivity.
     */
    private boolean isProfileActivity = false;
    protected int counter = 0;

    public AppDrawerMain(Activity activity, AppToolbar appToolbar) {
        super(activity, appToolbar, R.id.nav_view_left, R.menu.menu_main, GravityCompat.START);
    }

    public void initializeDrawerHeader() {
        // The user is null when nobody is signed in; renderNotification then hides the
        // notification button.
        User user = SessionManager.auth();

        View view = navigationView.getHeaderView(0);
        if (view == null)
            return;

        DisplayAvatar avatar = view.findViewById(R.id.displayAvatar);
        avatar.setUserAsNavHeader(user, getString(R.string.TITLE_SIGN_UP));
        avatar.setChapterLink(user, false);

        final TypedValue value = new TypedValue();
        // Resolves the theme's selectable background so the avatar shows tap feedback.
        this.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        avatar.setBackgroundResource(value.resourceId);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isProfileActivity) {
                    UIManager.presentLandingPage(ProfileActivity.class);
                }
                // Passing 0 records that no menu item caused this close.
                closeDrawer(0);
            }
        });

        renderNotification(user);
    }

    public void renderDrawerHeader() {
        User user = SessionManager.auth();

        View view = navigationView.getHeaderView(0);
        if (view == null)
            return;

        DisplayAvatar avatar = view.findViewById(R.id.displayAvatar);
        avatar.setUserAsNavHeader(user, getString(R.string.TITLE_SIGN_UP));
        avatar.setChapterLink(user, false);

        renderNotification(user);

        startBadge();
    }

    @Override
    protected void onDrawerItemSelected(MenuItem item) {
        // The base handler closes the drawer and records the item id before the target screen is
        // chosen.
        super.onDrawerItemSelected(item);

        Class activity = null;

        switch (item.getItemId()) {
            case R.id.MENU_ITEM_ACKNOWLEDGEMENTS:
                activity = AcknowledgmentsActivity.class;
                break;
            case R.id.MENU_ITEM_CHAPTERS:
                activity = ChaptersActivity.class;
                break;
            case R.id.MENU_ITEM_CHAT:
                // Chat and forum send signed-out users to SignUpActivity instead.
                activity = SessionManager.auth() == null ? SignUpActivity.class : ChatsActivity.class;
                break;
            case R.id.MENU_ITEM_EVENTS:
                activity = EventsActivity.class;
                break;
            case R.id.MENU_ITEM_FORUM:
                activity = SessionManager.auth() == null ? SignUpActivity.class : ForumActivity.class;
                break;
            case R.id.MENU_ITEM_IBP_MEMBERS:
                activity = MembersActivity.class;
                break;
            case R.id.MENU_ITEM_IBP_PROFILE:
                activity = ChapterActivity.class;
                break;
            case R.id.MENU_ITEM_LEGAL:
                activity = LegalActivity.class;
                break;
        }

        // Ids not handled in the switch leave activity null, so the tap only closes the drawer.
        if (activity != null) {
            NavigationManager.presentActivity(activity);
            NavigationManager.dismissActivity();
        }
    }

    public void setProfileActivity(boolean engaged) {
        this.isProfileActivity = engaged;
    }

    public void renderNotification(User user) {
        View view = navigationView.getHeaderView(0);
        if (view == null)
            return;

        CoordinatorLayout notification = view.findViewById(R.id.notification);

        // Signed-out users get no notification button.
        if (user == null) {
            notification.setVisibility(View.GONE);
        } else {
            notification.setVisibility(View.VISIBLE);

            TextView badge = view.findViewById(R.id.notifBadge);
            // If the header has no badge view, the button stays visible but gets no click
            // listener.
            if (badge == null)
                return;

            notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The stored notification's timestamp field is copied into the session
                        // under KEY_TIMESTAMP, and the count is then cleared to 0; a missing
                        // timestamp throws and skips both steps.
                        JSONObject notification = (JSONObject) SessionManager.getObject(getString(R.string.KEY_NOTIFICATION), JSONObject.class);

                        if (notification != null) {
                            SessionManager.saveObject(notification.getString(getString(R.string.KEY_TIMESTAMP)), getString(R.string.KEY_TIMESTAMP));

                            updateBadge(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Closing the drawer and pushing NotificationActivity wait 500 after the tap,
                    // and they run even when the JSON step failed.
                    Utilities.setTimeout(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer(0);
                            NavigationManager.pushActivity(NotificationActivity.class);
                        }
                    }, 500);
                }
            });
        }
    }

    private void updateBadge(int notifications) {
        TextView badge = navigationView.getHeaderView(0).findViewById(R.id.notifBadge);

        // Examples: 0 or a negative count gives null, so the badge is hidden; 7 shows "7"; 150
        // shows "+99".
        String text = notifications > 99 ? "+99" : notifications > 0 ? String.valueOf(notifications) : null;

        badge.setText(text);
        badge.setVisibility(text == null ? View.GONE : View.VISIBLE);

        // The toolbar badge drawable gets the same text, so both badges stay in step.
        this.badge.setText(text);
    }

    private void updateUser(String timestamp) {
        User user = SessionManager.auth();

        // A null timestamp on either side skips the check; only two non-null, different values
        // trigger SessionManager.updateUser(null).
        if (user.user_timestamp != null && timestamp != null && !user.user_timestamp.equals(timestamp)) {
            SessionManager.updateUser(null);
        }
    }

    public void startBadge() {
        // The callback is registered before BadgeApi starts, so the first result is not missed.
        BadgeApi.setOnBadgeLoaded(new ResultInterface() {
            @Override
            public void onComplete(@Nullable Object result, @Nullable Exception e) {
                // Results that are null are ignored, and the exception argument is not examined.
                if (result != null) {
                    JSONObject data = (JSONObject) result;
                    try {
                        // The count is read first; if that key is missing, the exception also
                        // skips updateUser.
                        updateBadge(data.getInt(getString(R.string.KEY_NOTIFICATIONS)));
                        updateUser(data.getString(getString(R.string.KEY_USER_UPDATE_TIME)));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        BadgeApi.startBadge();
    }

    public void stopBadge() {
        // Only the callback is removed; BadgeApi itself is not told to stop here.
        BadgeApi.setOnBadgeLoaded(null);
    }
}
