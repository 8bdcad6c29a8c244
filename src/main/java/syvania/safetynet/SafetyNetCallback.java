/*
 * Receives the single outcome of a SafetyNet request: success with the JWS result or error with a
 * message, each with elapsed time, nonce and timestamp.
 */
package syvania.safetynet;

public interface SafetyNetCallback {

	void success(long timer, long timestamp, String attestationResult, String nonceString);

	void error(long timer, String nonce, long timestamp, String errorMessage);
}
