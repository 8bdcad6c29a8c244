/*
 * Turns strings into URL-safe Base64 AES-GCM ciphertext and back, using the secret key given at
 * construction. encrypt puts a fresh random 12-byte nonce in front of the ciphertext. decrypt
 * reads the nonce from the front and, when the input is too short or the tag check fails, retries
 * on the whole input with a fixed nonce. getCipher builds both ciphers from the secret key field
 * alone. Errors of any kind are logged and give null.
 */
package com.lansalor.commonaccount.util.AccessTokenEncryptionModule;

import android.util.Base64;

import com.lansalor.logger.ArloLog;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.SecureRandom;

import javax.crypto.AEADBadTagException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

class SecurityKey {

    private static final String AES_MODE_FOR_PRE_API_18 = "AES/CBC/PKCS5Padding";
    private static final String AES_MODE_FOR_POST_API_23 = "AES/GCM/NoPadding";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    private static final String TAG = SecurityKey.class.getSimpleName();
    private static final int GCM_NONCE_LENGTH = 12;
    /**
     * Given in bits; 128 / 8 = 16 tag bytes that GCM appends to each ciphertext.
     */
    private static final int GCM_TAG_LENGTH = 128;

    private SecretKey key;
    private KeyPair keyPair;

    SecurityKey(SecretKey key) {
        this.key = key;
    }

    SecurityKey(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    String encrypt(String value) {

        try {
            if (value == null)
                return null;
            // The output is 12 nonce bytes followed by ciphertext and tag; a 5-byte string gives
            // 12 + 5 + 16 = 33 bytes before Base64.
            byte[] nonce = new byte[GCM_NONCE_LENGTH];
            new SecureRandom().nextBytes(nonce);
            // Offset 0 makes the GCM spec read the nonce from the start of the array.
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, nonce, 0);
            byte[] encrypted = cipher.doFinal(value.getBytes());
            byte[] output = new byte[nonce.length + encrypted.length];
            System.arraycopy(nonce, 0, output, 0, nonce.length);
            System.arraycopy(encrypted, 0, output, nonce.length, encrypted.length);
            return Base64.encodeToString(output, Base64.URL_SAFE);
        } catch (Throwable e) {
            ArloLog.e(TAG, "Exception while trying to encrypt string", e, true);
        }
        return null;
    }

    String decrypt(String mEncodedStringToDecrypt) {
        try {
            if (mEncodedStringToDecrypt == null)
                return null;
            byte[] data = Base64.decode(mEncodedStringToDecrypt, Base64.URL_SAFE);
            byte[] result = null;
            // At least 28 bytes (12 nonce + 16 tag) are needed for the nonce-prefixed layout;
            // shorter input goes straight to the fallback below.
            if (data.length >= GCM_NONCE_LENGTH + GCM_TAG_LENGTH / 8) {
                try {
                    Cipher cipher = getCipher(Cipher.DECRYPT_MODE, data, 0);
                    // Passing the whole array lets getCipher take its first 12 bytes as the nonce,
                    // while doFinal decrypts and checks only the bytes after them.
                    result = cipher.doFinal(data, GCM_NONCE_LENGTH, data.length - GCM_NONCE_LENGTH);
                } catch (AEADBadTagException e) {
                    // A tag mismatch is treated as a different stored layout, not an error, and
                    // falls through to the fallback.
                    result = null;
                }
            }
            if (result == null) {
                // Values stored without a leading nonce use the first 12 bytes of the mode string
                Cipher cipher = getCipher(Cipher.DECRYPT_MODE, AES_MODE_FOR_POST_API_23.getBytes(), 0);
                // The whole input counts as ciphertext here; if this also fails, the exception is
                // logged and null is returned.
                result = cipher.doFinal(data);
            }
            // Decoded with the default charset, matching getBytes in encrypt.
            return new String(result);

        } catch (Throwable e) {
            ArloLog.e(TAG, "Exception while trying to decrypt string", e, true);
        }
        return null;
    }

    private Cipher getCipher(int mode, byte[] nonce, int offset) throws GeneralSecurityException {
        final Cipher outputCipher = Cipher.getInstance(AES_MODE_FOR_POST_API_23);
        // GCMParameterSpec reads GCM_NONCE_LENGTH bytes from the given offset, so the array must
        // hold at least 12 bytes past that offset or construction throws.
        outputCipher.init(mode, key, new GCMParameterSpec(GCM_TAG_LENGTH, nonce, offset, GCM_NONCE_LENGTH));
        return outputCipher;
    }
}
