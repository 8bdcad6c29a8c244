/*
 * Produces and reads compact RS256 signed tokens. Signing sets a JSON text as the payload and
 * signs it with an RSA private key. Reading can verify the signature with a public key limited to
 * RS256. It then decodes the payload segment itself and wraps it as {"body": <payload>}.
 * Verification and decoding are independent, so the returned JSON comes from extractPayload and
 * not from the verifier's result.
 */
package syvania.internal;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.text.ParseException;

import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.lang.JoseException;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.beans.CommonRequest;

public class JwtUtils {

    private static final Logger logger = LoggerFactory.getLogger(JwtUtils.class);

    /**
     * The payload is signed exactly as given; the result is header.payload.signature, each segment
     * base64url-encoded.
     */
    public static String sign(String body, PrivateKey privateKey) throws JoseException {
        JsonWebSignature id2jws = new JsonWebSignature();
        id2jws.setPayload(body);
        id2jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        id2jws.setKey(privateKey);
        return id2jws.getCompactSerialization();
    }

    public static String verifyAndParse(String jwtMessage, PublicKey fetchedPublicKey) throws UnsupportedEncodingException, ParseException, InvalidJwtException {
        // A null key skips verification; it is passed only for messages that need none, and
        // callers that need it refuse a missing key before calling.
        if (fetchedPublicKey != null) {
            // Only RS256 is accepted, so a token whose header names another algorithm fails here
            // even when the key matches.
            JwtConsumer jwtConsumer = new JwtConsumerBuilder()
                    .setVerificationKey(fetchedPublicKey)
                    .setJwsAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST, AlgorithmIdentifiers.RSA_USING_SHA256))
                    .build();
            try {
                // The returned claims are discarded. The call matters only because it throws
                // InvalidJwtException when the check fails, and that exception is logged and
                // rethrown.
                jwtConsumer.processToClaims(jwtMessage);
                logger.info("verifyAndParseJwtMessage verification succeeded");
            } catch (InvalidJwtException e) {
                logger.error("Signature verification failed. jwtMessage=" + jwtMessage);
                throw e;
            }
        }

        byte[] decodedPayLoad = Base64.decode(extractPayload(jwtMessage), Base64.URL_SAFE);
        String payload = new String(decodedPayLoad, "UTF-8");

        // If the payload is not a JSON object, the error is logged and "{}" is returned.
        // Otherwise, e.g. payload {"a":1}, the result is {"body":{"a":1}}.
        JSONObject requestBodyJo = new JSONObject();
        try {
            requestBodyJo.put("body", new JSONObject(payload));
        } catch (JSONException e) {
            logger.error("message=\"Exception in normalizeMessageToOldView\"", e);
        }

        return requestBodyJo.toString();
    }

    public static String signRequestBody(CommonRequest commonRequest, PrivateKey privateKey) throws JoseException {
        String body = null;
        try {
            // Parsing and then reserializing rewrites the body as compact JSON before it becomes
            // the signed payload.
            JSONObject requestBodyJo = new JSONObject(commonRequest.getBody());
            body = requestBodyJo.toString();
        } catch (JSONException e) {
            logger.error("message=\"Exception addSignatureToBody\"", e);
        }

        JsonWebSignature id2jws = new JsonWebSignature();
        id2jws.setPayload(body);
        id2jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        id2jws.setKey(privateKey);
        return id2jws.getCompactSerialization();
    }

    public static String extractPayload(String signedJwtMessage) {
        // Takes the text between the first and the last dot, e.g. "h.p.s" gives "p". With fewer
        // than two dots the bounds cross, e.g. "a.b" gives substring(2, 1), and substring throws
        // StringIndexOutOfBoundsException.
        return signedJwtMessage.substring(signedJwtMessage.indexOf(".") + 1, signedJwtMessage.lastIndexOf("."));
    }
}
