/*
 * Stand-in for Goldfinger 1.x (co.infinum:goldfinger), the fingerprint library, which is not
 * served here. It stands in for the two device parts the library drives:
 * - the fingerprint reader (FingerprintReader): whether the device has one and whether a finger
 *   is enrolled are settings, both on until changed; encrypt and decrypt wait, as on a device,
 *   until an enrolled finger touches the reader (FingerprintReader.touch()), and cancel() ends the
 *   wait without a callback;
 * - the keystore: each key name has its own random AES key, made on first use and kept in the
 *   app's private preferences, and encrypt/decrypt really use it (AES/GCM, Base64 text). As with
 *   fingerprint-bound keystore keys, the keys are dropped when the enrolled fingers are removed, so
 *   text encrypted before can no longer be decrypted.
 * Only the members the app calls.
 */
package co.infinum.goldfinger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Goldfinger {

    static final String KEYS = "co.infinum.goldfinger.keys";
    private static final String TAG = "Goldfinger";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public interface Callback {
        void onSuccess(String value);

        void onError(Error error);
    }

    public static class Builder {
        private final Context context;
        private boolean logEnabled;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Goldfinger build() {
            return new Goldfinger(context, logEnabled);
        }
    }

    private final Context context;
    private final boolean logEnabled;

    private Goldfinger(Context context, boolean logEnabled) {
        this.context = context;
        this.logEnabled = logEnabled;
    }

    public boolean hasFingerprintHardware() {
        return FingerprintReader.isHardwarePresent(context);
    }

    public boolean hasEnrolledFingerprint() {
        return FingerprintReader.isHardwarePresent(context) && FingerprintReader.isFingerEnrolled(context);
    }

    /**
     * Waits for a touch of an enrolled finger, then passes the encrypted value to onSuccess.
     * Without an enrolled finger it fails at once with ENCRYPTION_FAILED.
     */
    public void encrypt(String keyName, String value, Callback callback) {
        FingerprintReader.authenticate(context, new Authentication(this, keyName, value, true, callback));
    }

    /**
     * Waits for a touch of an enrolled finger, then passes the decrypted value to onSuccess.
     * Without an enrolled finger, or for text the key cannot decrypt, it fails with
     * DECRYPTION_FAILED.
     */
    public void decrypt(String keyName, String value, Callback callback) {
        FingerprintReader.authenticate(context, new Authentication(this, keyName, value, false, callback));
    }

    /**
     * Ends a wait this instance started; its callback is not called.
     */
    public void cancel() {
        FingerprintReader.cancel(this);
    }

    /**
     * Runs the crypto of a finished authentication and returns the result, or null when it fails.
     */
    String run(Authentication authentication) {
        try {
            SecretKey key = key(authentication.keyName);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            if (authentication.encrypt) {
                byte[] iv = new byte[IV_LENGTH];
                new SecureRandom().nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
                byte[] sealed = cipher.doFinal(authentication.value.getBytes(StandardCharsets.UTF_8));
                byte[] out = new byte[IV_LENGTH + sealed.length];
                System.arraycopy(iv, 0, out, 0, IV_LENGTH);
                System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            }
            byte[] in = Base64.decode(authentication.value, Base64.NO_WRAP);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            if (logEnabled) {
                Log.e(TAG, (authentication.encrypt ? "Encryption" : "Decryption") + " failed", e);
            }
            return null;
        }
    }

    private SecretKey key(String keyName) throws Exception {
        SharedPreferences keys = context.getSharedPreferences(KEYS, Context.MODE_PRIVATE);
        String stored = keys.getString(keyName, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        keys.edit().putString(keyName, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }

    /**
     * One encrypt or decrypt call waiting for a finger.
     */
    static final class Authentication {
        final Goldfinger owner;
        final String keyName;
        final String value;
        final boolean encrypt;
        final Callback callback;

        Authentication(Goldfinger owner, String keyName, String value, boolean encrypt, Callback callback) {
            this.owner = owner;
            this.keyName = keyName;
            this.value = value;
            this.encrypt = encrypt;
            this.callback = callback;
        }

        Error failure() {
            return encrypt ? Error.ENCRYPTION_FAILED : Error.DECRYPTION_FAILED;
        }
    }
}
