package ph.raltafen.raltaFen;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;

/** What a member does on the sign-in screen and the profile, shared by the account tests. */
final class AccountSteps {
    private AccountSteps() {
    }

    /** A phone without a fingerprint sensor. */
    static void noFingerprintSensor() {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(false);
    }

    /** First start on a phone without a fingerprint sensor: the seeded member 12345 signs in. */
    static void signInAsMember(AppHost host) {
        noFingerprintSensor();
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Get Started");
        signIn(host, "12345", "Passw0rd!");
    }

    /** Types the roll number and password and taps Sign In. */
    static void signIn(AppHost host, String rollNumber, String password) {
        host.fill("roll_number", rollNumber);
        host.fill("password", password);
        host.activity.findViewById(R.id.btnSubmit).performClick();
        host.follow();
    }

    /** From Main: the user card opens the profile, whose Sign Out offers the given option. */
    static void signOut(AppHost host, String option) {
        host.activity.findViewById(R.id.btnProfile).performClick();
        host.follow();
        // the links sit below the profile's header: scroll down to them
        RecyclerView list = host.activity.findViewById(R.id.listView);
        list.scrollToPosition(2);
        host.settle();
        host.tap(host.activity.getString(R.string.TITLE_SIGN_OUT));
        host.tap(option);
        host.tap(host.activity.getString(R.string.TITLE_YES));
    }
}
