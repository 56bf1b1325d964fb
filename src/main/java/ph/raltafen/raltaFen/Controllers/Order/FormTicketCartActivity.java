/*
 * Hosts the event ticket form navigation graph, giving the launching intent's extras to its start
 * destination, and passes every activity result to the fragment shown in the nav host.
 * OrderActivity uses the same graph but adds a cart flag and filters results; this class does
 * neither.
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

public class FormTicketCartActivity extends BaseFragmentActivity {

    @Override
    public void initialize() {
        super.initialize();
        Bundle bundle = getIntent().getExtras();
        NavHostFragment hostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        NavController controller = hostFragment.getNavController();
        // The extras become the start destination's arguments, and the graph has to be set before
        // getGraph() is read on the next line.
        controller.setGraph(R.navigation.nav_event_ticket_form, bundle);
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(controller.getGraph()).build();
        NavigationUI.setupActionBarWithNavController(this, controller, appBarConfiguration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NavHostFragment hostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        // The first child of the nav host's fragment manager is taken as the displayed
        // destination; cancelled results reach it too, because resultCode is never checked here.
        Fragment fragment = hostFragment.getChildFragmentManager().getFragments().get(0);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
