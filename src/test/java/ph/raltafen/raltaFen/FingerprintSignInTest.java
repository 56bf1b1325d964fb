/*
 * Checks fingerprint sign-in end to end. After a password sign-in the app offers fingerprint
 * access, the member accepts, and a successful sensor answer stores wrapped data under
 * biometric_prefs. After sign-out, the sign-in screen opens the prompt by itself, and the same
 * kind of answer signs the member back in. touchSensor plays the system's part: it takes the open
 * Robolectric prompt session and calls its callback with a result carrying the app's own cipher.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;

import androidx.biometric.BiometricViewModel;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Executor;

import ph.raltafen.raltaFen.Controllers.Auth.SignInActivity;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Home.SplashActivity;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintSignInTest {
    private AppHost host;

    @Before
    public void setUp() {
        // Installed before the host is created and before the splash screen is launched.
        AndroidKeyStoreStandIn.install();
        host = new AppHost();
        // The app starts at the splash screen as a launcher would start it, and Get Started leads
        // on to sign-in.
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.tap("Get Started");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void fingerprintOfferedAfterPasswordSignInThenSignsInNextTime() {
        AccountSteps.signIn(host, "12345", "Passw0rd!");
        assertEquals("Use fingerprint ID for faster, easier and more secure access to your account.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The offer is checked by its exact message before Yes accepts it and the sensor is
        // touched.
        host.tap(host.activity.getString(R.string.TITLE_YES));
        touchSensor();

        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        // A stored ciphertext_wrapper shows that the fingerprint step completed and left encrypted
        // data behind.
        assertNotNull(host.activity.getSharedPreferences("biometric_prefs", Context.MODE_PRIVATE).getString("ciphertext_wrapper", null));

        // signed out, the sign-in screen opens the fingerprint prompt by itself
        AccountSteps.signOut(host, host.activity.getString(R.string.TITLE_SIGN_OUT));
        assertEquals(host.screen(), SignInActivity.class, host.activity.getClass());
        // After sign-out no session remains, so the next sign-in must come from the fingerprint
        // alone.
        assertNull(SessionManager.auth());
        assertTrue(host.screen(), host.texts().contains("Sign in with fingerprint"));
        touchSensor();

        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        // The restored roll number is the one used for the password sign-in.
        assertEquals("12345", SessionManager.auth().roll_number);
    }

    /**
     * A finger the phone knows, on the sensor. Robolectric's prompt answers success without the
     * crypto object; the system answers with the one the app handed to the prompt (kept in the
     * prompt's view model), so the answer is delivered here as the system gives it.
     */
    private void touchSensor() {
        // The static session is set only while a prompt is open, so null here means the app never
        // asked for a fingerprint.
        Object session = ReflectionHelpers.getStaticField(ShadowBiometricPrompt.class, "currentAuthenticateSession");
        assertNotNull("no fingerprint prompt is open on " + host.screen(), session);
        // The provider is scoped to the activity, so it returns the view model the app's prompt
        // already uses, whose crypto object is the one handed in when authenticating.
        // crypto.getCipher below needs one to have been handed in.
        BiometricViewModel prompt = new ViewModelProvider((FragmentActivity) host.activity).get(BiometricViewModel.class);
        androidx.biometric.BiometricPrompt.CryptoObject crypto = ReflectionHelpers.callInstanceMethod(prompt, "getCryptoObject");
        // The framework result's constructor is not public, so it is called by reflection with the
        // cipher wrapped in a framework CryptoObject and the biometric result type.
        BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                ClassParameter.from(BiometricPrompt.CryptoObject.class, new BiometricPrompt.CryptoObject(crypto.getCipher())),
                ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        BiometricPrompt.AuthenticationCallback callback = ReflectionHelpers.getField(session, "callback");
        Executor executor = ReflectionHelpers.getField(session, "executor");
        // Clearing the session before the callback runs means that a prompt the app opens in
        // response counts as a new one on the next call, not this spent one.
        ReflectionHelpers.setStaticField(ShadowBiometricPrompt.class, "currentAuthenticateSession", null);
        // The callback runs on the prompt's own executor, as the system would run it, and follow
        // then lets the resulting screen change take place.
        executor.execute(() -> callback.onAuthenticationSucceeded(result));
        host.follow();
    }
}
