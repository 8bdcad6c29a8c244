/*
 * Last-resort failure handler for a SafetyNet attestation. It logs the error, using the readable
 * status code for an ApiException, then reports the elapsed time and the Base64 nonce to the
 * requester's callback.
 */
package syvania.safetynet;

import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;

class AttestationFailureListener implements OnFailureListener {
	final SafetyNetRequester requester;

	AttestationFailureListener(SafetyNetRequester requester) {
		this.requester = requester;
	}

	@Override
	public void onFailure(Exception e) {
		if (e instanceof ApiException) {
			ApiException apiException = (ApiException) e;
			SafetyNetRequester.logger.error("SafetyNet apiException : " + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()));
		} else {
			SafetyNetRequester.logger.error("SafetyNet check failed", e);
		}
		// Elapsed ms since requestAttestation set startTime; e.g. started at 1000 and failed at
		// 4500 gives 3500, which covers any retry as well.
		long timer = System.currentTimeMillis() - requester.startTime;
		// NO_WRAP keeps the encoded nonce on one line with no trailing newline.
		requester.callback.error(timer, Base64.encodeToString(requester.nonce, Base64.NO_WRAP), System.currentTimeMillis(), "SafetyNetApi Attestation failed");
	}
}
