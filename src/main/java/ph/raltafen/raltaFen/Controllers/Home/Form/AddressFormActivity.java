/*
 * Hosts the address form's navigation graph and passes results from launched activities down to
 * the fragment on screen. initialize loads nav_address_form into the fragmentContainerView host
 * and links the action bar to it. onActivityResult then forwards successful results to the host's
 * first child fragment.
 */
package ph.raltafen.raltaFen.Controllers.Home.Form;

import android.app.Activity;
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

        Bundle bundle = getIntent().getExtras();

        NavHostFragment navHostFragment = (NavHostFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        NavController navController = navHostFragment.getNavController();
        // The launching intent's extras become the arguments of the graph's start destination, so
        // values passed to this activity reach the first form screen.
        navController.setGraph(R.navigation.nav_address_form,bundle);

        // Building the configuration from the graph makes only its start destination top-level, so
        // deeper destinations show an Up arrow.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(navController.getGraph()).build();

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NavHostFragment navHostFragment = (NavHostFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        // The first entry in the child fragment manager is treated as the current screen. Results
        // other than RESULT_OK are dropped here and never reach it.
        Fragment fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
        if(fragment != null) {
            if (resultCode == Activity.RESULT_OK) {
                // FormFragment subclasses get the two-argument callback without the result code,
                // which is always RESULT_OK at this point.
                if(fragment instanceof FormFragment){
                    ((FormFragment) fragment).onActivityResult(requestCode, data);
                }else {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
