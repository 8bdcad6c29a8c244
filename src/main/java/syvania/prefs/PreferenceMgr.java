/*
 * Keeps the SDK's persistent state in one private SharedPreferences file, and encrypts sensitive
 * values before storing them and decrypts them on read. Two encryption schemes exist side by side.
 * The legacy scheme derives an AES key from the package name, the device serial and a keystore key
 * modulus. The newer scheme uses a key from KeyStoreHelper.loadSecretKey and stores each value's
 * IV under the value's name plus "_iv". storeEncrypted and readEncryptedString pick a scheme from
 * the migration flag and from whether device identifiers can be read. initialize should run before
 * the encrypted getters, because it decides whether old values are re-encrypted, reset or left
 * alone.
 */
package syvania.prefs;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Pair;

import androidx.core.app.ActivityCompat;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.core.logging.LogTag;
import syvania.PingID;
import syvania.SdkSession;
import syvania.environment.DataCenter;
import syvania.internal.DeviceFingerprints;
import syvania.internal.FileUtils;

/**
 * Public accessors are mostly synchronized on the instance and catch every Throwable, log it and
 * return a fallback value, so callers almost never see an exception from here.
 */
public class PreferenceMgr {
    private static final Logger logger = LoggerFactory.getLogger(PreferenceMgr.class);
    private static final String ACTIVATION_STATUS_PARAM = "activation_status";
    private static final String APP_DISABLED_PARAM = "APP_DISABLED";
    private static final String DATA_CENTER_PARAM = "data_center";
    private static final String DEVICE_FINGER_PRINT_PARAM = "device_finger_print";
    private static final String DEVICE_ID_PARAM = "device_id";
    private static final String GCM_MODE_DISABLED_PARAM = "gcm_mode_disabled";
    private static final String GCM_REGISTRATION_ID_PARAM = "gcm_registration_id";
    private static final String LOGGING_AESKEY = "logkey";
    private static final String LOGGING_IV = "logvec";
    private static final String OTP_COUNTER_PARAM = "otp_counter";
    private static final String ONBOARDING_FORM_TYPE_PARAM = "onboarding_form_type";
    /**
     * Name of the single preferences file that every method opens; removePreference passes 0,
     * which is the same value as Context.MODE_PRIVATE.
     */
    private static final String PREFS = "pingidsdk.prefs";
    private static final String PRIVATE_EXPONENT_PARAM = "prvexp";
    /**
     * Key whose value readEncryptedString always decrypts through the device-derived path,
     * whatever the migration state; storeKeyPair deletes it whenever it writes or removes a key
     * pair.
     */
    private static final String PRIVATE_KEY_PARAM = "prk";
    private static final String PUBLIC_KEY_PARAM = "pub_key";
    private static final String PUSH_SENDER_ID_PARAM = "push_sernder_id";
    private static final String ROOTED_PARAM = "rooted";
    private static final String ROO_DETECTION_ORGS_ACTIVE_FROM_SERVER = "root_detection_orgs_active_from_server";
    /**
     * Boolean flag set by ensureSensitiveDataKeys, which returns at once when it is already true.
     */
    private static final String SDE_ENCRYPTED_PARAM = "sdess";
    private static final String SECURITY_HEADER_FAILED_COUNTER_PARAM = "security_header_failed_counter";
    private static final String SUPPORTED_MFA_TYPE_PARAM = "supported_mfa_type";
    private static final String SUPPORT_ID_PARAM = "support_id";
    private static final String SID_PARAM = "sid";

    private static final String SAFETYNET_ATTESTATION_PARAM = "safetynet_attestation";
    private static final String SAFETYNET_EXPIRATION_TIME_PARAM = "safetynet_expiration_time";
    private static final String SAFETYNET_SAMPLE_TIME_PARAM = "safetynet_sample_time";
    private static final String SAFETYNET_LAST_SAMPLE_TIME_PARAM = "safetynet_last_sample_time";
    private static final String SAFETYNET_NONCE_PARAM = "safetynet_nonce";
    private static final String IS_ROOT_DETECTION_ACTIVE_PARAM = "is_root_detection_active";
    private static final String SAFETYNET_KEY_PARAM = "safetynet_key";
    private static final String SAFETYNET_WAITING_DELTA_TIME = "safetynet_waiting_delta_time";
    private static final String GOOGLE_PLAY_SERVICES_AVAILABLE = "google_play_services_available";
    /**
     * Integer flag: absent reads as 0, MigrationHelper writes -1 when it starts and 1 when its
     * commit succeeds; isMigrationCompleted treats only 1 as done.
     */
    private static final String MIGRATION_COMPLETE_PARAM = "migration_from_cbc_to_gcm_completed";

    /**
     * Never returns null: an absent entry, a null decryption or a failure on both decryption
     * attempts all give "no", so isActivated and isNotActivated always have a string to compare.
     */
    private synchronized String readActivationStatus(Context context) {
        String activationStatus;
        try {
            // The raw stored string is read first only to test presence; the value itself comes
            // from readEncryptedString below.
            activationStatus = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(ACTIVATION_STATUS_PARAM, null);
            if (activationStatus == null) {
                activationStatus = "no";
            } else {
                String value = readEncryptedString(context, ACTIVATION_STATUS_PARAM);
                if (value == null) {
                    return "no";
                }
                activationStatus = value;
            }
        } catch (Throwable ex) {
            // Any Throwable from the first attempt leads to a retry with the "be1" and "fid"
            // strings from preferences folded into the key, with the modulus requested using true
            // as the second argument.
            logger.error("message=\"Decryption of ACTIVATION_STATUS_PARAM FAILED, attempting with previous encryption method\"", ex);
            try {
                // Both constants default to "" when absent, so the derivation still runs on a
                // device where they were never stored.
                String be1Constant = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("be1", "");
                String fidConstant = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("fid", "");
                String deviceId = readDeviceSerial(context);
                String publicKeyModulus = KeyStoreHelper.getKeyModulus(KeyStoreHelper.keyAlias, true);
                byte[] encryptionKey = deriveKey(context.getPackageName(), be1Constant, fidConstant, deviceId, publicKeyModulus);
                String encResult = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(ACTIVATION_STATUS_PARAM, null);
                if (encResult != null) {
                    activationStatus = decryptAes(encryptionKey, encResult);
                } else {
                    activationStatus = null;
                }
                logger.info("message=\"Decryption of ACTIVATION_STATUS_PARAM SUCCEEDED, value=" + activationStatus + "\"");
                if (activationStatus == null) {
                    activationStatus = "no";
                }
            } catch (Throwable ex2) {
                // Both attempts failed, so the status counts as not activated.
                logger.error("message=\"Decryption of ACTIVATION_STATUS_PARAM FAILED\"", ex2);
                activationStatus = "no";
            }
        }

        return activationStatus;
    }


    /**
     * Static and free of stored state: FileUtils.withTrailingSeparator joins the app's files
     * directory to the fixed log file name.
     */
    public static String getLogFilePath(Context context) {
        return FileUtils.withTrailingSeparator(context.getFilesDir().getAbsolutePath()) + "pingidsdk.log";
    }

    /**
     * Writes synchronously with commit, so the value is on disk when this returns. A null or empty
     * value is logged but still written, and SharedPreferences treats putString with null as a
     * removal of the key.
     */
    private void storeString(Context context, String param, String value) {
        if (value == null || value.length() ==0)
            logger.info("message=\"Preference manager trying to store null value with key " + param + "\"");
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(param, value);
        if (!editor.commit())
            logger.error(String.format("message=\"Commit FAILED. Setting '%s' not saved\"", param));
    }


    /**
     * Returns null when the key is absent. Java binds && tighter than ||, so the legacy branch
     * runs when (migration not completed and identifiers readable) or when the key is
     * PRIVATE_KEY_PARAM. Otherwise the keystore branch decrypts with the IV stored under param +
     * "_iv".
     */
    private String readEncryptedString(Context context, String param) throws Throwable{
        String encResult = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(param, null);
        if (encResult == null) {
            return null;
        }

        if (!isMigrationCompleted(context) && canReadDeviceIdentifiers(context) ||
                param.equalsIgnoreCase(PRIVATE_KEY_PARAM)) {
            // legacy scheme: the AES key is derived from device data
            String deviceId = readDeviceSerial(context);
            // The modulus is requested here with false as the second argument, while
            // encryptWithDeviceKey requests it with true.
            String publicKeyModulus = KeyStoreHelper.getKeyModulus(KeyStoreHelper.keyAlias, false);
            byte[] encryptionKey = deriveKey(context.getPackageName(), "", "", deviceId, publicKeyModulus);
            try {
                return decryptAes(encryptionKey, encResult);
            } catch (Throwable e) {
                String be1Constant = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("be1", "");
                String fidConstant = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("fid", "");
                String deviceId2 = readDeviceSerial(context);
                String publicKeyModulus2 = KeyStoreHelper.getKeyModulus(KeyStoreHelper.keyAlias, false);
                byte[] encryptionKey2 = deriveKey(context.getPackageName(), be1Constant, fidConstant, deviceId2, publicKeyModulus2);
                return decryptAes(encryptionKey2, encResult);
            }
        } else {
            // readString returns "" when no IV entry exists, which decodes to a zero-length array;
            // the length is logged just below.
            byte[] initializationVector = Base64.decode(readString(context, param + "_iv"), Base64.NO_WRAP);
            logger.debug("Init vector found for key = " + param+ " with length " + initializationVector.length);
            String result = null;
            // The loaded key may be an RSA private key or an AES SecretKey, and its runtime type
            // decides between CBC and GCM below.
            Key secretKey = KeyStoreHelper.loadSecretKey();
            Cipher c = null;

            logger.debug("decrypting using AES GCM key");
            try {
                if (secretKey instanceof PrivateKey) { //Support legacy upgrade fallback to CBC mode
                     c = Cipher.getInstance("AES/CBC/PKCS7Padding"); //todo: change to PKCS5Padding
                     // toByteArray is a signed big-endian encoding: a 2048-bit modulus with its
                     // top bit set encodes as 257 bytes with a leading 0, and stripping that byte
                     // gives the 256 raw bytes that encryptWithKey also hashes.
                     byte[] modulo = ((RSAKey) secretKey).getModulus().toByteArray();
                    // remove leading zero if present
                    if (modulo[0] == 0) {
                        byte[] un_paded_mod = new byte[modulo.length - 1];
                        System.arraycopy(modulo, 1, un_paded_mod, 0, modulo.length - 1);
                        modulo = un_paded_mod;
                    }
                    byte[] generatedFingerprints = DeviceFingerprints.hash(modulo);
                    // Only the first 32 bytes of the hash become the AES key, so the hash must be
                    // at least 32 bytes long.
                    SecretKey key = new SecretKeySpec(generatedFingerprints, 0, 32, "AES"); //32 for AES 256
                    c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(initializationVector));
                    // The hash buffer is zeroed only after init, because SecretKeySpec and init
                    // need its bytes until then.
                    Arrays.fill(generatedFingerprints,(byte)0);

                } else if (secretKey instanceof SecretKey) {
                    c = Cipher.getInstance("AES/GCM/NoPadding");
                    // The 128-bit tag length must match the one used when encrypting; the stored
                    // IV comes from c.getIV() in encryptWithKey.
                    c.init(Cipher.DECRYPT_MODE, (SecretKey) secretKey, new GCMParameterSpec(128, initializationVector));
                }

                // If the key is neither type, c is still null here and the NullPointerException is
                // not in the catch list below, so it propagates to the caller's Throwable handler.
                result = new String(c.doFinal(Base64.decode(encResult, Base64.NO_WRAP)));
            } catch (NoSuchAlgorithmException  | InvalidKeyException | InvalidAlgorithmParameterException |
                     NoSuchPaddingException | BadPaddingException | NoSuchProviderException | IllegalBlockSizeException e) {
                // Only the listed crypto exceptions end here, and they yield null (result is still
                // null); the public getters then report an absent value.
                logger.error("message=\"Cannot decrypt\"", e);
                return result;
            }

            return result;
        }
    }

    /**
     * Edits only when the key exists, and uses apply, which updates memory at once but writes to
     * disk in the background, unlike the commit used by the store helpers.
     */
    private void removePreference(Context context, String param) {
        SharedPreferences settings = context.getSharedPreferences(PREFS, 0);
        if (settings.contains(param)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(param);
            editor.apply();
        }
    }

    /**
     * Private wrapper used by clearAll and storeKeyPair; an encryption failure is logged and the
     * old value stays as it was.
     */
    private synchronized void storePrivateExponent(Context context, String value) {
        try {
            storeEncrypted(context, PRIVATE_EXPONENT_PARAM, value);
        } catch (Throwable throwable) {
            logger.error("message=\"Encryption of PRIVATE_EXPONENT FAILED\"", throwable);
        }
    }


    /**
     * Plain unencrypted boolean that defaults to false when it was never set.
     */
    public synchronized boolean isRootDetectionActive(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(IS_ROOT_DETECTION_ACTIVE_PARAM, false);
    }

    /**
     * Root detection is performed only if one of the organizations requires it.
     * @param context application context
     * @return enabled if one of the organizations requires posture validation
     */
    public synchronized boolean isPostureValidationEnabled(Context context) {
        // The stored value is a JSON array of objects written by setRootDetectionOrgs. An entry
        // that lacks "validate_device_posture" makes getBoolean throw, which is caught, so the
        // result is false.
        try {
            String rootDetectionOrgsActiveFromServer = readEncryptedString(context, ROO_DETECTION_ORGS_ACTIVE_FROM_SERVER);
            if (rootDetectionOrgsActiveFromServer != null && !rootDetectionOrgsActiveFromServer.isEmpty()) {
                JSONArray orgsJsons = new JSONArray(rootDetectionOrgsActiveFromServer);
                for (int i = 0; i < orgsJsons.length(); i++) {
                    if (orgsJsons.getJSONObject(i).getBoolean("validate_device_posture")) {
                        return true;
                    }
                }
            }
        } catch (Throwable ex) {
            logger.error("Failed to read " + ROO_DETECTION_ORGS_ACTIVE_FROM_SERVER, ex);
        }
        return false;
    }

    public synchronized boolean isRooted(Context context) {
        try {
            // parseBoolean(null) is false, so a value that was never stored, or a decryption that
            // returned null, reads as not rooted; only an exception that escapes
            // readEncryptedString reaches the true below.
            return Boolean.parseBoolean(readEncryptedString(context, ROOTED_PARAM));
        }
        catch (Throwable e) {
            logger.error("Message=\"Decryption of ROOTED failed\"", e); // an unreadable value is treated as rooted
        }
        return true;
    }

    /**
     * Comparing with 1 means the in-progress marker -1 still selects the legacy paths in
     * storeEncrypted and readEncryptedString.
     */
    public boolean isMigrationCompleted(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(MIGRATION_COMPLETE_PARAM, 0) == 1;
    }

    /**
     * The stored "yes" is the exact string that isActivated compares against.
     */
    public synchronized void markActivated(Context context) {
        try {
            storeEncrypted(context, ACTIVATION_STATUS_PARAM, "yes");
        } catch (Throwable ex) {
            logger.error("message=\"Encryption of ACTIVATION_STATUS_PARAM FAILED\"", ex);
        }
    }

    /**
     * Marks the sensitive data encryption keys as set up; no keys need to be created.
     */
    public void ensureSensitiveDataKeys(Context context) {
        // Idempotent: once the flag is true the method returns without logging or writing.
        if (context.getSharedPreferences(PREFS, 0).getBoolean(SDE_ENCRYPTED_PARAM, false)) {
            return;
        }
        try {
            logger.info("message=\"Generate key\"");
            logger.info("message=\"SENSITIVE_DATA_ENCRYPTED NO NEED TO CREATE KEYS ON ANDROID OVER L\"");
        }catch (Throwable ex) {
            logger.error("message=\"Encryption keys generation FAILED\"", ex);
        }
        // The flag is written even when the try block logged an error.
        storeBoolean(context, SDE_ENCRYPTED_PARAM, true);
    }

    public void markMigrationCompleted(Context context) {
        storeInt(context, MIGRATION_COMPLETE_PARAM, 1);
    }


    /**
     * Stores the argument unchanged under GCM_MODE_DISABLED_PARAM; isGcmModeDisabled reads it back
     * with a default of false.
     */
    public synchronized void setGcmModeDisabled(Context context, boolean gcmMode) {
        storeBoolean(context, GCM_MODE_DISABLED_PARAM, gcmMode);
    }

    /**
     * setDataCenter stores one character, and only that first character is compared with each
     * DataCenter code; a character that matches no code gives null, as does an absent entry.
     */
    public DataCenter getDataCenter(Context context) {
        final String dataCenterIndicator = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(DATA_CENTER_PARAM, null);

        if (dataCenterIndicator == null) {
            return null;
        }
        for (DataCenter env : DataCenter.getAll()) {
            if (dataCenterIndicator.charAt(0) == env.getCode()) {
                return env;
            }
        }
        return null;
    }

    public synchronized String getDeviceFingerPrint(Context context) {
        try {
            return readEncryptedString(context, DEVICE_FINGER_PRINT_PARAM);
        } catch (Throwable ex) {
            logger.error("message=\"Decryption of DEVICE_FINGER_PRINT FAILED\"", ex);
        }
        return null;
    }

    /**
     * Returns null both when the entry is absent and when decryption fails.
     */
    public synchronized String getDeviceId(Context context) {
        try {
            return readEncryptedString(context, DEVICE_ID_PARAM);
        } catch (Throwable ex) {
                logger.error("message=\"Decryption of DEVICE_ID FAILED\"", ex);
        }
        return null;
    }

    public synchronized String getGcmRegistrationId(Context context) {
        try {
            return readEncryptedString(context, GCM_REGISTRATION_ID_PARAM);
        } catch (Throwable ex) {
            logger.error("message=\"Decryption of GCM_REGISTRATION_ID FAILED\"", ex);
        }
        return null;
    }

    /**
     * The string "error" is a sentinel for a decryption exception; clearAll and MigrationHelper
     * test for it so that they do not store it as a key. An absent entry still yields null.
     */
    public synchronized String getLogKey(Context context) {
        try {
            return readEncryptedString(context, LOGGING_AESKEY);
        } catch (Throwable ex) {
            logger.error("message=\"Decryption of LOGGING_AESKEY FAILED\"", ex);
        }
        return "error";
    }

    /**
     * Stored unencrypted by setLogVector; "" when never set.
     */
    public synchronized String getLogVector(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LOGGING_IV, "");
    }


    /**
     * Returns 0 when the counter is absent, when decryption fails or when the text does not parse,
     * because NumberFormatException is also caught by the Throwable handler.
     */
    public synchronized long getOtpCounter(Context context) {
        try {
            String otpCounter = readEncryptedString(context, OTP_COUNTER_PARAM);
            if (otpCounter != null) {
                return Long.parseLong(otpCounter);
            }
        } catch (Throwable ex) {
            logger.error("message=\"Decryption of OTP counter FAILED\"", ex);
        }
        return 0;
    }


    /**
     * An absent entry reads as "", which matches none of the three names below, so an unset type
     * returns null; a stored name must equal the toString of a constant, as written by
     * setSupportedMfaType.
     */
    public synchronized PingID.PIDSupportedMfaType getSupportedMfaType(Context context) {
        String mfaType = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SUPPORTED_MFA_TYPE_PARAM, "");
        if (mfaType == null) {
            return PingID.PIDSupportedMfaType.PIDSupportedMfaTypeAutomatic;
        }
        logger.info("getPIDSupportedMfaType, value=" + mfaType);
        if (PingID.PIDSupportedMfaType.PIDSupportedMfaTypeAutomatic.toString().equals(mfaType)) {
            return PingID.PIDSupportedMfaType.PIDSupportedMfaTypeAutomatic;
        }
        else if (PingID.PIDSupportedMfaType.PIDSupportedMfaTypeDisableRemoteNotifications.toString().equals(mfaType)) {
            return PingID.PIDSupportedMfaType.PIDSupportedMfaTypeDisableRemoteNotifications;
        }
        else if (PingID.PIDSupportedMfaType.PIDSupportedMfaTypeEnforceRemoteNotifications.toString().equals(mfaType)) {
            return PingID.PIDSupportedMfaType.PIDSupportedMfaTypeEnforceRemoteNotifications;
        }
        else {
            return null;
        }
    }

    public synchronized void setSafetyNetNonce(Context context, String nonce) {
        storeString(context, SAFETYNET_NONCE_PARAM, nonce);
    }

    public synchronized String getPrivateExponent(Context context) {
        try {
            return readEncryptedString(context, PRIVATE_EXPONENT_PARAM);
        }
        catch (Throwable throwable) {
            logger.error("message=\"Decryption of PRIVATE_EXPONENT FAILED\"", throwable);
        }
        return null;
    }

    public synchronized String getPublicKey(Context context) {
        try {
            return readEncryptedString(context, PUBLIC_KEY_PARAM);
        }
        catch (Throwable throwable) {
            logger.error("message=\"Decryption of PUBLIC_KEY FAILED\"", throwable);
        }
        return null;
    }

    /**
     * An absent, empty or unreadable value gives 0. setSafetyNetExpirationTime always stores
     * Long.toString, so a stored value parses back exactly.
     */
    public synchronized long getSafetyNetExpirationTime(Context context) {

        try {
            String time = readEncryptedString(context, SAFETYNET_EXPIRATION_TIME_PARAM);
            if (time != null && !time.isEmpty()) {
                return Long.valueOf(time);
            }
        } catch (Throwable throwable) {
            logger.error("message=\"Decryption of SAFETYNET_ATTESTATION FAILED\"", throwable);
        }
        return 0;
    }


    /**
     * Returns "" only when an exception escapes decryption; an absent entry still gives null.
     */
    public synchronized String getSafetyNetKey(Context context) {

        try {
            return readEncryptedString(context, SAFETYNET_KEY_PARAM);
        } catch (Throwable throwable) {
            logger.error("message=\"Decryption of SAFETYNET_KEY FAILED\"", throwable);
        }
        return "";
    }

    public synchronized String getSafetyNetNonce(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SAFETYNET_NONCE_PARAM, "");
    }

    /**
     * Stored as unencrypted text by setSafetyNetWaitingDeltaTime; an absent value reads as "" and
     * gives 0.
     */
    public synchronized long getSafetyNetWaitingDeltaTime(Context context) {
        String time = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SAFETYNET_WAITING_DELTA_TIME, "");
        if (time != null && !time.isEmpty()) {
            return Long.valueOf(time);
        }
        return 0;
    }

    public synchronized String getSupportId(Context context) {
         return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SUPPORT_ID_PARAM,"");
    }

    /**
     * Runs at most one of three outcomes: nothing to migrate, re-encryption through
     * MigrationHelper, or a reset when legacy values cannot be decrypted. Whether a
     * PRIVATE_EXPONENT_PARAM entry exists decides whether any old data is present.
     */
    public void initialize(Context context) {
        logger.debug("Starting initialization of PreferenceMgr");
        if (isMigrationCompleted(context)) {
            logger.debug("PreferenceMgr indicates migration done, exiting");
            return;
        }

        // With no stored exponent there is nothing encrypted under the old scheme, so the flag
        // goes straight to 1 and later writes use the keystore key.
        if (!context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(PRIVATE_EXPONENT_PARAM)) {
            logger.debug("PreferenceMgr is empty");
            storeInt(context, MIGRATION_COMPLETE_PARAM, 1); //no need to migrate.
            return;
        }

        // The legacy key needs the device serial, so migration is attempted only when
        // READ_PHONE_STATE is granted and the API level is below Q.
        if (canReadDeviceIdentifiers(context)) {
            logger.debug("PreferenceMgr starting migration");
            new MigrationHelper(context).migrate();
        } else {
            logger.debug("PreferenceMgr cannot parse old data. need to re-pair");
            /*
             * if too bad just set activation status to no
             */
            try {
                // Runs only when an activation status exists. Here canReadDeviceIdentifiers is
                // false, so storeEncrypted takes the keystore branch for the new "no".
                String status = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(ACTIVATION_STATUS_PARAM, null);
                if (status != null) {
                    storeEncrypted(context, ACTIVATION_STATUS_PARAM, "no");
                    // Passing null makes encryptWithKey return null and storeEncrypted write null
                    // for the value and its "_iv" entry, which removes both.
                    setSid(context, null);
                    setPushSenderId(context, null);
                    setOtpCounter(context, 0);
                    // putString with null removes the organizations list, so
                    // isPostureValidationEnabled returns false afterwards.
                    storeString(context, ROO_DETECTION_ORGS_ACTIVE_FROM_SERVER, null);


                }
            } catch (Throwable ex) {
                logger.error("message=\"Encryption of PRIVATE_EXPONENT FAILED\"", ex);
            }
        }
    }

    public synchronized boolean isAppDisabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(APP_DISABLED_PARAM, false);
    }

    public synchronized boolean isGooglePlayServicesAvailable(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(GOOGLE_PLAY_SERVICES_AVAILABLE, false);
    }

    /**
     * Tells "never checked" apart from "checked and false", which isGooglePlayServicesAvailable
     * alone cannot do since both read as false.
     */
    public synchronized boolean isPlayServicesChecked(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(GOOGLE_PLAY_SERVICES_AVAILABLE);
    }

    /**
     * True only when a check found Google Play services unavailable.
     */
    public synchronized boolean isPlayServicesUnavailable(Context context) {
        // The default of true makes an unchecked state read as available, so only a stored false
        // gives true here.
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(GOOGLE_PLAY_SERVICES_AVAILABLE, true);
    }

    public synchronized String getOnboardingFormType(Context context) {
        // Goes through readString, so an absent value gives "" rather than null.
        return readString(context, ONBOARDING_FORM_TYPE_PARAM);
    }

    public synchronized boolean isGcmModeDisabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(GCM_MODE_DISABLED_PARAM, false);
    }

    /**
     * Both conditions are required: the permission alone is not enough on API 29 (Q) and above,
     * matching the check in readDeviceSerial.
     */
    private boolean canReadDeviceIdentifiers(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public synchronized void setDeviceId(Context context, String deviceId) {

        try {
            storeEncrypted(context, DEVICE_ID_PARAM, deviceId);
        } catch (Throwable ex) {
            logger.error("message=\"Encryption of DEVICE_ID FAILED\"", ex);
        }



    }

    public synchronized void setSid(Context context, String sid) {
        try {
            storeEncrypted(context, SID_PARAM, sid);
        } catch (Throwable ex) {
            logger.error("message=\"Encryption of SID FAILED\"", ex);
        }
    }

    /**
     * Falls back to the fixed string "unknown" when the permission is missing, when the API level
     * is Q or higher, or when Build.getSerial throws, so a derived key depends on which of these
     * cases applied when it was built.
     */
    private String readDeviceSerial(Context context) {
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED) {
                //noinspection deprecation
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return Build.getSerial();
                }
            }
        } catch (Exception ex) {
            logger.error("unable to get device identifier", ex);
        }

        return "unknown";
    }

    /**
     * Plain boolean, kept across clearAll.
     */
    public synchronized void setRootDetectionActive(Context context, boolean enabled) {
        storeBoolean(context, IS_ROOT_DETECTION_ACTIVE_PARAM, enabled);
    }


    /**
     * Stored as the text "true" or "false" so that isRooted can parse it back with
     * Boolean.parseBoolean.
     */
    public synchronized void setRooted(Context context, boolean rooted) {
        try {
            storeEncrypted(context, ROOTED_PARAM, String.valueOf(rooted));
        } catch (Throwable e) {
            logger.error("Message=\"Encryption of ROOTED failed\"", e);
        }
    }


     /**
      * An empty or null key is only logged; it is still passed on, and null ends up removing the
      * stored entry.
      */
     public synchronized void setPublicKey(Context context, String value) {
         if (value == null || value.length()==0)
             logger.info("message=\"setPublicKey with null public key called\"");
        try {
            storeEncrypted(context, PUBLIC_KEY_PARAM, value);
        } catch (Throwable ex) {
            logger.error("message=\"Encryption of PUBLIC_KEY FAILED\"", ex);
        }
    }

    public synchronized void setPushSenderId(Context context, String value) {
        try {
            storeEncrypted(context, PUSH_SENDER_ID_PARAM, value);
        } catch (Throwable ex) {
            logger.error("message=\"Encryption of PUSH_SENDER_ID FAILED\"", ex);
        }
    }

    public synchronized void setSupportId(Context context, String supportId) {
         storeString(context, SUPPORT_ID_PARAM,  supportId);
    }

    public synchronized String getSafetyNetAttestation(Context context) {
        try {
            return readEncryptedString(context, SAFETYNET_ATTESTATION_PARAM);
        } catch (Throwable ex) {
            logger.error("message=\"Decryption of SAFETYNET_ATTESTATION FAILED\"", ex);
        }
        return "";
    }

    /**
     * Shifts the pair of sample times: the current sample moves to the "last" slot before the new
     * one is written. Example: stored sample "1000", call with 2000 gives last = "1000" and sample
     * = "2000"; a call with 0 uses the current wall-clock time instead.
     */
    public synchronized void rotateSafetyNetSampleTime(Context context, long sampleTime) {
        if (sampleTime == 0) {
            sampleTime = System.currentTimeMillis();
        }
        String lastSampleTime = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SAFETYNET_SAMPLE_TIME_PARAM, "");
        // When no sample was stored yet, "" is copied, and getSafetyNetSampleTime(false) then
        // reads 0.
        storeString(context, SAFETYNET_LAST_SAMPLE_TIME_PARAM, lastSampleTime);
        String time = Long.toString(sampleTime);
        storeString(context, SAFETYNET_SAMPLE_TIME_PARAM, time);
    }

    public synchronized void setGcmRegistrationId(Context context, String value) {
         try {
            storeEncrypted(context, GCM_REGISTRATION_ID_PARAM, value);
        } catch (Throwable ex) {
            logger.error("message=\"Encryption of GCM_REGISTRATION_ID FAILED\"", ex);
        }
     }


    /**
     * The value stored here is read back by getLogKey; clearAll and MigrationHelper skip the
     * "error" sentinel so it is never stored.
     */
    public synchronized void setLogKey(Context context, String value) {
        try {
            storeEncrypted(context, LOGGING_AESKEY, value);
        } catch (Throwable e) {

        logger.error("message=\"Encryption of LOGGING_AESKEY FAILED\"", e);}
    }

    /**
     * Reads from the Android keystore through KeyStoreHelper rather than from preferences,
     * returning the modulus string for the private key alias, or null on failure.
     */
    public String getPrivateKey(Context context) {
        try {
            return KeyStoreHelper.getKeyModulus(KeyStoreHelper.privateKeyAlias, false);
        } catch (Throwable ex) {
            logger.error("message=\"Decryption of PRIVATE_KEY FAILED\"", ex);
        }


        return null;
    }

    /**
     * Keystore branch when migration is done or identifiers cannot be read, legacy device-key
     * branch otherwise, so values written before migration stay readable by readEncryptedString.
     * Value and IV are written in one commit so they stay paired.
     */
    private void storeEncrypted(Context context, String param, String value) throws Throwable {
        if (isMigrationCompleted(context) || !canReadDeviceIdentifiers(context)) {
            Key secretKey = KeyStoreHelper.loadSecretKey();
            Pair<String, byte[]> encryptedValue = encryptWithKey(secretKey, value);
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            if(encryptedValue!=null) {
                editor.putString(param, encryptedValue.first);
                editor.putString(param + "_iv", Base64.encodeToString(encryptedValue.second, Base64.NO_WRAP));
            } else {
                editor.putString(param, null);
                editor.putString(param + "_iv", null);
            }
            if(!editor.commit()) {
                logger.error(String.format("message=\"Commit FAILED. Setting '%s' not saved\"", param));
            }
        } else {
            // The legacy form is a single Base64 string with no "_iv" entry.
            storeString(context,param,encryptWithDeviceKey(context,value));
        }
    }


    public synchronized String getSid(Context context) {
        try {
        return readEncryptedString(context, SID_PARAM);
        } catch (Throwable ex) {
            logger.error("message=\"Decryption of SID FAILED\"", ex);
        }
        return null;
    }


    public synchronized void setLogVector(Context context, String value) {
        storeString(context, LOGGING_IV, value);
    }

    public synchronized void setSafetyNetAttestation(Context context, String value) {
        try {
            storeEncrypted(context, SAFETYNET_ATTESTATION_PARAM, value);
        } catch (Throwable ex) {
            logger.error("message=\"Encryption of SAFETYNET_ATTESTATION FAILED\"", ex);
        }
    }

    /**
     * Zero is replaced by the current wall-clock time in milliseconds before being stored as text.
     */
    public synchronized void setSafetyNetWaitingDeltaTime(Context context, long time) {
        if (time == 0) {
            time = System.currentTimeMillis();
        }
        String s = Long.toString(time);
        storeString(context, SAFETYNET_WAITING_DELTA_TIME, s);
    }

    /**
     * Synchronous commit, so the flag is on disk when the method returns; failure is only logged.
     */
    private void storeBoolean(Context context, String param, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(param, value);
        if (!editor.commit()) {
            logger.error(String.format("message=\"Commit FAILED. Setting '%s' not saved\"", param));
        }
    }

    /**
     * Returns null for null input, which storeString then writes as a removal. The key comes from
     * deriveKey with empty constant arguments and the modulus requested with true.
     */
    private String encryptWithDeviceKey(Context context, String clearText) throws Throwable{
        if (clearText == null) {
            return null;
        }
        String deviceId = readDeviceSerial(context);
        String publicKeyModulus = KeyStoreHelper.getKeyModulus(KeyStoreHelper.keyAlias, true);
        byte[] encryptionKey = deriveKey(context.getPackageName(), "", "", deviceId, publicKeyModulus);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding"); //todo: change to PKCS5Padding
        SecretKey key = new SecretKeySpec(encryptionKey, "AES");
        c.init(Cipher.ENCRYPT_MODE, key);
        // getBytes uses the platform default charset, while encryptWithKey encodes explicitly as
        // UTF-8.
        byte[] intAr = c.doFinal(clearText.getBytes());
        return Base64.encodeToString(intAr, Base64.NO_WRAP);
    }

    /**
     * Reads every value that should survive into local variables, clears the whole file, then
     * writes those values back through the normal setters, so encrypted ones are re-encrypted with
     * the scheme in force after the clear. Keys not read first are lost, among them activation
     * status, sid, device id, OTP counter, registration id, rooted flag, organizations list,
     * support id and APP_DISABLED. Finally the private key alias is deleted from the keystore.
     */
    public synchronized void clearAll(Context context) {
        logger.info("message=\"clearAll started\"");
        String logAESKey = getLogKey(context);
        String logIV = getLogVector(context);
        String prvExp = getPrivateExponent(context);
        String gcm = getPushSenderId(context);
        PingID.PIDSupportedMfaType spmt = getSupportedMfaType(context);
        String dfp = getDeviceFingerPrint(context);

        // The raw integer is kept so that 0, -1 or 1 comes back exactly; it is restored before any
        // re-encryption, so storeEncrypted picks the same scheme it would have picked before the
        // clear.
        int migrationState = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(MIGRATION_COMPLETE_PARAM, 0); //if it wasn't initial state we have to restore it.

        DataCenter dc = getDataCenter(context);
        String pKey = getPublicKey(context);
        boolean rd = isRootDetectionActive(context);
        String sna = getSafetyNetKey(context);
        String snn = getSafetyNetNonce(context);
        String snAttestation = getSafetyNetAttestation(context);
        String lst = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SAFETYNET_LAST_SAMPLE_TIME_PARAM, "");
        String cst = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SAFETYNET_SAMPLE_TIME_PARAM, "");
        long exp = getSafetyNetExpirationTime(context);
        boolean googlePlayEnabled = isGooglePlayServicesAvailable(context);
        LogTag logTag = LogTag.DEFAULT;
        SdkSession.getInstance().getLocalStorage();
        logger.info("message=\"variables that not need to be cleared are in-memory now\"");
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // apply clears the in-memory map at once, so the restoring writes below start from an
        // empty file, even though the disk write happens in the background.
        editor.clear();
        editor.apply();

        logger.info("message=\"shared preferences are cleared\"");
        // Called through the session's storage instance, so it sets SDE_ENCRYPTED_PARAM on that
        // object's preferences file; the clear above removed the flag here.
        SdkSession.getInstance().getLocalStorage().ensureSensitiveDataKeys(context);
        storeInt(context, MIGRATION_COMPLETE_PARAM, migrationState);
        // Skips both an absent key and the "error" sentinel, so a failed decryption is not stored
        // as a real key.
        if (logAESKey != null && !logAESKey.equals("error"))
            setLogKey(context, logAESKey);
        if (logIV != null)
            setLogVector(context, logIV);
        if (prvExp != null)
            storePrivateExponent(context, prvExp);
        if (gcm != null)
            setPushSenderId(context, gcm);
        if (spmt != null) {
            setSupportedMfaType(context, spmt);
        }

        if(dfp!=null) {
            setDeviceFingerPrint(context,dfp);
        }

        if (dc != null)
            setDataCenter(context, dc);
        if (pKey != null)
            setPublicKey(context, pKey);

        // Restored without a null check because the getter already returned a plain boolean with a
        // default.
        setRootDetectionActive(context, rd);

        if (sna != null)
            setSafetyNetKey(context, sna);

        if (snn != null)
            setSafetyNetNonce(context, snn);

        if (snAttestation != null)
            setSafetyNetAttestation(context, snAttestation);

        // Written back even when "", so an empty sample time stays empty rather than being
        // removed.
        storeString(context, SAFETYNET_LAST_SAMPLE_TIME_PARAM, lst);
        storeString(context, SAFETYNET_SAMPLE_TIME_PARAM, cst);
        // Also clears the session's pending-MFA flag as a side effect; an absent expiration is
        // restored as "0".
        setSafetyNetExpirationTime(context, exp);
        setGooglePlayServicesAvailable(context, googlePlayEnabled);
        logger.info("message=\"variables that not needed to be cleared are restored now\"");
        // Deletes the key only when it loads, so a device without that alias does not reach
        // removeKey.
        if (KeyStoreHelper.loadPrivateKey(KeyStoreHelper.privateKeyAlias, false) != null){
            KeyStoreHelper.removeKey(KeyStoreHelper.privateKeyAlias);
        }
        logger.info("message=\"After removing KEYSTORE private key\"");
        logger.info("message=\"end of clear all\"");

    }

    public synchronized void setGooglePlayServicesAvailable(Context context, boolean enabled ) {
        storeBoolean(context, GOOGLE_PLAY_SERVICES_AVAILABLE, enabled);
    }

    public synchronized void setSafetyNetKey(Context context, String value) {
        try {
            storeEncrypted(context, SAFETYNET_KEY_PARAM, value);
        } catch (Throwable ex) {
            logger.error("message=\"Encryption of SAFETYNET_KEY FAILED\"", ex);
        }
    }

    public synchronized void setAppDisabled(Context context,  boolean disabled) {
        storeBoolean(context, APP_DISABLED_PARAM, disabled);
    }

    public synchronized void setDeviceFingerPrint(Context context,String value) {
    try {
        storeEncrypted(context, DEVICE_FINGER_PRINT_PARAM, value);
    } catch (Throwable ex) {
        logger.error("message=\"Encryption of DEVICE_FINGER_PRINT FAILED\"", ex);
    }
    }


    /**
     * compareTo returning 0 is string equality here; readActivationStatus never returns null, so
     * there is no null check.
     */
    public synchronized boolean isNotActivated(Context context) {
         return readActivationStatus(context).compareTo("no") == 0;
    }


    /**
     * The session's pending-MFA flag is cleared even when storing the time fails.
     */
    public synchronized void setSafetyNetExpirationTime(Context context, long time) {
        try {
            storeEncrypted(context, SAFETYNET_EXPIRATION_TIME_PARAM, Long.toString(time));
        } catch (Throwable ex) {
            logger.error("message=\"Encryption of SAFETYNET_ATTESTATION FAILED\"", ex);
        }
        SdkSession.getInstance().setMfaPending(false);
    }

    /**
     * Synchronous commit like storeBoolean; used for the migration flag, which must be on disk
     * before migration reads depend on it.
     */
    private void storeInt(Context context, String param, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(param, value);
        if(!editor.commit()) {
             logger.error(String.format("message=\"Commit FAILED. Setting '%s' not saved\"", param));
        }
    }

    /**
     * Public and unencrypted: returns the stored text as is, or "" when absent.
     */
    public String readString(Context context, String param) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(param, "");
    }

    /**
     * latestTime selects the current sample slot, false the previous one written by
     * rotateSafetyNetSampleTime; an absent slot gives 0.
     */
    public synchronized long getSafetyNetSampleTime(Context context, boolean latestTime) {
        String time = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(
                latestTime ? SAFETYNET_SAMPLE_TIME_PARAM : SAFETYNET_LAST_SAMPLE_TIME_PARAM,
                "");
        if (time != null && !time.isEmpty()) {
            return Long.valueOf(time);
        }
        return 0;
    }


    /**
     * The value must be non-null because name() is called for logging; toString is the form
     * getSupportedMfaType compares against.
     */
    public synchronized void setSupportedMfaType(Context context, PingID.PIDSupportedMfaType value) {
        logger.info("setPIDSupportedMfaType, value=" + value.name());
        storeString(context, SUPPORTED_MFA_TYPE_PARAM, value.toString());
    }


    /**
     * The counter is stored as decimal text, so getOtpCounter parses it with Long.parseLong.
     */
    public synchronized void setOtpCounter(Context context, long counter) {
        try {
            storeEncrypted(context, OTP_COUNTER_PARAM, "" + counter);
        } catch (Throwable ex) {
            logger.error("message=\"Encryption of OTP counter FAILED\"", ex);
        }
    }



    /**
     * A stored value that is neither "yes" nor "no" makes both isActivated and isNotActivated
     * false.
     */
    public synchronized boolean isActivated(Context context) {
        return readActivationStatus(context).compareTo("yes") == 0;
    }

    /**
     * Stores only the one-character code that getDataCenter compares; the argument must be
     * non-null.
     */
    public void setDataCenter(Context context, DataCenter dataCenter) {
        storeString(context, DATA_CENTER_PARAM, String.valueOf(dataCenter.getCode()));
    }


    /**
     * Inserts or updates the entry for accountId in the stored JSON array. Example: with
     * [{"account_id":"a","validate_device_posture":false}], calling ("a", true) updates that entry
     * and stores it, ("a", false) returns without writing, and ("b", true) appends a new entry.
     */
    public synchronized void setRootDetectionOrgs(Context context, String accountId, boolean validateDevicePosture) {
        if (accountId == null) {
            logger.error("Cannot set ROOT_DETECTION_ORGS_ACTIVE_FROM_SERVER. accountId == null");
            return;
        }
        try {
            String rootDetectionOrgsActiveFromServer =
                    readEncryptedString(context, ROO_DETECTION_ORGS_ACTIVE_FROM_SERVER);
            // No list yet, so a one-element array is created and stored, and the method returns.
            if (rootDetectionOrgsActiveFromServer == null || rootDetectionOrgsActiveFromServer.isEmpty()) {
                JSONObject orgJson = new JSONObject();
                orgJson.put("account_id", accountId);
                orgJson.put("validate_device_posture", validateDevicePosture);
                JSONArray orgsJson = new JSONArray();
                orgsJson.put(orgJson);
                storeEncrypted(context, ROO_DETECTION_ORGS_ACTIVE_FROM_SERVER, orgsJson.toString());
                return;
            }
            JSONArray orgsJson = new JSONArray(rootDetectionOrgsActiveFromServer);
            boolean accountFound = false;
            for (int i = 0; i < orgsJson.length(); i++) {
                JSONObject orgJson = orgsJson.getJSONObject(i);
                if (!accountId.equals(orgJson.getString("account_id"))) {
                    continue;
                }
                // The value already matches, so it returns early without re-encrypting anything.
                if (validateDevicePosture == orgJson.getBoolean("validate_device_posture")) {
                    return;
                }
                orgJson.put("validate_device_posture", validateDevicePosture);
                accountFound = true;
                // Only the first entry with this account id is updated; any later duplicates are
                // left as they are.
                break;
            }
            if (!accountFound) {
                JSONObject orgJson = new JSONObject();
                orgJson.put("account_id", accountId);
                orgJson.put("validate_device_posture", validateDevicePosture);
                orgsJson.put(orgJson);
            }
            storeEncrypted(context, ROO_DETECTION_ORGS_ACTIVE_FROM_SERVER, orgsJson.toString());
        } catch (Throwable e) {
            logger.error("Fail to update " + ROO_DETECTION_ORGS_ACTIVE_FROM_SERVER, e);
        }
    }

     public synchronized String getPushSenderId(Context context) {
        try {
            return readEncryptedString(context, PUSH_SENDER_ID_PARAM);
        } catch (Throwable e) {
            logger.error("message=\"Decryption of PUSH_SENDER_ID FAILED\"", e);
        }
         return null;
     }


    /**
     * Only the case where both arguments are null deletes the stored key; otherwise the pair is
     * saved under KeyStoreHelper.privateKeyAlias whatever keyAlias holds, and any exception,
     * including one from a null keyPair, is logged and swallowed.
     */
    public void storeKeyPair(Context context, String keyAlias, KeyPair keyPair) {
        try {
            if (keyAlias == null && keyPair == null) {
                KeyStoreHelper.removeKey(KeyStoreHelper.privateKeyAlias);
                // Clears both the legacy private key entry and the stored exponent, so initialize
                // no longer finds old data to migrate.
                removePreference(context, PRIVATE_KEY_PARAM);
                removePreference(context,PRIVATE_EXPONENT_PARAM);
            } else {
                KeyStoreHelper.saveKeyPair(KeyStoreHelper.privateKeyAlias, keyPair);
                // the private exponent is also kept in preferences
                String privateExponent = ((RSAPrivateKey) keyPair.getPrivate()).getPrivateExponent().toString();
                storePrivateExponent(context, privateExponent);
                removePreference(context, PRIVATE_KEY_PARAM);
            }
        } catch (Throwable ex) {
            logger.error("message=\"Encryption of PRIVATE_KEY FAILED\"", ex);
        }
    }


    /**
     * The concatenation order differs from the argument order: constant comes before packageName.
     * The same inputs must be given in the same slots on encrypt and decrypt, or the hash differs
     * and AES decryption fails.
     */
    private byte[] deriveKey(String packageName, String constant, String constant3, String deviceId, String publicKeyModulus) {
        String one = constant;
        String two = packageName;
        String three = constant3;
        String four = deviceId;
        String five = publicKeyModulus;
        String fullKeyInString = one + two + three + four + five;
        byte[] fullKey = fullKeyInString.getBytes();
        byte[] secondKey = "c".getBytes();
        byte[] result = new byte[fullKey.length];

        // secondKey holds a single byte, so k is reset to 0 on every step and each byte of fullKey
        // is XORed with that same byte.
        for (int i = 0, k = 0; i < fullKey.length; ++i, ++k) {
            if (k >= secondKey.length) {
                k = 0;
            }
            result[i] = (byte) (fullKey[i] ^ secondKey[k]);
        }
        byte[] paddedKey = new byte[128];
        if (fullKey.length >= 128) {
            System.arraycopy(fullKey, 0, paddedKey, 0, 128);
        } else {
            for (int i = fullKey.length; i < 128; ++i) {
                paddedKey[i] = 0;
            }
        }
        byte[] hash;
        try {
            // The hash of the XORed bytes is the AES key, so any change to the inputs or to their
            // order makes values stored earlier unreadable.
            hash = DeviceFingerprints.hash(result);
        } catch (Exception ex) {
            logger.error("message=\"hash generation FAILED\"", ex);
            //aes-256 needs 32 for key
            hash = new byte[32];
            System.arraycopy(result, 0, hash, 0, 32);
        }
        return hash;
    }

    /**
     * The second argument is the Base64 ciphertext. No IV is passed, so this
     * only matches ciphertexts written by encryptWithDeviceKey in the same way.
     */
    private String decryptAes(byte[] encryptionKey, String cipherText)  throws Throwable{

        // Uses the same transformation string as encryptWithDeviceKey, and the key bytes are the
        // full deriveKey output.
        Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding"); //todo: change to PKCS5Padding
        SecretKey key = new SecretKeySpec(encryptionKey, "AES");
        c.init(Cipher.DECRYPT_MODE, key);
        byte[] decoded = c.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(decoded);
    }

    /**
     * Returns a Base64 ciphertext paired with the IV that the cipher generated, or null for null
     * input or a caught crypto failure. Leaving the IV out of init lets the provider choose a
     * fresh one, which is read back with getIV so the caller can store it.
     */
    private Pair<String, byte[]> encryptWithKey(Key secretKey, String value) {
        if (value == null) {
            return null;
        }
        String ret = null;
        byte[] iv = null;

        Cipher c = null;
        SecretKey k = null;
        try {
            // The RSA case builds the same AES key as the matching branch in readEncryptedString:
            // a hash of the modulus with the sign byte removed, first 32 bytes.
            if (secretKey instanceof PrivateKey) {//Support legacy upgrade fallback to CBC mode
                c = Cipher.getInstance("AES/CBC/PKCS7Padding"); //todo: change to PKCS5Padding
                byte[] modulo = ((RSAKey) secretKey).getModulus().toByteArray();
                // remove leading zero if present
                if (modulo[0] == 0) {
                    byte[] un_paded_mod = new byte[modulo.length - 1];
                    System.arraycopy(modulo, 1, un_paded_mod, 0, modulo.length - 1);
                    modulo = un_paded_mod;
                }
                byte[] generatedFingerprints = DeviceFingerprints.hash(modulo);
                k = new SecretKeySpec(generatedFingerprints, 0, 32, "AES"); //32 for AES 256
                // Both temporary buffers are zeroed; SecretKeySpec holds its own copy of the 32
                // key bytes.
                Arrays.fill(modulo,(byte)0);
                Arrays.fill(generatedFingerprints,(byte)0);

            } else if (secretKey instanceof SecretKey) {
                c = Cipher.getInstance("AES/GCM/NoPadding");
                k = (SecretKey) secretKey;
            }
            // If the key is neither an RSA private key nor a SecretKey, c is still null and the
            // NullPointerException propagates, since it is not in the catch list.
            c.init(Cipher.ENCRYPT_MODE, k);
            // Encodes as UTF-8 explicitly, while readEncryptedString decodes with new
            // String(byte[]), the platform default.
            byte[] res = c.doFinal(value.getBytes(StandardCharsets.UTF_8));
            ret = Base64.encodeToString(res, Base64.NO_WRAP);
            iv = c.getIV();
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | BadPaddingException | NoSuchProviderException | IllegalBlockSizeException e){
            logger.error("Failed to encrypt value", e);
            return null;
        }
        return new Pair<String, byte[]>(ret, iv);
    }

    /**
     * Inner class so it can reach the outer instance's getters, encryptWithKey and storeInt;
     * initialize runs it once, only when identifiers can be read and an exponent entry exists.
     */
    private class MigrationHelper {
        Context context;

        MigrationHelper(Context context) {
            this.context = context;
        }

        /**
         * Reads each known value through the legacy path, re-encrypts it with the keystore key,
         * and writes all the results in one commit. Reads must all happen before the flag reaches
         * 1, or readEncryptedString would look for IVs that do not exist yet.
         */
        void migrate() {
            logger.debug("Migration helper, starting migration. . .");
            // -1 marks the start without satisfying isMigrationCompleted, so the getters below
            // still decrypt the legacy way. If the process stops before the final commit, the flag
            // stays -1 and the next initialize runs migration again.
            storeInt(context, MIGRATION_COMPLETE_PARAM, -1); // indicate migration started

            Pair<String, byte[]> activationStatus = null;
            Pair<String, byte[]> pubKey = null;
            Pair<String, byte[]> privateExponent = null;
            Pair<String, byte[]> deviceFingerPrint = null;
            Pair<String, byte[]> deviceId = null;
            Pair<String, byte[]> sid = null;
            Pair<String, byte[]> otpCounter = null;
            Pair<String, byte[]> pushSenderId = null;
            Pair<String, byte[]> gcmRegistrationId = null;
            Pair<String, byte[]> logKey = null;

            // readActivationStatus never returns null, so a status is always written, and an
            // absent or unreadable one becomes an encrypted "no".
            String activationStatusVal = readActivationStatus(context);
            if(activationStatusVal!=null) {
                activationStatus = encryptWithKey(KeyStoreHelper.loadSecretKey(), activationStatusVal);
                logger.debug("Encrypted value activation_status with new encryption mechanism");
            }
            String pubKeyVal = getPublicKey(context);
            if(pubKeyVal!=null){
                pubKey = encryptWithKey(KeyStoreHelper.loadSecretKey(), pubKeyVal);
                logger.debug("Encrypted value pub_key with new encryption mechanism");
            }
            String privateExponentVal = getPrivateExponent(context);
            if(privateExponentVal!=null) {
                privateExponent = encryptWithKey(KeyStoreHelper.loadSecretKey(), privateExponentVal);
                logger.debug("Encrypted value prvexp with new encryption mechanism");
            }
            String deviceFingerPrintVal = getDeviceFingerPrint(context);
            if(deviceFingerPrintVal!=null){
                deviceFingerPrint = encryptWithKey(KeyStoreHelper.loadSecretKey(), deviceFingerPrintVal);
                logger.debug("Encrypted value device_finger_print with new encryption mechanism");
            }
            String deviceIdVal = getDeviceId(context);
            if(deviceIdVal!=null) {
                deviceId = encryptWithKey(KeyStoreHelper.loadSecretKey(), deviceIdVal);
                logger.debug("Encrypted value device_id with new encryption mechanism");
            }
            String sidVal = getSid(context);
            if(sidVal!=null) {
                sid = encryptWithKey(KeyStoreHelper.loadSecretKey(), sidVal);
                logger.debug("Encrypted value sid with new encryption mechanism");
            }
            // String.valueOf of a long is never empty, so an encrypted counter is always written,
            // "0" when none was stored.
            String otpCounterVal = String.valueOf(getOtpCounter(context));
            if(otpCounterVal.length() > 0){
                otpCounter = encryptWithKey(KeyStoreHelper.loadSecretKey(), otpCounterVal);
                logger.debug("Encrypted value otp_counter with new encryption mechanism");
            }
            String pushSenderIdVal = getPushSenderId(context);
            if(pushSenderIdVal!=null){
                pushSenderId = encryptWithKey(KeyStoreHelper.loadSecretKey(), pushSenderIdVal);
                logger.debug("Encrypted value push_sernder_id with new encryption mechanism");
            }
            String gcmRegistrationIdVal = getGcmRegistrationId(context);
            if(gcmRegistrationIdVal!=null){
                gcmRegistrationId = encryptWithKey(KeyStoreHelper.loadSecretKey(), gcmRegistrationIdVal);
                logger.debug("Encrypted value gcm_registration_id with new encryption mechanism");
            }
            // The "error" sentinel means the legacy key could not be decrypted, so nothing is
            // written for it.
            String logKeyVal = getLogKey(context);
            if(logKeyVal!=null && !logKeyVal.equals("error")){
                logKey = encryptWithKey(KeyStoreHelper.loadSecretKey(), logKeyVal);
                logger.debug("Encrypted value logkey with new encryption mechanism");
            }
            // These two entries are deleted rather than re-encrypted.
            removePreference(context, SECURITY_HEADER_FAILED_COUNTER_PARAM);
            removePreference(context, "sdes");


            // A field whose pair is null keeps its old stored value, since nothing is put for it
            // in this editor.
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            if(activationStatus!=null){
                editor.putString(ACTIVATION_STATUS_PARAM, activationStatus.first);
                editor.putString(ACTIVATION_STATUS_PARAM + "_iv", Base64.encodeToString(activationStatus.second, Base64.NO_WRAP));
            }
            if(pubKey!=null){
                editor.putString(PUBLIC_KEY_PARAM, pubKey.first);
                editor.putString(PUBLIC_KEY_PARAM + "_iv", Base64.encodeToString(pubKey.second, Base64.NO_WRAP));
            }
            if(privateExponent!=null){
                editor.putString(PRIVATE_EXPONENT_PARAM, privateExponent.first);
                editor.putString(PRIVATE_EXPONENT_PARAM + "_iv", Base64.encodeToString(privateExponent.second, Base64.NO_WRAP));
            }
            if(deviceFingerPrint!=null){
                editor.putString(DEVICE_FINGER_PRINT_PARAM, deviceFingerPrint.first);
                editor.putString(DEVICE_FINGER_PRINT_PARAM + "_iv", Base64.encodeToString(deviceFingerPrint.second, Base64.NO_WRAP));
            }
            if(deviceId!=null) {
                editor.putString(DEVICE_ID_PARAM, deviceId.first);
                editor.putString(DEVICE_ID_PARAM + "_iv", Base64.encodeToString(deviceId.second, Base64.NO_WRAP));
            }
            if(sid!=null){
                editor.putString(SID_PARAM, sid.first);
                editor.putString(SID_PARAM + "_iv", Base64.encodeToString(sid.second, Base64.NO_WRAP));
            }
            if(otpCounter!=null){
                editor.putString(OTP_COUNTER_PARAM, otpCounter.first);
                editor.putString(OTP_COUNTER_PARAM + "_iv", Base64.encodeToString(otpCounter.second, Base64.NO_WRAP));
            }
            if(pushSenderId!=null){
                editor.putString(PUSH_SENDER_ID_PARAM, pushSenderId.first);
                editor.putString(PUSH_SENDER_ID_PARAM + "_iv", Base64.encodeToString(pushSenderId.second, Base64.NO_WRAP));
            }
            if(gcmRegistrationId!=null){
                editor.putString(GCM_REGISTRATION_ID_PARAM, gcmRegistrationId.first);
                editor.putString(GCM_REGISTRATION_ID_PARAM + "_iv", Base64.encodeToString(gcmRegistrationId.second, Base64.NO_WRAP));
            }
            if(logKey!=null){
                editor.putString(LOGGING_AESKEY, logKey.first);
                editor.putString(LOGGING_AESKEY + "_iv", Base64.encodeToString(logKey.second, Base64.NO_WRAP));
            }

            // Only a successful commit sets the flag to 1; after a failure it stays -1, so
            // storeEncrypted keeps using the legacy scheme until a later initialize migrates
            // again.
            if (editor.commit()) {
                storeInt(context, MIGRATION_COMPLETE_PARAM, 1);
                logger.debug("Migration helper. Migration complete.");
            }else{
                logger.debug("Migration failed.");
            }
        }
    }
}
