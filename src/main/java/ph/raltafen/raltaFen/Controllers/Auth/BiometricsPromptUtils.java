package ph.raltafen.raltaFen.Controllers.Auth;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.concurrent.Executor;

/**
 * Builds the fingerprint sign-in prompt. The prompt's outcome is reported through one
 * ResultInterface: the AuthenticationResult on success, or an error once the prompt is closed
 * without success.
 */
public class BiometricsPromptUtils {

    private static final String TAG = "BiometricsPromptUtils";

    private BiometricsPromptUtils() {
    }

    /**
     * The callback runs on the activity's main thread. A rejected fingerprint does not end the
     * prompt, so it is only logged; the callback is called once the prompt succeeds or is closed.
     */
    public static BiometricPrompt createBiometricPrompt(FragmentActivity activity, final ResultInterface<BiometricPrompt.AuthenticationResult> processSuccess) {
        Executor executor = ContextCompat.getMainExecutor(activity);

        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Log.d(TAG, "errCode is " + errorCode + " and errString is: " + errString);

                if (processSuccess != null) processSuccess.onComplete(null, new Exception(errString.toString()));
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Log.d(TAG, "User biometric rejected.");
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Log.d(TAG, "Authentication was successful");

                if (processSuccess != null) processSuccess.onComplete(result, null);
            }
        };

        return new BiometricPrompt(activity, executor, callback);
    }

    /**
     * Strong biometrics only, as the prompt unlocks a keystore cipher. The negative button closes
     * the prompt so the password can be used instead.
     */
    public static BiometricPrompt.PromptInfo createPromptInfo() {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Fingerprint ID Sign In")
                .setSubtitle("Sign in to your account")
                .setDescription("Touch the fingerprint sensor to continue.")
                .setConfirmationRequired(false)
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .setNegativeButtonText("Use account password")
                .build();
    }
}
