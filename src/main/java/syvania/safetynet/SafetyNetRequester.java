/*
 * Sends a SafetyNet attest call with the nonce and API key. A success listener and a first-failure
 * listener are attached, and the first-failure listener retries once before the final failure
 * listener reports. The package-visible fields hold the state those listeners read, so they must
 * be set before the task can complete.
 */
package syvania.safetynet;

import android.content.Context;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafetyNetRequester {

	/**
	 * Set after the listeners are attached, and read by them to compute elapsed time.
	 */
	long startTime;
	String apiKey;
	byte[] nonce;
	private Context context;
	SafetyNetCallback callback;

	static final Logger logger = LoggerFactory.getLogger(SafetyNetRequester.class);

	public SafetyNetRequester(byte[] nonce) {
		this.nonce = nonce;
	}

	public void requestAttestation(Context context, String apiKey, SafetyNetCallback callback) {
		this.context = context;
		this.callback = callback;
		this.apiKey = apiKey;

		try {
			logger.info("[ROOT DETECTION] Requesting to perform SafetyNet check ");
			SafetyNetClient client = SafetyNet.getClient(this.context);
			Task<SafetyNetApi.AttestationResponse> task = client.attest(nonce, this.apiKey);
			OnSuccessListener successListener = new AttestationSuccessListener(this);
			OnFailureListener failureListener = new AttestationFailureListener(this);
			OnFailureListener firstAttemptFailureListener = new FirstAttemptFailureListener(this, client, successListener, failureListener);
			task.addOnSuccessListener(successListener).addOnFailureListener(firstAttemptFailureListener);
			startTime = System.currentTimeMillis();
		} catch (Throwable t) {
			logger.error("Perform SafetyNet check failed", t);
		}
	}
}
