/*
 * Gives callers static string encryption with two separate schemes. encrypt and decrypt open the
 * Android keystore, get or create the AES-GCM key through
 * EncryptionKeyGenerator.generateSecretKey, and hand the work to SecurityKey; clear deletes that
 * key. encryptPreM and decryptPreM use AES-CBC instead, with a 16-byte key and a 16-character IV
 * kept in PreferenceManager, and each of them creates any missing value on first use, so whichever
 * runs first fixes both for later calls. Results are Base64 text, and any failure gives null.
 */
package com.lansalor.commonaccount.util.AccessTokenEncryptionModule;

import android.content.Context;
import android.util.Base64;

import com.lansalor.commonaccount.singleton.PreferenceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

    /**
     * Used only by the PreM methods; CBC needs a 16-byte IV, which the stored IV supplies.
     */
    private static final String AES_MODE = "AES/CBC/PKCS5PADDING";

    /**
     * Only a staging value for a newly made IV; both PreM methods read the IV back from
     * preferences before use.
     */
    private static String iv_vector="";

    public static String encrypt(Context context, String value) {

        // Each call reopens the keystore and looks the key up again, so the first call creates it
        // and later calls reuse it.
        SecurityKey securityKey = getSecurityKey(context);
        return securityKey != null ? securityKey.encrypt(value) : null;
    }

    public static String decrypt(Context context, String encryptedData) {
        SecurityKey securityKey = getSecurityKey(context);
        return securityKey != null ? securityKey.decrypt(encryptedData) : null;
    }

    private static SecurityKey getSecurityKey(Context context) {
        return EncryptionKeyGenerator.generateSecretKey(getKeyStore());
    }

    /**
     * Loading with null initializes the Android keystore, which needs no stream or password; if
     * getInstance throws, null is returned.
     */
    private static KeyStore getKeyStore() {
        KeyStore mKeyStore = null;
        try {
            mKeyStore = KeyStore.getInstance(EncryptionKeyGenerator.ANDROID_KEY_STORE);
            mKeyStore.load(null);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return mKeyStore;
    }

    /**
     * After the alias is deleted, the next encrypt or decrypt creates a new key, so values
     * encrypted before clear no longer decrypt.
     */
    public static void clear() {
        KeyStore mKeyStore = getKeyStore();
        try {
            if (mKeyStore.containsAlias(EncryptionKeyGenerator.KEY_ALIAS))
                mKeyStore.deleteEntry(EncryptionKeyGenerator.KEY_ALIAS);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a 16-byte (AES-128) random key once and stores it as URL-safe Base64; a key already
     * stored is left untouched.
     */
    private static void generateAESKeyPreM(Context context) {
        if (PreferenceManager.getInstance(context).getAESKeyPreM() == null) {

            byte[] keyBytes = new byte[16];
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(keyBytes);
            String aesKeyPreM = Base64.encodeToString(keyBytes, Base64.URL_SAFE);
            if (aesKeyPreM != null) {
                PreferenceManager.getInstance(context).saveAESKeyPreM(aesKeyPreM);
            }
        }
    }

    private static Key getSecretKey(Context context) {
        try {
            generateAESKeyPreM(context);
            // Decoding with the same URL_SAFE flag used when storing gives back the original 16
            // bytes.
            byte[] decodedKey = Base64.decode(PreferenceManager.getInstance(context).getAESKeyPreM(), Base64.URL_SAFE);
            return new SecretKeySpec(decodedKey, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptPreM(Context context, String valueToEncrypt) {

        if (valueToEncrypt == null)
            return null;
        try {
            // The IV is made only when the stored one is empty. Its 16 characters all come from an
            // ASCII alphabet, so they encode to 16 UTF-8 bytes, one AES block.
            if(PreferenceManager.getInstance(context).getAesKeyIV().equals("")){
                iv_vector = randomString(16);
                PreferenceManager.getInstance(context).setAesKeyIV(iv_vector);
            }
            String iv = PreferenceManager.getInstance(context).getAesKeyIV();
            IvParameterSpec ivParams = new IvParameterSpec(iv.getBytes("UTF-8"));

            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(context), ivParams);
            // getBytes uses the platform default charset, which decryptPreM matches when it
            // rebuilds the string.
            byte[] encryptedValue = cipher.doFinal(valueToEncrypt.getBytes());
            // DEFAULT Base64 here, unlike the URL_SAFE key encoding; decryptPreM decodes with
            // DEFAULT to match.
            return Base64.encodeToString(encryptedValue, Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same stored key and IV as encryptPreM; a wrong key or altered input usually fails
     * the padding check and returns null.
     */
    public static String decryptPreM(Context context, String encryptedValue) {
        if (encryptedValue == null)
            return null;
        try {
            byte[] decryptedBytes;
            if(PreferenceManager.getInstance(context).getAesKeyIV().equals("")){
                iv_vector = randomString(16);
                PreferenceManager.getInstance(context).setAesKeyIV(iv_vector);
            }
            String iv = PreferenceManager.getInstance(context).getAesKeyIV();
            IvParameterSpec ivParams = new IvParameterSpec(iv.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(context), ivParams);
            decryptedBytes = cipher.doFinal(Base64.decode(encryptedValue, Base64.DEFAULT));
            return new String(decryptedBytes);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each character is drawn uniformly from the 62 listed ones, so length 16 gives 16 characters
     * and 16 bytes once encoded.
     */
    private static String randomString(int length) {
        SecureRandom random = new SecureRandom();

        String candidateChars = "0123456789" +
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                "abcdefghijklmnopqrstuvwxyz";

        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(candidateChars.charAt(random.nextInt(candidateChars.length())));
        }

        return sb.toString();
    }
}
