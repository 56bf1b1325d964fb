/*
 * Main tabbed screen. initialize loads nav_main into the fragment host and binds the bottom
 * navigation view and action bar to it. It also starts badge updates, which are stopped again in
 * onDestroy. onActivityResult forwards successful results to the host's first child fragment.
 */
package ph.raltafen.raltaFen.Controllers.Home;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.pelvalin.core.Activities.BaseFragmentActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import ph.raltafen.raltaFen.Models.Network.BadgeApi;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class MainActivity extends BaseFragmentActivity {

    protected Fragment fragment;

    @Override
    public void initialize() {
        // The "badge-updated" action is registered here, before the base initialize runs.
        registerIntentFilter("badge-updated");
        super.initialize();

        BottomNavigationView navView = findViewById(R.id.nav_view);
        NavHostFragment navHostFragment = (NavHostFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        // Each navigation step is guarded, so a missing host fragment leaves the screen without a
        // graph or linked bars instead of throwing.
        NavController navController = null;
        if(navHostFragment != null) {
            navController = navHostFragment.getNavController();
        }
        if(navController != null) navController.setGraph(R.navigation.nav_main);

        // The dashboard, services and IBP destinations are all top-level, so switching between
        // these tabs shows no Up arrow.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(R.id.dashboardFragment, R.id.servicesFragment, R.id.ibpFragment).build();

        if(navController != null) {
            // Links bottom-bar item selection to graph navigation and keeps the selected item in
            // step with the current destination.
            NavigationUI.setupWithNavController(navView, navController);
            NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        }

        // Badge updates begin with the main screen and are destroyed with it in onDestroy.
        BadgeApi.startBadge();
    }

    @Override public void onDestroy(){
        super.onDestroy();
        BadgeApi.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NavHostFragment navHostFragment = (NavHostFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        Fragment fragment = null;
        if (navHostFragment != null) {
            // The first child fragment is taken as the visible tab. With no host, fragment stays
            // null and the result is ignored.
            fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
        }
        if(fragment != null) {
            if (resultCode == Activity.RESULT_OK) {
                if(fragment instanceof FormFragment){
                    ((FormFragment) fragment).onActivityResult(requestCode, data);
                }else {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override public int getLayoutID() {
        return R.layout.main_activity;
    }
}
