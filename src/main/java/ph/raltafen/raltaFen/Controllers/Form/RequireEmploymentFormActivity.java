/*
 * Hosts the require_employment_form navigation graph and relays activity results to its current
 * screen. initialize gives the graph the launching intent's extras as start arguments and ties the
 * action bar to the controller, with the graph's start destination as the top level.
 * onActivityResult takes the first child of the nav host as the current screen and forwards only
 * RESULT_OK results to it.
 */
package ph.raltafen.raltaFen.Controllers.Form;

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
    public void initialize() {
        super.initialize();

        Bundle bundle = getIntent().getExtras();

        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        NavController navController = host.getNavController();
        navController.setGraph(R.navigation.require_employment_form, bundle);
        NavigationUI.setupActionBarWithNavController(this, navController, new AppBarConfiguration.Builder(navController.getGraph()).build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        Fragment current = host.getChildFragmentManager().getFragments().get(0);

        if (current != null && resultCode == RESULT_OK) {
            // FormFragment screens get the two-argument onActivityResult without resultCode, since
            // only OK results reach this point.
            if (current instanceof FormFragment) {
                ((FormFragment)current).onActivityResult(requestCode, data);
            } else {
                current.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
