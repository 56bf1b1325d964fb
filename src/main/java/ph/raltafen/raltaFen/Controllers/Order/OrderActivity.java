/*
 * Opens the event ticket form graph in cart mode by adding "cart" = true to the intent extras
 * before they reach the start destination. Only RESULT_OK activity results are passed on to the
 * fragment shown in the nav host; results with any other code are dropped.
 */
package ph.raltafen.raltaFen.Controllers.Order;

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

public class OrderActivity extends BaseFragmentActivity {

    @Override
    public void initialize() {
        super.initialize();
        Bundle bundle = getIntent().getExtras();
        // The flag has to be written before setGraph, because the start destination receives the
        // bundle as it is at that call.
        bundle.putBoolean("cart", true);
        NavHostFragment hostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        NavController controller = hostFragment.getNavController();
        controller.setGraph(R.navigation.nav_event_ticket_form, bundle);
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(controller.getGraph()).build();
        NavigationUI.setupActionBarWithNavController(this, controller, appBarConfiguration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NavHostFragment hostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        Fragment fragment = hostFragment.getChildFragmentManager().getFragments().get(0);
        // A FormFragment gets its two-argument overload without the result code, which can only be
        // RESULT_OK at this point; any other fragment gets the standard three-argument callback.
        if (fragment != null && resultCode == RESULT_OK) {
            if (fragment instanceof FormFragment) {
                ((FormFragment) fragment).onActivityResult(requestCode, data);
            } else {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
