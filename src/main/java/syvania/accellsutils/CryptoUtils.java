package syvania.accellsutils;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jose4j.jwe.ContentEncryptionAlgorithmIdentifiers;
import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jwe.KeyManagementAlgorithmIdentifiers;
import org.jose4j.lang.JoseException;

/**
 * Cryptography of the SDK: random values, the OTP counter, HMAC for HOTP, and encryption for the
 * server. Text for the server is encrypted as a compact JWE: a random AES-256-GCM key encrypts the
 * text and the server's RSA public key (RSA-OAEP-256) wraps that key.
 */
public class CryptoUtils
{
    private static final SecureRandom secureRandom = new SecureRandom();

    /**
     * A random non-negative number.
     */
    public static long generateRandom()
    {
        return secureRandom.nextLong() & Long.MAX_VALUE;
    }

    /**
     * The first value of a new HOTP counter: random, below 10^9 so that it formats in ten digits
     * with room to count up.
     */
    public static long generateCounter()
    {
        return secureRandom.nextInt(1000000000);
    }

    /**
     * The counter as ten digits, zero-padded, so that the server can split it from the
     * registration id that follows it.
     */
    public static String formatCounter(long counter)
    {
        return String.format(Locale.US, "%010d", counter);
    }

    public static byte[] hmacSha1(byte[] key, byte[] text) throws GeneralSecurityException
    {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(text);
    }

    /**
     * Encrypts text for the holder of the private key that belongs to publicKey.
     */
    public static String encrypt(PublicKey publicKey, String text) throws JoseException
    {
        JsonWebEncryption jwe = new JsonWebEncryption();
        jwe.setAlgorithmHeaderValue(KeyManagementAlgorithmIdentifiers.RSA_OAEP_256);
        jwe.setEncryptionMethodHeaderParameter(ContentEncryptionAlgorithmIdentifiers.AES_256_GCM);
        jwe.setKey(publicKey);
        jwe.setPlaintext(text);
        return jwe.getCompactSerialization();
    }

    /**
     * Encrypts the OTP counter and registration id with the server's public key (X.509 encoded).
     */
    public static String encryptAes(byte[] publicKey, String text) throws GeneralSecurityException, JoseException
    {
        return encrypt(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)), text);
    }

    /**
     * Encrypts a push registration id with the server's public key (X.509 encoded).
     */
    public static String encryptRegistrationId(byte[] publicKey, String registrationId) throws GeneralSecurityException, JoseException
    {
        return encryptAes(publicKey, registrationId);
    }
}
