/*
 * Hosts the nav_billing_user_form navigation graph and forwards successful activity results to the
 * fragment on screen. The launching intent's extras become the start destination's arguments. The
 * action bar is linked so that only that start destination is top-level.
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

public class FormBillingUserActivity extends BaseFragmentActivity {
    @Override
    public void initialize() {
        super.initialize();

        // getIntent() is not null-checked here, unlike the billing form. A null extras bundle
        // simply gives the graph no arguments.
        Bundle bundle = getIntent().getExtras();

        NavHostFragment navHostFragment = (NavHostFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        NavController navController = navHostFragment.getNavController();
        navController.setGraph(R.navigation.nav_billing_user_form,bundle);

        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(navController.getGraph()).build();

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NavHostFragment navHostFragment = (NavHostFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        // The host's first child fragment receives the result, and only when the code is
        // RESULT_OK. FormFragment instances get the variant without a result code.
        Fragment fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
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
}
