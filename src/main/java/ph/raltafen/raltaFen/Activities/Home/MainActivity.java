/*
 * Hosts the main screen with bottom navigation, built from main_activity. initialize registers the
 * "badge-updated" intent filter, then looks up the bottom navigation view and the navigation host
 * fragment.
 */
package ph.raltafen.raltaFen.Activities.Home;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.pelvalin.core.Activities.BaseFragmentActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import ph.raltafen.raltaFen.R;

public class MainActivity extends BaseFragmentActivity {
    protected Fragment fragment;

    @Override
    public void initialize() {
        super.initialize();
        registerIntentFilter("badge-updated");
        BottomNavigationView navView = (BottomNavigationView) findViewById(R.id.nav_view);
        // findFragmentById returns null when the layout has no fragmentContainerView, and the next
        // line would then throw.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainerView);
        navHostFragment.getNavController();
    }


    @Override
    public int getLayoutID () {
        return R.layout.main_activity;
    }
}
