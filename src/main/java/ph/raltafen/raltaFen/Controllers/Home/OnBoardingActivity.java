package ph.raltafen.raltaFen.Controllers.Home;

import android.widget.Button;
import android.widget.ImageView;

import com.pelvalin.core.Activities.BaseActivity;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.R;

/**
 * First-start screen. It shows the onboarding page and, once the user gets started, marks the
 * install as onboarded and hands back to HomeActivity, which routes on to sign-in.
 */
public class OnBoardingActivity extends BaseActivity {

    protected ImageView vImage;
    protected Button vGetStarted;

    @Override
    public void initialize() {
        super.initialize();
        // Nothing is loaded for this screen.
        mountable = false;

        if(getSupportActionBar() != null) getSupportActionBar().hide();

        vImage = findViewById(R.id.imgOnboarding);
        vGetStarted = findViewById(R.id.btnGetStarted);

        vImage.setImageResource(R.drawable.onboarding1);
        vGetStarted.setOnClickListener(v -> finishOnBoarding());
    }

    /**
     * Saves "true" under KEY_ONBOARD, the value HomeActivity parses with Boolean.parseBoolean.
     * HomeActivity stays below this screen and routes again when it resumes. When nothing is left
     * below (the caller closed itself), HomeActivity is started anew to do the routing.
     */
    protected void finishOnBoarding() {
        SessionManager.saveData(String.valueOf(true), getString(R.string.KEY_ONBOARD));

        if(isTaskRoot()) NavigationManager.presentActivity(HomeActivity.class);
        NavigationManager.dismissActivity();
    }

    @Override
    public void onBackPressed() {
        // Back before getting started leaves the app; HomeActivity would only reopen this screen.
        // Onboarding shows again on the next start.
        finishAffinity();
    }

    @Override
    protected void startChat() {

    }

    @Override
    public int getLayoutID() {
        return R.layout.onboarding_activity;
    }
}
