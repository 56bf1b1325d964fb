package ph.raltafen.raltaFen;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;

/**
 * Starts the app under Robolectric, its host here, against the backend stand-in: launches
 * C.Home.SplashActivity, builds each activity the app starts in turn and prints the screen it lands
 * on. -Dstart.taps="A,B" taps the shown texts A, then B, printing each screen reached.
 * Not a test: surefire runs it only when named (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        AppHost host = new AppHost();
        try {
            host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
            System.out.println("Screen: " + host.screen());
            String taps = System.getProperty("start.taps", "");
            for (String tap : taps.split(",")) {
                if (tap.trim().isEmpty()) continue;
                host.tap(tap.trim());
                System.out.println("Tapped \"" + tap.trim() + "\" -> Screen: " + host.screen());
            }
        } finally {
            host.stop();
        }
    }
}
