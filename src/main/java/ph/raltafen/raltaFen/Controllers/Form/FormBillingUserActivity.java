/*
 * Hosts the billing-user navigation graph in a fragment container and passes the launching
 * intent's extras to it as start arguments. Successful activity results go to the first child
 * fragment of the host. A FormFragment receives its two-argument onActivityResult, and any other
 * fragment receives the standard three-argument one.
 */
package ph.raltafen.raltaFen.Controllers.Form;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.pelvalin.core.Activities.BaseFragmentActivity;

import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class FormBillingUserActivity extends BaseFragmentActivity {

    @Override
    public void initialize() {
        super.initialize();
        Bundle params = getIntent().getExtras();

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        NavController navController = navHostFragment.getNavController();
        // The intent extras become the start destination's arguments, so callers pass form inputs
        // through the launching intent.
        navController.setGraph(R.navigation.nav_billing_user_form, params);
        // Only the start destination is top-level, so every later step of the form shows an Up
        // arrow in the action bar.
        NavigationUI.setupActionBarWithNavController(this, navController, new AppBarConfiguration.Builder(navController.getGraph()).build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        // The first child of the host's fragment manager is the destination being shown, and the
        // list must not be empty here.
        Fragment fragment = (Fragment) navHostFragment.getChildFragmentManager().getFragments().get(0);
        if (fragment == null) {
            return;
        }

        // Non-OK results are dropped, so cancelled child activities never reach the fragment.
        if (resultCode == RESULT_OK) {
            if (fragment instanceof FormFragment) {
                ((FormFragment)fragment).onActivityResult(requestCode, data);
            } else {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
