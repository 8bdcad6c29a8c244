package syvania.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.SdkSession;

/**
 * The SDK's keys. The AES key that encrypts the stored preferences lives in the Android key store
 * under {@link #keyAlias}. RSA key pairs are kept in the private file "pingidsdk.keys": the public
 * key as is, the private key encrypted with that AES key.
 */
public final class KeyStoreHelper {
    private static final Logger logger = LoggerFactory.getLogger(KeyStoreHelper.class);
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String KEYS_FILE = "pingidsdk.keys";

    public static final String keyAlias = "pingidsdk.key";
    public static final String privateKeyAlias = "pingidsdk.private.key";

    private KeyStoreHelper() {
    }

    private static KeyStore androidKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // The Android key store takes no stream, but load(null) must run before any lookup.
        keyStore.load(null);
        return keyStore;
    }

    private static SharedPreferences keysFile() {
        return SdkSession.getInstance().getApplication().getSharedPreferences(KEYS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns the key under keyAlias, made as an AES-256-GCM key the first time; null when the key
     * store fails.
     */
    public static synchronized Key loadSecretKey() {
        try {
            KeyStore keyStore = androidKeyStore();
            // The existing key is reused. A new one would leave everything encrypted with the old
            // key unreadable.
            if (keyStore.containsAlias(keyAlias)) {
                return keyStore.getKey(keyAlias, null);
            }
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            // The key material never leaves the key store. With GCM, the key store picks a fresh
            // IV for each encryption, and callers must store it.
            keyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build());
            return keyGenerator.generateKey();
        } catch (Exception e) {
            logger.error("message=\"Cannot load the secret key\"", e);
            return null;
        }
    }

    public static synchronized void saveKeyPair(String alias, KeyPair keyPair) throws GeneralSecurityException {
        SecretKey secretKey = (SecretKey) loadSecretKey();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is given; the one the key store picks is read back with getIV below.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] encryptedPrivateKey = cipher.doFinal(keyPair.getPrivate().getEncoded());
        // Three entries are kept per alias: alias.public in plain Base64, alias.private as the
        // encrypted PKCS#8 key, and alias.iv for GCM. commit writes before returning. An existing
        // pair under alias is overwritten.
        keysFile().edit()
                .putString(alias + ".public", Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP))
                .putString(alias + ".private", Base64.encodeToString(encryptedPrivateKey, Base64.NO_WRAP))
                .putString(alias + ".iv", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP))
                .commit();
    }

    /**
     * Returns the private key of the pair under alias; when there is none, a new 2048-bit pair is
     * made if create is set, else null is returned.
     */
    public static synchronized PrivateKey loadPrivateKey(String alias, boolean create) {
        try {
            SharedPreferences keys = keysFile();
            String encryptedPrivateKey = keys.getString(alias + ".private", null);
            // With no stored pair, create makes and saves a new one; otherwise the result is null.
            if (encryptedPrivateKey == null) {
                return create ? createKeyPair(alias).getPrivate() : null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit tag, the key store's GCM default used when encrypting. The IV must be the
            // one stored with this pair.
            cipher.init(Cipher.DECRYPT_MODE, loadSecretKey(),
                    new GCMParameterSpec(128, Base64.decode(keys.getString(alias + ".iv", ""), Base64.NO_WRAP)));
            // GCM checks the tag here. A changed ciphertext, IV or secret key throws, which is
            // logged and gives null.
            byte[] encoded = cipher.doFinal(Base64.decode(encryptedPrivateKey, Base64.NO_WRAP));
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (Exception e) {
            logger.error("message=\"Cannot load the private key " + alias + "\"", e);
            return null;
        }
    }

    /**
     * Returns the modulus of the pair under alias in decimal; when there is none, a new pair is
     * made if create is set, else null is returned.
     */
    public static synchronized String getKeyModulus(String alias, boolean create) throws GeneralSecurityException {
        String publicKey = keysFile().getString(alias + ".public", null);
        RSAPublicKey rsaPublicKey;
        // The public key is stored unencrypted, so reading the modulus needs no secret key.
        if (publicKey != null) {
            rsaPublicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
        } else if (create) {
            rsaPublicKey = (RSAPublicKey) createKeyPair(alias).getPublic();
        } else {
            return null;
        }
        // Decimal digits, about 617 of them for a 2048-bit modulus.
        return rsaPublicKey.getModulus().toString();
    }

    public static synchronized void removeKey(String alias) {
        // Only this alias's file entries go; the AES key under keyAlias stays in the key store.
        keysFile().edit().remove(alias + ".public").remove(alias + ".private").remove(alias + ".iv").commit();
    }

    /**
     * Not synchronized itself. Callers hold the class lock, and saveKeyPair's lock is reentrant.
     */
    private static KeyPair createKeyPair(String alias) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        saveKeyPair(alias, keyPair);
        return keyPair;
    }
}
