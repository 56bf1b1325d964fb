/*
 * Hosts the require-employment navigation graph and forwards activity results to the fragment on
 * screen. initialize loads the graph into the nav host with the intent extras as start arguments
 * and links the action bar to it.
 */
package ph.raltafen.raltaFen.Controllers.Home.Form;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.pelvalin.core.Activities.BaseFragmentActivity;

import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class RequireEmploymentFormActivity extends BaseFragmentActivity {

    @Override
    public void initialize(){
        super.initialize();

        Bundle extras = getIntent().getExtras();

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().
                findFragmentById(R.id.fragmentContainerView);
        NavController navController = navHostFragment.getNavController();
        // The extras become the start destination's arguments.
        navController.setGraph(R.navigation.require_employment_form, extras);
        // The AppBarConfiguration is built from the graph, so the graph's start destination counts
        // as top level.
        NavigationUI.setupActionBarWithNavController(this, navController, new AppBarConfiguration.Builder(navController.getGraph()).build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().
                findFragmentById(R.id.fragmentContainerView);
        // Only the first child of the nav host is taken as the current fragment.
        Fragment fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);

        // Results other than RESULT_OK are dropped. A FormFragment receives the result through its
        // own two-argument onActivityResult, and any other fragment through the standard
        // three-argument one.
        if(fragment != null && resultCode == RESULT_OK){

            if(fragment instanceof FormFragment){

                FormFragment f = (FormFragment) fragment;
                f.onActivityResult(requestCode, data);
            }
            else {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }
}
