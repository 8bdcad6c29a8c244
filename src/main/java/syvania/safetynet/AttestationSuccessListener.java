/*
 * Handles a completed attestation call. A non-null JWS result goes to callback.success with the
 * elapsed time, current timestamp and Base64 nonce. A null result goes to callback.error instead,
 * so exactly one of the two is called. FirstAttemptFailureListener reuses this instance for its
 * retry, so both attempts end here on success.
 */
package syvania.safetynet;

import android.util.Base64;

import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnSuccessListener;

class AttestationSuccessListener implements OnSuccessListener {
	final SafetyNetRequester requester;

	AttestationSuccessListener(SafetyNetRequester requester) {
		this.requester = requester;
	}

	@Override
	public void onSuccess(Object response) {
		// Indicates communication with the service was successful.
		SafetyNetApi.AttestationResponse attestationResponse = (SafetyNetApi.AttestationResponse) response;
		// startTime is set once per requestAttestation, so after a retry this timer spans both
		// attempts.
		long timer = System.currentTimeMillis() - requester.startTime;
		SafetyNetRequester.logger.info("[ROOT DETECTION] SafetyNet succeeded in communicating with the service");
		String nonceString = Base64.encodeToString(requester.nonce, Base64.NO_WRAP);
		// A successful call can still carry no JWS payload, and that case is reported as an error.
		if (attestationResponse.getJwsResult() != null) {

			String attestationResult = attestationResponse.getJwsResult();
			long timestamp = System.currentTimeMillis();
			requester.callback.success(timer, timestamp, attestationResult, nonceString);
		} else {
			requester.callback.error(timer, nonceString, System.currentTimeMillis(), "SafetyNetApi.AttestationResult success == false or empty payload");
		}
	}
}
