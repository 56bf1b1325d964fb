/*
 * Right-side drawer for profile actions, opened by a text button on the toolbar rather than by a
 * drawer toggle. Each menu tap first runs the base handler, which closes the drawer, and then
 * opens the matching profile, ticket or purchase screen, or signs out. Sign-out waits for the
 * server: the session, chat channels and badge state are cleared and the app moves to the events
 * screen only in the success callback, while an error only shows a message.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.GravityCompat;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Activities.Event.EventsActivity;
import ph.raltafen.raltaFen.Activities.Profile.ContactActivity;
import ph.raltafen.raltaFen.Activities.Profile.EmploymentActivity;
import ph.raltafen.raltaFen.Activities.Profile.MembershipActivity;
import ph.raltafen.raltaFen.Activities.Profile.PasswordActivity;
import ph.raltafen.raltaFen.Activities.Profile.PersonalActivity;
import ph.raltafen.raltaFen.Activities.Purchase.PurchasesActivity;
import ph.raltafen.raltaFen.Activities.Ticket.TicketsActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PubnubManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.BadgeApi;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class AppDrawerProfile extends AppDrawer {

    public AppDrawerProfile(Activity activity, AppToolbar appToolbar) {
        super(activity, appToolbar, R.id.nav_view_right, R.menu.menu_profile, GravityCompat.END);
    }

    /**
     * No super call, so no ActionBarDrawerToggle, drawer listener or badge drawable is created for
     * this drawer, and the inherited badge field stays null.
     */
    protected void initializeDrawerToggle() {
        appToolbar.setButtonRight(getString(R.string.TITLE_PROFILE), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // openDrawer hides the soft keyboard before opening at the END edge.
                openDrawer(gravity);
            }
        });
    }

    @Override
    protected void onDrawerItemSelected(MenuItem item) {
        super.onDrawerItemSelected(item);

        switch (item.getItemId()) {
            case R.id.MENU_ITEM_CONTACT:
                // The five profile editing screens are pushed with empty extras and the same
                // request code 1093, so a returned result cannot be told apart by its code alone.
                NavigationManager.pushActivity(ContactActivity.class, new HashMap<String, Serializable>(), 1093);
                break;
            case R.id.MENU_ITEM_EMPLOYMENT:
                NavigationManager.pushActivity(EmploymentActivity.class, new HashMap<String, Serializable>(), 1093);
                break;
            case R.id.MENU_ITEM_MEMBERSHIP:
                NavigationManager.pushActivity(MembershipActivity.class, new HashMap<String, Serializable>(), 1093);
                break;
            case R.id.MENU_ITEM_PERSONAL:
                NavigationManager.pushActivity(PersonalActivity.class, new HashMap<String, Serializable>(), 1093);
                break;
            case R.id.MENU_ITEM_CHANGE_PASSWORD:
                NavigationManager.pushActivity(PasswordActivity.class, new HashMap<String, Serializable>(), 1093);
                break;
            case R.id.MENU_ITEM_TICKETS:
                // Tickets and purchases are pushed without extras or a request code.
                NavigationManager.pushActivity(TicketsActivity.class);
                break;
            case R.id.MENU_ITEM_PURCHASE_HISTORY:
                NavigationManager.pushActivity(PurchasesActivity.class);
                break;
            case R.id.MENU_ITEM_SIGN_OUT:
                UIManager.showProgress();
                // A signed-in user is required, since the id is read from SessionManager.auth().
                HttpClientApi.signOut(SessionManager.auth().id, false, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        UIManager.hideProgress();

                        // The session, channels and badge state are all cleared before navigation,
                        // so the events screen opens signed out.
                        SessionManager.clearUserSession();

                        PubnubManager.leaveAllChannels();

                        BadgeApi.destroy();

                        NavigationManager.presentActivity(EventsActivity.class);
                        NavigationManager.dismissActivity();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UIManager.showError(error);
                    }
                });
                break;
        }
    }
}
