/*
 * Shows nav_web inside the fragment host and passes the launching intent's extras to its start
 * destination. The action bar is linked so that only that destination counts as top-level.
 */
package ph.raltafen.raltaFen.Controllers.Home;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.pelvalin.core.Activities.BaseFragmentActivity;

import ph.raltafen.raltaFen.R;

public class WebActivity extends BaseFragmentActivity {
    @Override
    public void initialize() {
        super.initialize();

        Bundle bundle = getIntent().getExtras();

        NavHostFragment navHostFragment = (NavHostFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        NavController navController = navHostFragment.getNavController();
        // The extras are the start destination's only input. getIntent().getExtras() may be null,
        // and the destination then gets no arguments.
        navController.setGraph(R.navigation.nav_web,bundle);

        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(navController.getGraph()).build();

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
    }
}
