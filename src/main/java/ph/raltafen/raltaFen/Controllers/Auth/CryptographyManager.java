package ph.raltafen.raltaFen.Controllers.Auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts with an AES/GCM key kept in the Android keystore. The key can only be used after a
 * biometric authentication, so the ciphers returned here are meant to be handed to BiometricPrompt
 * through a CryptoObject. The resulting CiphertextWrapper is kept in SharedPreferences as JSON.
 *
 * Keystore failures are thrown as IllegalStateException, since callers have no recovery of their
 * own.
 */
public class CryptographyManager {

    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String ENCRYPTION_ALGORITHM = "AES";
    private static final String ENCRYPTION_BLOCK_MODE = "GCM";
    private static final String ENCRYPTION_PADDING = "NoPadding";
    private static final String TRANSFORMATION = ENCRYPTION_ALGORITHM + "/" + ENCRYPTION_BLOCK_MODE + "/" + ENCRYPTION_PADDING;
    private static final int KEY_SIZE = 256;
    private static final int GCM_TAG_LENGTH = 128;

    /**
     * Returns a cipher in encrypt mode under the named key, creating the key when it does not
     * exist. A key invalidated by a change of enrolled biometrics is replaced by a new one, since
     * whatever it protected is about to be encrypted again.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public Cipher getInitializedCipherForEncryption(String keyName) {
        try {
            Cipher cipher = getCipher();

            try {
                cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey(keyName));
            } catch (KeyPermanentlyInvalidatedException e) {
                deleteSecretKey(keyName);
                cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey(keyName));
            }

            return cipher;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Could not initialize the cipher for encryption", e);
        }
    }

    /**
     * Returns a cipher in decrypt mode under the named key, with the initialization vector the
     * data was encrypted with.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public Cipher getInitializedCipherForDecryption(String keyName, byte[] initializationVector) {
        try {
            Cipher cipher = getCipher();
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateSecretKey(keyName), new GCMParameterSpec(GCM_TAG_LENGTH, initializationVector));

            return cipher;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Could not initialize the cipher for decryption", e);
        }
    }

    /**
     * The cipher must come from an authenticated CryptoObject; the keystore refuses it otherwise.
     */
    public CiphertextWrapper encryptData(String plaintext, Cipher cipher) {
        try {
            byte[] ciphertext = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));

            return new CiphertextWrapper(ciphertext, cipher.getIV());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not encrypt the data", e);
        }
    }

    public void persistCipherTextWrapperToSharedPrefs(CiphertextWrapper ciphertextWrapper, Context context, String filename, int mode, String prefKey) {
        String json = new Gson().toJson(ciphertextWrapper);

        context.getSharedPreferences(filename, mode).edit().putString(prefKey, json).apply();
    }

    /**
     * Null when nothing is stored under prefKey or the stored text cannot be read back.
     */
    public CiphertextWrapper getCipherTextWrapperFromSharedPrefs(Context context, String filename, int mode, String prefKey) {
        SharedPreferences preferences = context.getSharedPreferences(filename, mode);
        String json = preferences.getString(prefKey, null);

        if (json == null) return null;

        try {
            CiphertextWrapper wrapper = new Gson().fromJson(json, CiphertextWrapper.class);

            // An entry without its vector cannot set up a decryption cipher.
            return wrapper != null && wrapper.getCiphertext() != null && wrapper.getInitializationVector() != null ? wrapper : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private Cipher getCipher() throws GeneralSecurityException {
        return Cipher.getInstance(TRANSFORMATION);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private SecretKey getOrCreateSecretKey(String keyName) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        // The keystore must be loaded before use, even though it takes no input stream.
        keyStore.load(null);

        Key key = keyStore.getKey(keyName, null);
        if (key instanceof SecretKey) return (SecretKey) key;

        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(ENCRYPTION_BLOCK_MODE)
                .setEncryptionPaddings(ENCRYPTION_PADDING)
                .setKeySize(KEY_SIZE)
                // Each use of the key needs its own biometric authentication.
                .setUserAuthenticationRequired(true);

        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
        keyGenerator.init(builder.build());

        return keyGenerator.generateKey();
    }

    private void deleteSecretKey(String keyName) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        keyStore.load(null);
        keyStore.deleteEntry(keyName);
    }
}
