/*
 * Runs a root-detection job and returns an encrypted posture plus nonce to the ResultReceiver
 * passed through enqueueWork. Without Google Play services it replies at once with an android
 * posture. While the stored expiration time is in the future it replies from the cached
 * attestation. Otherwise it starts a SafetyNet request and blocks the job thread on
 * completionSignal until success, error or the timeout releases it, and releaseCompletionSignal
 * lets only the first of those three send a reply.
 */
package syvania.safetynet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Base64;

import androidx.core.app.JobIntentService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.SdkSession;

public class RootDetectionService extends JobIntentService implements SafetyNetCallback {

	public static final String ROOT_DETECTION_REQUESTER = "syvania.safetynet.snrequester";
	private static final Logger logger = LoggerFactory.getLogger(RootDetectionService.class);
	/**
	 * One-count latch; a count of 0 means the current request has already replied. onHandleWork
	 * recreates it for each new request.
	 */
	private CountDownLatch completionSignal = new CountDownLatch(1);
	private ResultReceiver resultReceiver;
	private byte[] nonceBytes;

	public static final String SAFETY_NET_TIMEOUT_REASON_TYPE = "SafetyNet Timeout";
	public static final String SAFETY_NET_ERROR_REASON_TYPE = "SafetyNet Error";
	public static final String NO_GOOGLE_PLAY_REASON_TYPE = "No Google Play";
	private static final int MSG_TIMEOUT = 1;
	/**
	 * 10,000 ms, which is also reported as the timer value in timeout postures.
	 */
	public static final long SAFETY_NET_TIMEOUT = 10 * 1000;

	private Handler handler;

	/**
	 * JobIntentService requires the same job id for all work enqueued to this class.
	 */
	static final int JOB_ID = 1003;

	/**
	 * ResultReceiver is Parcelable, so it travels as an intent extra and is read back in
	 * onHandleWork.
	 */
	public static void enqueueWork(Context context, ResultReceiver intent) {
		Intent requestIntent = new Intent(context, RootDetectionService.class);
		requestIntent.putExtra(ROOT_DETECTION_REQUESTER, intent);
		enqueueWork(context, RootDetectionService.class, JOB_ID, requestIntent);
	}

	public RootDetectionService() {
		// Handler() binds to the constructing thread's looper, which is the main thread for a
		// service, so timeouts fire there while the job thread waits.
		this.handler = new TimeoutHandler(this);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		logger.info("[ROOT DETECTION] Start service");
		resultReceiver = intent.getParcelableExtra(ROOT_DETECTION_REQUESTER);
		// A new nonce for each job; the cached branch replies with the stored nonce instead.
		nonceBytes = PostureUtils.generateNonce();

		//First check that google play services is available (Google play services might not be available on the device)
		int isGooglePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if (isGooglePlayServicesAvailable != ConnectionResult.SUCCESS) {
			logger.info("[ROOT DETECTION] No Google Play Services Available");
			// Timer 0 leaves out safetynetTimer, and the reason is empty.
			String posture = PostureUtils.createAndroidPosture(NO_GOOGLE_PLAY_REASON_TYPE, "", convertNonceBytesToString(nonceBytes), 0, System.currentTimeMillis(), false);
			sendResponseIntent(posture, convertNonceBytesToString(nonceBytes));
			return;
		}

		logger.info("[ROOT DETECTION] Google play services is available on the device");

		long expirationTime = SdkSession.getInstance().getLocalStorage().getSafetyNetExpirationTime(this);
		// The expiration is pushed one minute ahead while a request is pending, so a second job
		// inside that minute also takes this cached branch.
		if (expirationTime > System.currentTimeMillis()) {
			logger.info("[ROOT DETECTION] cached attestation result is still valid");
			String posture = getCachedSafetyNetAttestationResultPosture();
			sendResponseIntent(posture, SdkSession.getInstance().getLocalStorage().getSafetyNetNonce(this));

		} else {
			// A fresh latch, so one already counted down by an earlier request does not make this
			// request's results be ignored.
			completionSignal = new CountDownLatch(1);
			// Armed before the request so that a call that never answers still ends the wait after
			// SAFETY_NET_TIMEOUT.
			registerForTimeoutEvent();

			// set expiration time to now + 1 minute while the attestation is pending
			SdkSession.getInstance().getLocalStorage().setSafetyNetExpirationTime(getApplicationContext(), System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1));
			SdkSession.getInstance().setMfaPending(true);
			SafetyNetRequester requester = new SafetyNetRequester(nonceBytes);
			String apiKey = SdkSession.getInstance().getLocalStorage().getSafetyNetKey(this);
			requester.requestAttestation(this, apiKey, this);
			try {
				logger.info("[ROOT DETECTION] completion signal triggered");
				// Keeps onHandleWork from returning until success, error or timeout has sent a
				// reply.
				completionSignal.await();
			} catch (InterruptedException e) {
				// An interrupt ends the wait without sending any reply.
				logger.info("[ROOT DETECTION] completion signal released");
			}
		}
	}

	@Override
	public void success(long timer, long timestamp, String attestationResult, String nonceString) {
		// A result arriving after the timeout or an earlier result has replied is dropped.
		if (!releaseCompletionSignal()) {
			return;
		}
		handler.removeMessages(MSG_TIMEOUT);
		logger.info("[ROOT DETECTION] SafetyNet check succeed");

		// Stores the attestation, wait time, sample time and nonce so that later jobs in the
		// cached branch can rebuild a posture from them.
		SdkSession.getInstance().getLocalStorage().setSafetyNetAttestation(getApplicationContext(), attestationResult);
		SdkSession.getInstance().getLocalStorage().setSafetyNetWaitingDeltaTime(getApplicationContext(), timer);
		SdkSession.getInstance().getLocalStorage().rotateSafetyNetSampleTime(getApplicationContext(), timestamp);
		SdkSession.getInstance().getLocalStorage().setSafetyNetNonce(getApplicationContext(), nonceString);
		String posture = PostureUtils.createSafetyNetPosture(attestationResult, timer, timestamp, false);
		sendResponseIntent(posture, nonceString);
	}

	@Override
	public void error(long timer, String nonce, long timestamp, String errorMessage) {
		if (!releaseCompletionSignal()) {
			return;
		}
		handler.removeMessages(MSG_TIMEOUT);
		logger.error(String.format("[ROOT DETECTION] SafetyNet check failed, errorMessage=%s", errorMessage));

		SdkSession.getInstance().getLocalStorage().setSafetyNetNonce(getApplicationContext(), nonce);
		SdkSession.getInstance().getLocalStorage().setSafetyNetWaitingDeltaTime(getApplicationContext(), timer);
		SdkSession.getInstance().getLocalStorage().rotateSafetyNetSampleTime(getApplicationContext(), timestamp);
		String posture = PostureUtils.createAndroidPosture(SAFETY_NET_ERROR_REASON_TYPE, errorMessage, nonce, timer, timestamp, false);
		// Reset to 0 so the next job makes a new request instead of reusing a failed result.
		resetSafetyNetExpirationTime();
		sendResponseIntent(posture, nonce);
	}

	private void handleTimeoutEvent() {
		if (!releaseCompletionSignal()) {
			return;
		}
		logger.info("[ROOT DETECTION] SafetyNet timeout");
		// The full timeout is reported as the timer, e.g. 10000 becomes "10.0".
		String posture = PostureUtils.createAndroidPosture(SAFETY_NET_TIMEOUT_REASON_TYPE, "", convertNonceBytesToString(nonceBytes), SAFETY_NET_TIMEOUT, System.currentTimeMillis(), false);
		// the expiration time was pushed ahead before the request, so reset to 0 to enable a new request
		resetSafetyNetExpirationTime();
		sendResponseIntent(posture, convertNonceBytesToString(nonceBytes));
	}

	private void registerForTimeoutEvent() {
		handler.sendMessageDelayed(Message.obtain(null, MSG_TIMEOUT), SAFETY_NET_TIMEOUT);
	}

	private void resetSafetyNetExpirationTime() {
		SdkSession.getInstance().getLocalStorage().setSafetyNetExpirationTime(getApplicationContext(), 0);
	}

	/**
	 * synchronized so that, of concurrent callers, only one sees a count of 1 and counts down.
	 */
	private synchronized boolean releaseCompletionSignal() {
		if (completionSignal.getCount() == 0) {
			return false;
		}
		completionSignal.countDown();
		return true;
	}

	private void sendResponseIntent(String posture, String nonce) {
		Bundle resultData = new Bundle();
		resultData.putString("snposture", posture);
		resultData.putString("snnonce", nonce);
		// The result code is always 0, and the receiver ignores it.
		resultReceiver.send(0, resultData);
	}

	private String convertNonceBytesToString(byte[] nonceBytes) {
		return Base64.encodeToString(nonceBytes, Base64.NO_WRAP);
	}

	private String getCachedSafetyNetAttestationResultPosture() {
		// When no MFA is pending the posture is marked as cached, which also drops safetynetTimer
		// from its metadata.
		boolean isCanceled = !SdkSession.getInstance().isMfaPending();
		String posture = PostureUtils.createSafetyNetPosture(SdkSession.getInstance().getLocalStorage().getSafetyNetAttestation(this), SdkSession.getInstance().getLocalStorage().getSafetyNetWaitingDeltaTime(this),
				SdkSession.getInstance().getLocalStorage().getSafetyNetSampleTime(this, true), isCanceled);
		return posture;
	}

	private static class TimeoutHandler extends Handler {
		private RootDetectionService service;

		TimeoutHandler(RootDetectionService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only MSG_TIMEOUT is acted on; other message codes are ignored.
			switch (msg.what) {
				case MSG_TIMEOUT:
					service.handleTimeoutEvent();
			}
		}
	}
}
