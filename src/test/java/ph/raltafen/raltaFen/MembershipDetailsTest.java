/*
 * Robolectric tests of the profile's membership page: one signs in as an annual member, the other
 * signs in as 78012, a lifetime member. openMembership() asserts the dashboard is showing, clicks
 * the profile button, follows to the new screen, taps the membership entry and returns that
 * screen's texts. Each value is read as the text right after its label.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;

/** The profile's Membership link shows the member's IBP membership details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class MembershipDetailsTest {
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
    public void annualMemberSeesTheRollAndChapterDetails() {
        AccountSteps.signInAsMember(host);
        List<String> texts = openMembership();

        assertTrue(host.screen(), texts.containsAll(List.of("Roll Number", "12345", "Maria", "Reyes",
                "Pasig, San Juan, Pateros", "May 20, " + (Calendar.getInstance().get(Calendar.YEAR) - 6))));
        // The value is taken as the text after its label. If the label is absent, indexOf gives -1
        // and get(0) returns the first text, so the check fails as a mismatch rather than an
        // exception.
        assertEquals(host.screen(), "Annual", texts.get(texts.indexOf("Membership Type") + 1));
        assertFalse(host.screen(), texts.contains("Lifetime Member Number"));
    }

    @Test
    public void lifetimeMemberAlsoSeesTheLifetimeNumberAndDate() {
        AccountSteps.noFingerprintSensor();
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Get Started");
        AccountSteps.signIn(host, "78012", "Passw0rd!");
        List<String> texts = openMembership();

        assertEquals(host.screen(), "Lifetime", texts.get(texts.indexOf("Membership Type") + 1));
        assertEquals(host.screen(), "L-78012", texts.get(texts.indexOf("Lifetime Member Number") + 1));
        assertEquals(host.screen(), "Sep 1, 2012", texts.get(texts.indexOf("Date of Lifetime Membership") + 1));
    }

    private List<String> openMembership() {
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        host.activity.findViewById(R.id.btnProfile).performClick();
        host.follow();
        host.tap(host.activity.getString(R.string.TITLE_MEMBERSHIP));
        return host.texts();
    }
}
