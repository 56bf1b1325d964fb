/*
 * Shows the survey graph, handing the intent extras to its first screen and linking the action bar
 * to the nav controller.
 */
package ph.raltafen.raltaFen.Controllers.Services;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.pelvalin.core.Activities.BaseFragmentActivity;

import ph.raltafen.raltaFen.R;

public class SurveyActivity extends BaseFragmentActivity {

    @Override
    public void initialize() {
        super.initialize();
        Bundle bundle = getIntent().getExtras();
        NavHostFragment hostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        NavController controller = hostFragment.getNavController();
        // The graph has to be set before getGraph() is read for the app bar setup below.
        controller.setGraph(R.navigation.nav_survey, bundle);
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(controller.getGraph()).build();
        NavigationUI.setupActionBarWithNavController(this, controller, appBarConfiguration);
    }

}
