/*
 * Hosts the address-form navigation graph in a fragment container and forwards activity results to
 * the fragment on screen. initialize builds the graph from the launching intent's extras, so those
 * extras become the start destination's arguments. onActivityResult later routes each successful
 * result to the first child of the host: a FormFragment gets its two-argument callback, and any
 * other fragment gets the standard one.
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

public class AddressFormActivity extends BaseFragmentActivity {

    @Override
    public void initialize() {
        super.initialize();
        Bundle params = getIntent().getExtras();

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        NavController navController = navHostFragment.getNavController();
        navController.setGraph(R.navigation.nav_address_form, params);
        // Building the configuration from the graph makes only its start destination top-level, so
        // the action bar shows an Up arrow on every other destination.
        NavigationUI.setupActionBarWithNavController(this, navController, new AppBarConfiguration.Builder(navController.getGraph()).build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        // The first child of the NavHostFragment is the destination on screen, and the list must
        // hold at least one fragment here.
        Fragment fragment = (Fragment) navHostFragment.getChildFragmentManager().getFragments().get(0);
        if (fragment == null) {
            return;
        }

        // Results other than RESULT_OK are dropped and reach no fragment.
        if (resultCode == RESULT_OK) {
            if (fragment instanceof FormFragment) {
                ((FormFragment)fragment).onActivityResult(requestCode, data);
            } else {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
