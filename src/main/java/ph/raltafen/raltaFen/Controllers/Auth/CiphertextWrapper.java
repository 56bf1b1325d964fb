package ph.raltafen.raltaFen.Controllers.Auth;

/**
 * Result of an AES/GCM encryption: the ciphertext and the initialization vector the cipher chose.
 * Both are needed to set up the cipher that decrypts it, so they are stored together.
 */
public class CiphertextWrapper {

    private final byte[] ciphertext;
    private final byte[] initializationVector;

    public CiphertextWrapper(byte[] ciphertext, byte[] initializationVector) {
        this.ciphertext = ciphertext;
        this.initializationVector = initializationVector;
    }

    public byte[] getCiphertext() {
        return ciphertext;
    }

    public byte[] getInitializationVector() {
        return initializationVector;
    }
}
