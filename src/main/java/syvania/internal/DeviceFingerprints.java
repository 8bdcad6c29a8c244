package syvania.internal;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.SdkSession;
import syvania.accellsutils.OtpGenerator;
import syvania.prefs.KeyStoreHelper;
import syvania.prefs.PreferenceMgr;

/**
 * What identifies this device to the server: its fingerprint, its key pair, the server's public key
 * and the HOTP passcodes made from the session secret (sid) and the OTP counter.
 */
public class DeviceFingerprints {

    private static final Logger logger = LoggerFactory.getLogger(DeviceFingerprints.class);

    /**
     * Looked up on every call rather than kept in a field, so SdkSession must exist before any
     * method here runs.
     */
    private static PreferenceMgr storage() {
        return SdkSession.getInstance().getLocalStorage();
    }

    /**
     * A new random fingerprint; the caller stores it.
     */
    public static String generateDeviceFingerprint() {
        return UUID.randomUUID().toString();
    }

    public static String getDeviceFingerprint(Context context) {
        return storage().getDeviceFingerPrint(context);
    }

    /**
     * The device's private key, made at provisioning; null before.
     */
    public static PrivateKey getPrivateKey(Context context) {
        // create is false, so no pair is made here. Null when none is stored or it can't be
        // decrypted.
        return KeyStoreHelper.loadPrivateKey(KeyStoreHelper.privateKeyAlias, false);
    }

    /**
     * The server's public key, received when the activation code was verified; null before or when
     * it can't be read.
     */
    public static PublicKey getPublicKey(Context context) {
        String publicKey = storage().getPublicKey(context);
        // An empty stored key counts as absent instead of reaching the decoder.
        if (publicKey == null || publicKey.isEmpty()) {
            return null;
        }
        try {
            // Expects Base64 of an X.509 RSA public key. Any decode or parse failure is logged and
            // gives null.
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
        } catch (Exception e) {
            logger.error("message=\"Cannot read the server public key\"", e);
            return null;
        }
    }

    /**
     * A passcode of the given length from the stored sid and OTP counter; null before the device
     * has a sid.
     */
    public static String generateOtp(Context context, int length) {
        String sid = storage().getSid(context);
        // Only a null sid stops here; an empty one goes on to the generator.
        if (sid == null) {
            return null;
        }
        // This method never changes the stored counter.
        return new OtpGenerator().generateOtp(sid, storage().getOtpCounter(context), length);
    }

    /**
     * Stores the OTP counter the server sent.
     */
    public static void saveOtpCounter(Context context, String otpCounter) {
        // " 42 " stores 42. A non-number throws NumberFormatException and null throws
        // NullPointerException, both to the caller. Negative values are stored as is, unlike in
        // checkOtpCounter.
        storage().setOtpCounter(context, Long.parseLong(otpCounter.trim()));
    }

    /**
     * Takes the OTP counter a re-pairing push carries: stored when it is a number not below zero,
     * refused otherwise.
     */
    public static boolean checkOtpCounter(Context context, String otpCounter) {
        try {
            // " 7 " is stored as 7 and "-1" is refused. "abc" or null throws here, is logged and
            // refused.
            long counter = Long.parseLong(otpCounter.trim());
            if (counter >= 0) {
                storage().setOtpCounter(context, counter);
                return true;
            }
        } catch (RuntimeException e) {
            logger.error("message=\"Invalid OTP counter\"", e);
        }
        return false;
    }

    public static boolean isDeviceLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True when a PIN, pattern or password is set (or the SIM is locked), not whether the
        // screen is locked now. False without the service.
        return keyguardManager != null && keyguardManager.isDeviceSecure();
    }

    /**
     * SHA-512 of the data.
     */
    public static byte[] hash(byte[] data) throws NoSuchAlgorithmException, NoSuchProviderException {
        return MessageDigest.getInstance("SHA-512").digest(data);
    }

    /**
     * SHA-512 of the text's UTF-8 bytes, in Base64.
     */
    public static String hash(String text) {
        try {
            // The 64-byte digest becomes 88 Base64 characters with no line breaks.
            return Base64.encodeToString(hash(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Every Java platform must provide SHA-512, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
