/*
 * Runs the survey questionnaire graph with the intent extras as start arguments. Results from
 * activities it launches are passed on to the fragment shown in the nav host, and only RESULT_OK
 * results get through.
 */
package ph.raltafen.raltaFen.Controllers.Services;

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

public class SurveyQuestionnaireActivity extends BaseFragmentActivity {

    @Override
    public void initialize() {
        super.initialize();
        Bundle bundle = getIntent().getExtras();
        NavHostFragment hostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        NavController controller = hostFragment.getNavController();
        // The start destination takes the extras as its arguments, and the app bar configuration
        // on the next line reads this graph, so it has to be set first.
        controller.setGraph(R.navigation.nav_survey_questionnaire, bundle);
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(controller.getGraph()).build();
        NavigationUI.setupActionBarWithNavController(this, controller, appBarConfiguration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NavHostFragment hostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        // The nav host's first child fragment is taken as the current destination, and only that
        // fragment receives the result.
        Fragment fragment = hostFragment.getChildFragmentManager().getFragments().get(0);
        // Cancelled results stop here; a FormFragment gets the overload without the code, and any
        // other fragment gets the standard three-argument callback.
        if (fragment != null && resultCode == RESULT_OK) {
            if (fragment instanceof FormFragment) {
                ((FormFragment) fragment).onActivityResult(requestCode, data);
            } else {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
