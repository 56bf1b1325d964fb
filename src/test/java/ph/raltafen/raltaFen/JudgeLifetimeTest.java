package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;

/** J30: a judge's lifetime membership application, from the Services tab, up to its payment. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class JudgeLifetimeTest {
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
    public void judgeAppliesAndGoesToPayment() {
        AccountSteps.noFingerprintSensor();
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Get Started");
        AccountSteps.signIn(host, "67890", "Passw0rd!");
        host.tap("Services");
        System.out.println(host.screen());
        host.activity.findViewById(R.id.btnLifetimeMembership).performClick();
        host.follow();
        System.out.println(host.screen());
        RecyclerView list = host.activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            host.settle();
            System.out.println(host.texts());
        }
    }
}
