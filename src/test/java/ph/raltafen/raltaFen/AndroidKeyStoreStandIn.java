/*
 * Registers a JCA provider named "AndroidKeyStore" so the app's key store and AES key generator
 * calls work under Robolectric. The generator makes random AES keys from a KeyGenParameterSpec and
 * records each under the spec's alias in the static KEYS map. The store reads, lists and deletes
 * entries in that same map. install() must run before the app asks for the provider, and each call
 * empties the map. Certificates and imported keys are refused.
 */
package ph.raltafen.raltaFen;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The phone's key store, which Robolectric does not have: a provider named "AndroidKeyStore" whose
 * key store keeps the AES keys its key generator makes from a KeyGenParameterSpec, under the
 * spec's alias, for as long as the device (this provider) lives. The secure hardware's rule that
 * a key needs a fresh fingerprint is the sensor's business and is not played here.
 */
public final class AndroidKeyStoreStandIn extends Provider {
    private static final String NAME = "AndroidKeyStore";
    /**
     * The map is static so keys made by any Generator are seen by every Store the JCA creates.
     * Each access locks on the map itself.
     */
    private static final Map<String, SecretKey> KEYS = new HashMap<>();

    private AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "AndroidKeyStore stand-in");
        // The JCA finds these classes by name and builds them by reflection, so the nested classes
        // must stay public with no-argument constructors.
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    /** Puts a fresh, empty key store in the device. */
    public static void install() {
        // Security.addProvider ignores a provider whose name is already installed, so the old one
        // is removed first.
        Security.removeProvider(NAME);
        KEYS.clear();
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    public static final class Generator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            // Only the spec-taking init is accepted, because the alias a key is stored under comes
            // from the spec.
            throw new IllegalStateException("The key store makes keys from a KeyGenParameterSpec only");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            spec = (KeyGenParameterSpec) params;
            // A null random keeps the generator's own SecureRandom.
            if (random != null) this.random = random;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("The key store makes keys from a KeyGenParameterSpec only");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // The spec's key size is in bits. For example, 128 gives 16 bytes, and a spec with no
            // positive size gives 256 bits, which is 32 bytes.
            byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            synchronized (KEYS) {
                // A key generated again under the same alias replaces the earlier one.
                KEYS.put(spec.getKeystoreAlias(), key);
            }
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            synchronized (KEYS) {
                // The password is ignored, and an unknown alias gives null.
                return KEYS.get(alias);
            }
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (KEYS) {
                KEYS.remove(alias);
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            synchronized (KEYS) {
                return KEYS.containsKey(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (KEYS) {
                // The keys are copied so the enumeration is not affected by later changes once the
                // lock is released.
                return Collections.enumeration(new HashMap<>(KEYS).keySet());
            }
        }

        @Override
        public int engineSize() {
            synchronized (KEYS) {
                return KEYS.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every entry is a secret key, so an alias is a key entry exactly when it is present.
            return engineContainsAlias(alias);
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // No certificates exist, because only symmetric keys are held.
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Keys can only come from the generator.
            throw new UnsupportedOperationException("Keys are made inside the key store");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("Keys are made inside the key store");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Nothing is written out, so keys last only as long as the map, until install() clears it.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }
    }
}
