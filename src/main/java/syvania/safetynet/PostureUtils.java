/*
 * Builds the encrypted posture reports sent to the server and applies the server's verdict to
 * local storage. Both create methods assemble JSON with a type, data and metadata: a rounded
 * SafetyNet wait in seconds, minutes since detection, the current clock and a cached flag. They
 * then encrypt it with the RSA public key kept in local storage, returning null when the key is
 * missing or any step throws. Helpers also supply a 32-byte random nonce and SHA-256 hashes of the
 * app's signing certificates.
 */
package syvania.safetynet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.SdkSession;
import syvania.accellsutils.CryptoUtils;
import syvania.beans.PostureAnalysis;

public class PostureUtils {

	private static final Logger logger = LoggerFactory.getLogger(PostureUtils.class);

	/**
	 * Saves the server's expiration time and marks the device rooted when analysis is false. On
	 * denial it logs a label for the numeric reason; codes outside 0 to 4 are logged as the raw
	 * string.
	 */
	public static void applyPostureAnalysis(Context context, PostureAnalysis postureAnalysis) {
		logger.info("Parsing posture analysis retrieved from the server");
		SdkSession.getInstance().getLocalStorage().setSafetyNetExpirationTime(context, postureAnalysis.getExpirationTime());
		SdkSession.getInstance().getLocalStorage().setRooted(context, !postureAnalysis.isAnalysis());
		if (!postureAnalysis.isAnalysis()) {
			StringBuilder logLine = new StringBuilder();
			logLine.append("root detection denied because ");
			String reason = postureAnalysis.getReason();
			// The reason must parse as an integer; a non-numeric string makes Integer.valueOf
			// throw NumberFormatException out of this method.
			switch (Integer.valueOf(reason)) {
				case 0:
					reason = "Rooted";
					break;
				case 1:
					reason = "Basic Integrity";
					break;
				case 2:
					reason = "CTS";
					break;
				case 3:
					reason = "Posture Unavailable";
					break;
				case 4:
					reason = "SafetyNet Unavailable";
					break;
			}
			logLine.append(reason);
			logLine.append(", with advice ").append(postureAnalysis.getAdvice());
			logger.info(logLine.toString());
		}
	}

	/**
	 * Reads a Base64, X.509-encoded RSA public key from local storage. It returns null when none
	 * is stored, and a malformed key throws to the caller's catch.
	 */
	private static PublicKey loadPublicKey() throws Exception {
		String base64Key = SdkSession.getInstance().getLocalStorage().getPublicKey(SdkSession.getInstance().getApplication());
		if (base64Key == null) {
			logger.error("cannot create posture. no public key available");
			return null;
		}
		byte[] keyBytes = Base64.decode(base64Key.getBytes(), Base64.DEFAULT);
		X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
		return KeyFactory.getInstance("RSA").generatePublic(spec);
	}

	public static String createSafetyNetPosture(String jwsResult, long timer, long detectionTime, boolean isActive) {
		String policyComputed = null;
		PublicKey publicKey;
		try {
			JSONObject json = new JSONObject();
			json.put("type", "safetynet");
			JSONObject metadata = new JSONObject();
			// Rounds milliseconds to tenths of a second by integer division: 2349 ms gives
			// 2399/100 = 23, so 2.3, while 2350 gives 24, so 2.4.
			float safetynetTimer = (timer + 50) / 100 / (float) 10.0;
			// The wait time is reported only for a fresh attestation, not for a cached one.
			if (!isActive)
				metadata.put("safetynetTimer", String.format(Locale.US, "%.1f", safetynetTimer));
			// Minutes since detection, rounded to nearest by adding half a minute: 89,999 ms ago
			// gives 119,999/60,000 = 1, while 90,000 ms gives 2.
			metadata.put("detectionDelta", (System.currentTimeMillis() - detectionTime + 30 * 1000) / (60 * 1000));
			metadata.put("clock", System.currentTimeMillis());
			metadata.put("isCached", isActive);
			json.put("metadata", metadata);
			// Logged before data is added, so the JWS result itself is kept out of the log.
			logger.info("posture json:" + json.toString());
			json.put("data", jwsResult);

			publicKey = loadPublicKey();
			if(publicKey == null){
				return null;
			}
			// The whole JSON, metadata included, is encrypted; an exception here is logged and
			// leaves the result null.
			policyComputed = CryptoUtils.encrypt(publicKey, json.toString());
		} catch (final Exception e) {
			logger.error("jwe Encrypt error for type safetynet", e);
		}
		return policyComputed;
	}

	/**
	 * Same envelope for outcomes without a usable attestation, such as a timeout, an error or no
	 * Google Play services. data is a JSON string holding the reason type, reason, nonce and
	 * timestamp.
	 */
	public static String createAndroidPosture(String reasonType, String reason, String nonce, long timer, long detectionTime, boolean isActive) {
		String policyComputed = null;
		PublicKey publicKey;
		try {
			JSONObject json = new JSONObject();
			json.put("type", "android");

			JSONObject data = new JSONObject();
			data.put("reason_type", reasonType);
			data.put("reason", reason);
			data.put("nonce", nonce);
			data.put("timestamp", System.currentTimeMillis());
			// Stored as serialized text, so the server sees nested JSON inside a string field.
			json.put("data", data.toString());

			JSONObject metadata = new JSONObject();
			// A timer of 0 means there is no wait to report, as in the no-Google-Play case, so
			// safetynetTimer is left out.
			if (timer != 0) {
				float safetynetTimer = (timer + 50) / 100 / (float) 10.0;
				metadata.put("safetynetTimer", String.format(Locale.US, "%.1f", safetynetTimer));
			}
			metadata.put("detectionDelta", (System.currentTimeMillis() - detectionTime + 30 * 1000) / (60 * 1000));
			metadata.put("clock", System.currentTimeMillis());
			metadata.put("isCached", isActive);
			json.put("metadata", metadata);

			publicKey = loadPublicKey();
			if(publicKey == null){
				return null;
			}

			// Unlike the SafetyNet variant, this logs the full JSON including data, and only after
			// the key has loaded.
			logger.info("posture json:" + json.toString());
			policyComputed = CryptoUtils.encrypt(publicKey, json.toString());
		} catch (final Exception e) {
			logger.error("jwe Encrypt error for type android", e);
		}
		return policyComputed;
	}

	/**
	 * Hashes each signing certificate's DER encoding with SHA-256 and encodes it as unwrapped
	 * Base64. A lookup or parse failure is logged, and whatever hashes were collected so far are
	 * returned.
	 */
	public static List<String> getSigningCertificateHashes(Context context) {
		List<String> appSignatureHashes = new ArrayList<String>();
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : packageInfo.signatures) {
				byte[] signatureBytes = signature.toByteArray();
				ByteArrayInputStream inputStream = new ByteArrayInputStream(signatureBytes);
				CertificateFactory cf = CertificateFactory.getInstance("X509");
				X509Certificate cert = (X509Certificate) cf.generateCertificate(inputStream);
				// getEncoded returns the whole certificate encoding, not only its public key.
				byte[] publicKeyBytes = cert.getEncoded();

				String hash = Base64.encodeToString(DigestUtils.sha256(publicKeyBytes), Base64.NO_WRAP);
				appSignatureHashes.add(hash);
			}
		} catch (PackageManager.NameNotFoundException e) {
			logger.error("cannot get package", e);
		} catch (CertificateException e) {
			logger.error("cannot get the certificate from the package", e);
		}
		return appSignatureHashes;
	}

	public static byte[] generateNonce() {
		byte[] nonceBytes;
		SecureRandom secureRandom = new SecureRandom();
		// A fresh 32-byte value on each call; callers Base64-encode it for storage and reporting.
		nonceBytes = new byte[32];
		secureRandom.nextBytes(nonceBytes);
		return nonceBytes;
	}

}
