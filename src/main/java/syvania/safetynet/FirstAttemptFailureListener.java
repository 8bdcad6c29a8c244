package syvania.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * On the first failure, retries once with the same nonce and key; the retry's failure goes to
 * AttestationFailureListener, which ends the flow.
 */
class FirstAttemptFailureListener implements OnFailureListener {
	final SafetyNetRequester requester;
	final SafetyNetClient client;
	final OnSuccessListener successListener;
	final OnFailureListener failureListener;

	FirstAttemptFailureListener(SafetyNetRequester requester, SafetyNetClient client, OnSuccessListener successListener, OnFailureListener failureListener) {
		this.requester = requester;
		this.client = client;
		this.successListener = successListener;
		this.failureListener = failureListener;
	}

	@Override
	public void onFailure(Exception e) {
		// An error occurred while communicating with the service.

		if (e instanceof ApiException) {
			// An error with the Google Play services API contains some
			// additional details.
			ApiException apiException = (ApiException) e;
			SafetyNetRequester.logger.error("First SafetyNet apiException : " + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()));
		} else {
			// A different, unknown type of error occurred.
			SafetyNetRequester.logger.error("Perform SafetyNet check first failed", e);
		}

		// Try again in case of failure (only once)
		client.attest(requester.nonce, requester.apiKey).addOnSuccessListener(successListener).addOnFailureListener(failureListener);
	}
}
