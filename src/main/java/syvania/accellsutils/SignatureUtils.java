/*
 * Provides a SHA-256 digest helper and RSA signing through the JCA Signature API; the signature is
 * logged in hex at debug level and returned as a Base64 string.
 */
package syvania.accellsutils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

import org.apache.commons.codec.binary.Base64;

public class SignatureUtils
{
    private static final ClassLogger log = ClassLogger.forClass(SignatureUtils.class);

    /**
     * Each constant carries the standard JCA algorithm name that sign passes to
     * Signature.getInstance.
     */
    public enum SignatureAlgorithm
    {
        SIGNATURE_ALGORITHM_SHA256("SHA256withRSA"),
        SIGNATURE_ALGORITHM_SHA1("SHA1withRSA");

        private String algorithm;

        SignatureAlgorithm(String algorithm)
        {
            this.algorithm = algorithm;
        }

        public String getAlgorithm()
        {
            return algorithm;
        }
    }

    public static byte[] sha256(byte[] message) throws NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(message, 0, message.length);
        return md.digest();
    }

    /**
     * The key must suit the RSA algorithm chosen. initSign must come before update and sign, and
     * each call creates its own Signature instance.
     */
    public static String sign(SignatureAlgorithm signatureAlgorithm, byte[] dataToSign, PrivateKey privateKey)
            throws NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidKeyException, UnsupportedEncodingException
    {
        Signature signature = Signature.getInstance(signatureAlgorithm.getAlgorithm());

        signature.initSign(privateKey);
        signature.update(dataToSign);

        byte[] signatureBytes = signature.sign();

        StringBuilder sbSign = new StringBuilder();
        for (byte b : signatureBytes)
        {
            sbSign.append(String.format("%02x ", b));
        }
        log.debug("signature (hex): %s", sbSign.toString());

        // commons-codec's encodeBase64 produces unchunked standard Base64, whose ASCII bytes
        // decode the same way as UTF-8.
        byte[] encodedBytes = Base64.encodeBase64(signatureBytes);
        return new String(encodedBytes, "UTF-8");
    }
}
