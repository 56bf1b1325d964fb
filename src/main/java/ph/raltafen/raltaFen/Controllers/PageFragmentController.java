/*
 * An activity that hosts a NavHostFragment, builds its navigation graph and passes activity
 * results, broadcasts and back presses on to the host's first child fragment. Subclasses pick the
 * graph and start destination by overriding getNavigation and getDestinationID. A return of -1
 * defers to the intent extras "navigation_id" and "destination_id". The pop value, which may come
 * from the "pop" extra, decides whether the action bar shows an up arrow and which exit animation
 * finish applies.
 */
package ph.raltafen.raltaFen.Controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.pelvalin.core.Activities.BaseActivity;
import com.pelvalin.core.Interfaces.OnBackListener;
import com.pelvalin.core.Interfaces.OnBroadcastReceivedListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class PageFragmentController extends BaseActivity {
    //  Views
    protected NavHostFragment   navHostFragment;

    protected NavController     navController;

    protected BottomNavigationView navView;

    /**
     * Default exit style, replaced during initializeNavigation when the intent carries a "pop"
     * extra.
     */
    Constants.PopPage pop = Constants.PopPage.SLIDE_LEFT_RIGHT;


//  Methods
    @Override
    public void    initialize() {
        super.initialize();
        // Runs before the up-arrow check below, so pop already holds any value from the intent.
        initializeNavigation();

        // A null pop from the extra also passes this check and shows the up arrow.
        if(this.pop != Constants.PopPage.NONE && getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void  initializeNavigation() {
        Bundle extra    = this.getIntent().getExtras();
        // Null when the layout has no fragment with this id; then no graph is set and
        // navController stays null.
        navHostFragment = (NavHostFragment)this.getSupportFragmentManager().findFragmentById(R.id.fragment);
        if(navHostFragment != null) {
            navController = navHostFragment.getNavController();

            int     navigation  = getNavigation();
            int     destination = getDestinationID();
            if(extra != null) {
                if(extra.containsKey("pop"))
                    this.pop = (Constants.PopPage)extra.get("pop");

                // A subclass value wins, and extras count only when it returns -1. For example,
                // getNavigation() returning -1 with extra navigation_id set to a graph id inflates
                // that graph.
                if(navigation == -1) {
                    if(extra.containsKey("navigation_id"))
                        navigation = extra.getInt("navigation_id");
                }
                if(destination == -1) {
                    if(extra.containsKey("destination_id"))
                        destination = extra.getInt("destination_id");
                }
            }

            // If neither source gave a graph id, nothing is set and the action bar is not linked.
            if(navigation > -1) {
                NavGraph    navGraph= navController.getNavInflater().inflate(navigation);
                // Replaces the start destination declared in the graph resource with the chosen
                // id.
                if(destination > -1) navGraph.setStartDestination(destination);

                // The intent extras become the arguments of the start destination.
                navController.setGraph(navGraph, extra);

                AppBarConfiguration appBarConfiguration = getAppBarConfiguration(navController);
                
                NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
            }
        }
    }

    /**
     * The Builder taking a NavGraph treats the graph's start destination as the only top-level
     * destination, so every other destination shows an up arrow.
     */
    protected AppBarConfiguration   getAppBarConfiguration(NavController navController) {
        return new AppBarConfiguration.Builder(navController.getGraph()).build();
    }
    protected int    getNavigation() {
        return -1;
    }
    protected int    getDestinationID() {
        return -1;
    }

//  Overrides
    @Override
    public int       getLayoutID() {
        return R.layout.base_fragment_controller;
    }

    @Override
    protected void      onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(navHostFragment != null && navHostFragment.isAdded()) {
            // Targets the first fragment in the host's child list, which must not be empty or
            // get(0) throws.
            Fragment fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
            if(fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void    finish() {
        // The transition is overridden after super.finish() so it applies to this exit; only
        // SLIDE_LEFT_RIGHT sets one, and other values keep the default.
        super.finish();

        if(pop != null) {
            switch(pop) {
                case SLIDE_LEFT_RIGHT:
                    overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
                    break;
            }
        }
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);

        Bundle  data    = intent.getExtras();
        // Broadcasts without an action are not passed to the fragment; extras may be null when
        // they are.
        if(intent.getAction() != null) {
            String  action  = intent.getAction();

            if(navHostFragment != null && navHostFragment.isAdded()) {
                Fragment fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
                if(fragment instanceof OnBroadcastReceivedListener)
                    ((OnBroadcastReceivedListener)fragment).onBroadcastReceived(action, data);
            }
        }
    }

    @Override
    public void    onBackPressed() {
        if(navHostFragment != null && navController != null && navHostFragment.isAdded()) {
            // With an empty child back stack the activity handles back itself. Otherwise a
            // fragment that returns true from onBackPress consumes the press, and false or a
            // non-listener fragment pops the stack.
            if(navHostFragment.getChildFragmentManager().getBackStackEntryCount() == 0)
                super.onBackPressed();
            else {
                Fragment fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
                if(fragment instanceof OnBackListener) {
                    if (!((OnBackListener) fragment).onBackPress())
                        navController.popBackStack();
                }
                else navController.popBackStack();
            }
        }
        else super.onBackPressed();
    }

}
