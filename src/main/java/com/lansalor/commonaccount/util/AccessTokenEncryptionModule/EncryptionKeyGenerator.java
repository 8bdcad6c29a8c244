/*
 * Supplies the key, wrapped in a SecurityKey, that the encryption helpers use, keeping it under
 * one fixed alias so the same key comes back on every call. There are three sources: an AES-GCM
 * key held in the Android keystore, an RSA pair held there with a self-signed one-year
 * certificate, and an AES key saved in a password-protected keystore file in app-private storage.
 * Each path creates its entry only when the alias is absent and otherwise reads the stored entry
 * back. Failures are printed and turn into a null result, so every caller must handle null.
 */
package com.lansalor.commonaccount.util.AccessTokenEncryptionModule;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

public class EncryptionKeyGenerator {

    /**
     * Used both to load and store the keystore file and as the protection parameter for the entry
     * inside it, so the two must stay equal.
     */
    private static final String KEY_STORE_PASS = "KEY_STORE_PASS";
    /**
     * File in the app's private files directory, read by loadKeyStore and rewritten in full by
     * saveMyKeystore.
     */
    private static final String KEY_STORE_FILE_NAME = "com.lansalor.keystore";
    /**
     * Shared by all three paths and by EncryptionUtils.clear, so only one kind of key can live
     * under it in a given keystore; an entry of the other kind makes the cast in the lookup step
     * throw, and the method returns null.
     */
    static final String KEY_ALIAS = "com.lansalor.alias";
    static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    static SecurityKey generateSecretKey(KeyStore mKeyStore) {
        // Generate the keys if necessary
        try {
            // An existing key is reused rather than replaced, which keeps data encrypted earlier
            // decryptable.
            if (!mKeyStore.containsAlias(KEY_ALIAS)) {

                KeyGenerator keyGenerator = KeyGenerator
                        .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

                // Turning off randomized encryption lets callers pass their own GCM nonce at
                // encrypt time, which SecurityKey.getCipher does; the Android keystore rejects a
                // caller-supplied IV for encryption when randomization is required.
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .build());

                 // The new key is returned at once, skipping the lookup below.
                 SecretKey mKey = keyGenerator.generateKey();
                 return new SecurityKey(mKey);
            }
        } catch (KeyStoreException | NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the alias already existed or creation threw; if no entry exists, getEntry
        // gives null, the dereference throws, and the catch below leads to the null return.
        try {
            // Android keystore entries take no protection parameter, hence null.
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) mKeyStore.getEntry(KEY_ALIAS, null);
            SecretKey mKey = secretKeyEntry.getSecretKey();
            return new SecurityKey(mKey);
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static SecurityKey generateKeyPairPreM(Context context, KeyStore mKeyStore) {
        try {
            if (!mKeyStore.containsAlias(KEY_ALIAS)) {

                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // Validity runs from now for one year; a key created today has a certificate that
                // ends on the same day next year.
                end.add(Calendar.YEAR, 1);

                KeyPairGeneratorSpec spec =
                        new KeyPairGeneratorSpec.Builder(context)
                                .setAlias(KEY_ALIAS)
                                .setSubject(new X500Principal("CN=" + KEY_ALIAS))
                                .setSerialNumber(BigInteger.TEN)
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime())
                                .build();

                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                kpGenerator.initialize(spec);
                // The returned pair is not kept; generation stores it under the alias, and the
                // lookup below reads it back.
                kpGenerator.generateKeyPair();
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) mKeyStore.getEntry(KEY_ALIAS, null);
            // A PrivateKeyEntry holds the private key and a certificate chain, so the public half
            // is taken from the certificate.
            KeyPair mKeyPair = new KeyPair(privateKeyEntry.getCertificate().getPublicKey(), privateKeyEntry.getPrivateKey());
            return new SecurityKey(mKeyPair);
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * File-backed path that needs no Android keystore provider: it loads the keystore file, writes
     * a new AES key when loading fails or the alias is missing, then reads the entry with the
     * password.
     */
    static SecurityKey generateSecretKeyPre18(Context context) {

        KeyStore mKeyStore;
        char[] password;
        try {
            mKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            password = KEY_STORE_PASS.toCharArray();

            boolean keyStoreLoaded = loadKeyStore(context, mKeyStore, password);
            KeyStore.PasswordProtection keyProtection = new KeyStore.PasswordProtection(password);

            // On a first run there is no file, loadKeyStore returns false, and a fresh key is
            // saved. A file that exists but cannot be loaded is also overwritten with a new key,
            // so anything encrypted with the old key stays undecryptable.
            if (!(keyStoreLoaded && mKeyStore.containsAlias(KEY_ALIAS))) {
                // Create the Key Store
                saveMyKeystore(context, mKeyStore, password, keyProtection);
            }

            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) mKeyStore.getEntry(KEY_ALIAS, keyProtection);
            SecretKey mKey = secretKeyEntry.getSecretKey();

            return new SecurityKey(mKey);

        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when the file opened and loaded; a missing file, wrong password or corrupt
     * content all give false instead of throwing.
     */
    private static boolean loadKeyStore(Context context, KeyStore mKeyStore, char[] password) {
        try (FileInputStream keyStoreInputStream = context.openFileInput(KEY_STORE_FILE_NAME)) {
            mKeyStore.load(keyStoreInputStream, password);
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException | NoSuchAlgorithmException | CertificateException e) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

       return true;
    }

    private static void saveMyKeystore(Context context, KeyStore mKeyStore, char[] password,
                                       KeyStore.ProtectionParameter keyProtection) throws NoSuchAlgorithmException,
            KeyStoreException, IOException, CertificateException {

        SecretKey key = KeyGenerator.getInstance("AES").generateKey();
        KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(key);

        FileOutputStream fos = null;
        // Loading with null resets the in-memory keystore to empty, so the written file holds only
        // this one entry.
        mKeyStore.load(null);
        mKeyStore.setEntry(KEY_ALIAS, secretKeyEntry, keyProtection);
        try {
            fos = context.openFileOutput(KEY_STORE_FILE_NAME, Context.MODE_PRIVATE);
            // The stream is closed in the finally block even when store throws; the exception
            // still reaches generateSecretKeyPre18's catch.
            mKeyStore.store(fos, password);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }
}
