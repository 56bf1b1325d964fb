/*
 * Checks the first start: the splash screen hands over to onboarding, and onboarding's Get Started
 * button leads to sign-in.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.raltafen.raltaFen.Controllers.Auth.SignInActivity;
import ph.raltafen.raltaFen.Controllers.Home.OnBoardingActivity;
import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstStartShowsOnboardingThenSignIn() {
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Checked right after launch, so the splash screen must already have moved on by the time
        // launch returns.
        assertEquals(OnBoardingActivity.class, host.activity.getClass());

        host.tap("Get Started");
        assertEquals(SignInActivity.class, host.activity.getClass());
    }
}
