package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.Auth.SignInActivity;
import ph.raltafen.raltaFen.Controllers.Auth.SignUpActivity;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Home.OnBoardingActivity;
import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;

/**
 * A member on a phone of 360 by 740 dp finds his way from the first screen by touch alone: each
 * touch lands at the centre of the control, through its window, and every control a screen
 * shows is more than 0 px, on the screen and not covered by another view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {
    private AppHost host;
    private final List<String> faults = new ArrayList<>();

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void walkFromTheFirstScreenByTouch() {
        AccountSteps.noFingerprintSensor();
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        check(OnBoardingActivity.class);
        host.touch("Get Started");
        check(SignInActivity.class);
        host.touch("Sign Up");
        check(SignUpActivity.class);
        host.touch("Sign In");
        check(SignInActivity.class);

        host.fill("roll_number", "12345");
        host.fill("password", "Passw0rd!");
        host.touch(R.id.btnSubmit);
        // the announcements banner opens over the dashboard
        check(MainActivity.class);
        host.touch(R.id.close);
        check(MainActivity.class);
        host.touch("Services");
        check(MainActivity.class);
        host.touch("IBP ID");
        check(MainActivity.class);
        back();
        host.touch("IBP");
        check(MainActivity.class);
        host.touch("Events");
        check(MainActivity.class);
        assertTrue(host.screen(), host.texts().contains("IBP National Convention"));
        back();
        host.touch("Home");
        check(MainActivity.class);
        host.touch(R.id.btnProfile);
        check(MainActivity.class);
        host.touch(host.activity.getString(R.string.TITLE_SIGN_OUT));
        check(MainActivity.class);
        assertEquals(new ArrayList<String>(), faults);
    }

    /** The phone's Back. */
    private void back() {
        host.activity.onBackPressed();
        host.follow();
    }

    private void check(Class<?> screen) {
        assertEquals(screen, host.activity.getClass());
        for (String fault : host.unreachable()) faults.add(screen.getSimpleName() + ": " + fault);
    }
}
