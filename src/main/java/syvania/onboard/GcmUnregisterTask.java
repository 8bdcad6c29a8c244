/*
 * Deletes the Firebase instance ID on whatever thread runs this Runnable; any throwable is logged
 * and swallowed, so the caller never sees a failure.
 */
package syvania.onboard;

import com.google.firebase.iid.FirebaseInstanceId;

final class GcmUnregisterTask implements Runnable {

	@Override
	public void run() {
		try{
			OnboardingService.logger.info("flow=\"UNREGISTER_FOR_GCM Start\"");

			FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
			firebaseInstanceId.deleteInstanceId();

			OnboardingService.logger.info("flow=\"UNREGISTER_FOR_GCM\", result=\"success\"");

		}catch (Throwable e) {
			OnboardingService.logger.error("flow=\"UNREGISTER_FOR_GCM\", result=\"fail\"", e);
		}
	}
}
