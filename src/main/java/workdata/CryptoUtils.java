/*
 * Builds the crypto object a fingerprint prompt needs. It opens the Android key store, generates
 * an AES key for CBC with PKCS7 padding under a fixed alias the first time, and wraps an AES
 * cipher set to encrypt with that key. Since the key requires user authentication, the cipher
 * becomes usable only after a successful authentication. Any failure along the way is logged and
 * yields null.
 */
package workdata;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Log;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The crypto object for fingerprint authentication: an AES key in the Android key store that only
 * the user's authentication unlocks.
 */
public class CryptoUtils {
    private static final String TAG = "CryptoUtils";
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "iRidiumFingerprintKey";
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    /**
     * Null where the key store is unavailable; authentication then runs without a crypto object.
     */
    public static FingerprintManagerCompat.CryptoObject getCryptoObject() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            // The Android key store takes no stream or password; load(null) just opens it.
            keyStore.load(null);
            // The key is generated only once; later calls reuse the stored one.
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
                generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setUserAuthenticationRequired(true)
                        .build());
                generator.generateKey();
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Init binds the cipher to the key; a failure here, like any other, falls through to
            // the catch and yields null.
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(KEY_ALIAS, null));
            return new FingerprintManagerCompat.CryptoObject(cipher);
        } catch (Exception e) {
            Log.e(TAG, "Key store is unavailable", e);
            return null;
        }
    }
}
