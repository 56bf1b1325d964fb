/*
 * Wires a DrawerLayout, its NavigationView and the toolbar so that a drawer opens from the toolbar
 * button, and routes menu taps to an overridable hook. The constructor calls initialize, which
 * looks up the drawer layout and stops early if the activity has none; otherwise it builds the
 * toggle first and the drawer second. A tap goes to onNavigationItemSelected, then the private
 * onSelectMenuItem, then onDrawerItemSelected, whose base version records the item id and closes
 * the drawer on the edge given by gravity.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class AppDrawer implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Drawable used as the toolbar navigation icon; it starts with no text here and subclasses
     * change its text to show a count.
     */
    protected BadgeDrawerArrowDrawable badge;
    protected AppToolbar appToolbar;
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    protected NavigationView navigationView;
    protected Menu menu;
    protected Activity activity;
    protected Context context;

    /**
     * resourceId is the NavigationView id, menuItems the menu resource inflated into it, and
     * gravity the edge the drawer opens from and closes to.
     */
    protected int resourceId, menuItems, gravity;
    /**
     * Id last passed to closeDrawer; 0 when the drawer was closed by something other than a menu
     * item.
     */
    protected int selectedItemId;

    public AppDrawer(Activity activity, AppToolbar appToolbar, int resourceId, int menuItems, int gravity) {
        this.activity = activity;
        // The application context supplies strings and the badge drawable, while the activity is
        // kept for view lookups and for hiding the keyboard.
        this.context = activity.getApplicationContext();
        this.appToolbar = appToolbar;
        this.resourceId = resourceId;
        this.gravity = gravity;
        this.menuItems = menuItems;

        initialize();
    }

    public void initialize() {
        drawerLayout = activity.findViewById(R.id.drawer_layout);
        // Without R.id.drawer_layout, no toggle or menu is set up and the other view fields stay
        // null.
        if (drawerLayout == null) {
            return;
        }

        initializeDrawerToggle();
        initializeDrawer();
    }

    protected void initializeDrawerToggle() {
        drawerToggle = (new ActionBarDrawerToggle(activity, drawerLayout, appToolbar.getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                Utilities.hideSoftKeyboard(activity);

                super.onDrawerOpened(drawerView);
            }

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        });

        // With the indicator off, the toggle does not handle icon taps itself; the listener below
        // opens the drawer at this.gravity and hides the keyboard first.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilities.hideSoftKeyboard(activity);
                drawerLayout.openDrawer(gravity);
            }
        });

        // Registering the toggle as a listener means onDrawerOpened also hides the keyboard when
        // the drawer is opened by a swipe.
        drawerLayout.addDrawerListener(drawerToggle);

        badge = new BadgeDrawerArrowDrawable(context);
        drawerToggle.syncState();
        // The badge is set as both the drawer arrow and the home-as-up indicator, so the same
        // drawable shows whichever icon mode the toolbar is in.
        drawerToggle.setDrawerArrowDrawable(badge);
        drawerToggle.setHomeAsUpIndicator(badge);

        badge.setText(null);
    }

    protected void initializeDrawer() {
        navigationView = activity.findViewById(resourceId);
        navigationView.setNavigationItemSelectedListener(this);

        initializeDrawerHeader();

        menu = navigationView.getMenu();
        // Clearing before inflating keeps the menu to exactly the menuItems entries, even if this
        // runs more than once.
        menu.clear();
        navigationView.inflateMenu(menuItems);

        // Re-read after inflation; onSelectMenuItem(int) looks item ids up in this menu.
        menu = navigationView.getMenu();

        TextView versionTxt = navigationView.findViewById(R.id.versionDisplay);
        // The version label is optional; the text gets a "- debug" suffix whenever the host string
        // differs from the release host.
        if(versionTxt != null){
            versionTxt.setText(new StringBuilder().append(getString(R.string.version)).append((getString(R.string.host).equals("https://admin.bar-portal.example") ? "" : "- debug")).toString());
        }
    }

    /**
     * Hook run from initializeDrawer before the menu is inflated; empty in this class.
     */
    protected void initializeDrawerHeader() {}

    protected void performMethod(Runnable method, long delay) {
        // The Handler uses the calling thread's looper, so the Runnable runs on that thread after
        // delay milliseconds.
        new Handler().postDelayed(method, delay);
    }

    protected void openDrawer(int gravity){
        Utilities.hideSoftKeyboard(activity);
        drawerLayout.openDrawer(gravity);
    }

    /**
     * The argument is only stored in selectedItemId; the drawer always closes at this.gravity.
     */
    protected void closeDrawer(int resourceId){
        this.selectedItemId = resourceId;
        drawerLayout.closeDrawer(gravity);
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public int getGravity() {
        return gravity;
    }

    public String getString(int stringId) { return context.getString(stringId); }

    /*Returns true to consume the click*/
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        onSelectMenuItem(item, true);
        return true;
    }

    /**
     * An id that is not in the menu gives a null item, which the private overload ignores.
     */
    protected void onSelectMenuItem(int resourceId, boolean runDelayed) {
        onSelectMenuItem(this.menu.findItem(resourceId), runDelayed);
    }

    public void setEnabledDrawer(boolean b) {
        // true locks the drawer open and false locks it closed; no unlocked mode is restored here.
        drawerLayout.setDrawerLockMode(b ? DrawerLayout.LOCK_MODE_LOCKED_OPEN : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void onSelectMenuItem(MenuItem item, boolean isRunDelayed) {
        if (item == null)
            return;

        // With isRunDelayed false nothing happens; onNavigationItemSelected always passes true.
        if (isRunDelayed)
            onDrawerItemSelected(item);
    }

    //Please Override
    protected void onDrawerItemSelected(MenuItem item) {
        closeDrawer(item.getItemId());
    }
}
