/*
 * Keeps an AES key in the Android keystore and uses it to encrypt a password into preferences and
 * to decrypt it back. The constructor fetches the keystore and key generator once.
 * initEncryptCipher generates the key under a fixed alias and builds an encrypting cipher.
 * tryEncrypt then stores the Base64 ciphertext and the cipher's IV through PreferenceManager.
 * initDecryptCipher rebuilds a decrypting cipher from that stored IV and the same alias, and
 * tryDecrypt decodes the stored ciphertext with it, so decryption only works after a successful
 * encryption with the current key.
 */
package com.lansalor.commonaccount.util.FingerprintDialog;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.lansalor.commonaccount.singleton.PreferenceManager;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Creates the keystore-backed ciphers used to encrypt and decrypt the stored key password.
 */
public class FingerprintModule {

    /**
     * Alias shared by createKey and getCipher, so decryption looks up the same key that encrypted.
     */
    private static final String KEY_NAME = "com.netgear.password.key";
    private static final String TAG = "FingerprintModule";
    private final Context mContext;
    private PreferenceManager mSharedPreferences;
    private Cipher mDecryptCipher;
    private Cipher mEncryptCipher;
    private KeyGenerator mKeyGenerator;
    private KeyStore mKeyStore;

    public FingerprintModule(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getInstance(context);
        // Both lookups throw RuntimeException on failure, so a missing keystore provider fails
        // construction rather than later calls.
        mKeyStore = providesKeystore();
        mKeyGenerator = providesKeyGenerator();
    }

    public Cipher getDecryptCipher(){
        return mDecryptCipher;
    }
    public FingerprintManager providesFingerprintManager() {
        return mContext.getSystemService(FingerprintManager.class);
    }

    public String getKeyPassword(){
       return  mSharedPreferences.getKeyPassword();
    }

    public FingerprintManagerCompat providesFingerprintManagerCompat(){
        return FingerprintManagerCompat.from(mContext);
    }


    public KeyguardManager providesKeyguardManager() {
        return mContext.getSystemService(KeyguardManager.class);
    }

    public KeyStore providesKeystore() {
        try {
            return KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException(
                    "Failed to get an instance of KeyStore", e);
        }
    }

    public KeyGenerator providesKeyGenerator() {
        try {
            return KeyGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
    }

    public Cipher providesCipher() {
        try {
            return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
    }

    /**
     * Returns true only when getCipher built a cipher; any keystore, key or init exception there
     * yields false.
     */
    public boolean initEncryptCipher() {
        // createKey swallows its own exceptions, so a failed generation surfaces only through
        // getCipher.
        createKey();
        mEncryptCipher = getCipher(Cipher.ENCRYPT_MODE);
        return mEncryptCipher != null;
    }

    public boolean initDecryptCipher(){
        mDecryptCipher = getCipher(Cipher.DECRYPT_MODE);
        return  mDecryptCipher != null;
    }

    /**
     * Precondition: initEncryptCipher returned true, since mEncryptCipher starts null.
     */
    public boolean tryEncrypt(String password) {
        byte[] encrypted;
        try {
            // PKCS7 pads to whole 16-byte blocks, e.g. an 11-byte password becomes 16 bytes of
            // ciphertext and a 16-byte one becomes 32.
            encrypted = mEncryptCipher.doFinal(password.getBytes());
            // In CBC encrypt mode without a supplied IV the cipher chooses one, and decryption
            // cannot work without it, so it is read back here and stored beside the ciphertext.
            IvParameterSpec ivParameterSpec = mEncryptCipher.getParameters().getParameterSpec(IvParameterSpec.class);
            // URL_SAFE here must match the flag used to decode in tryDecrypt and getCipher.
            mSharedPreferences.setKeyPassword(Base64.encodeToString(encrypted, Base64.URL_SAFE));
            mSharedPreferences.setKeyPasswordIV(Base64.encodeToString(ivParameterSpec.getIV(), Base64.URL_SAFE));
            return true;
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            return false;
        } catch (InvalidParameterSpecException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the cipher from initDecryptCipher; a wrong key or IV usually shows as a padding
     * failure, which returns null.
     */
    public String tryDecrypt() {
        try {
            byte[] encrypted = Base64.decode(mSharedPreferences.getKeyPassword(),Base64.URL_SAFE);
            byte[] decrypted = mDecryptCipher.doFinal(encrypted);
            // Decodes with the platform default charset, the same one getBytes used in tryEncrypt.
            return new String(decrypted);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;

        }
    }

    private void createKey() {
        try {
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(false)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // With no user-authentication requirement and no invalidation on new enrolment, the
            // key stays usable after biometric changes.
            builder.setInvalidatedByBiometricEnrollment(false);
            mKeyGenerator.init(builder.build());
            // Generating under an existing alias replaces that key, so ciphertext stored before a
            // new initEncryptCipher call no longer decrypts.
            mKeyGenerator.generateKey();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Cipher getCipher(int mode) {
        try {
            // The AndroidKeyStore must be loaded, with a null parameter, before getKey can read
            // from it.
            mKeyStore.load(null);
            Cipher cipher = providesCipher();
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            // Encryption lets the cipher pick a fresh IV; decryption must reuse the IV that
            // tryEncrypt saved.
            if (mode == Cipher.ENCRYPT_MODE) {
                cipher.init(mode, key);
            } else {
                byte[] iv = Base64.decode(mSharedPreferences.getKeyPasswordIV(),Base64.URL_SAFE);
                cipher.init(mode,
                        key,new IvParameterSpec(iv));
            }
            return cipher;
        }  catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught exceptions, giving the null that the init methods
        // turn into false.
        return null;
    }
}
