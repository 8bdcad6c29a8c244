/*
 * Fetches a push token off the main thread and hands the outcome back to the onboarding service.
 * doInBackground reads the sender id from local storage and asks Firebase Instance ID for a token,
 * turning any throwable into a null result. onPostExecute then runs on the main thread, stores the
 * token or null, reports to the session event listener and calls startProvisioning on the service
 * in both branches, so provisioning goes on even without a push token.
 */
package syvania.onboard;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

import syvania.SdkSession;
import syvania.internal.RegistrationStore;

class GcmRegistrationTask extends AsyncTask<Void, Void, String> {
	final OnboardingService service;

	GcmRegistrationTask(OnboardingService service) {
		this.service = service;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays null when any step below throws, and onPostExecute treats that the same as an
		// empty token.
		String registrationId = null;
		try {
			OnboardingService.logger.info("flow=\"REGISTER_FOR_GCM\", message=\"start\"");
			String senderId = SdkSession.getInstance().getLocalStorage().getPushSenderId(service);
			FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
			registrationId = firebaseInstanceId.getToken(senderId, "FCM");
			OnboardingService.logger.info("flow=\"REGISTER_FOR_GCM\", message=\"GoogleCloudMessaging instance created. registrationId=" + registrationId + "\"");
		} catch (Throwable e) {
			OnboardingService.logger.error("flow=\"REGISTER_FOR_GCM\",  result=\"fail\"", e);
		}
		return registrationId;
	}

	@Override
	protected void onPostExecute(String registrationId) {
		// A whitespace-only token such as "  " also counts as a failure, since trim leaves length
		// zero.
		if (registrationId == null || registrationId.trim().length() == 0) {
			OnboardingService.logger.info("flow=\"REGISTER_FOR_GCM\", message=\"RegistrationId NOT received, removing handler callback to handle PID-1412\"");
			SdkSession.getInstance().getEventListener().onGeneralMessage("PUSH RegistrationId FAILED");
			// Clears any queued messages with this code from the service's handler before
			// provisioning goes on without a token.
			service.handler.removeMessages(7);
			RegistrationStore.storeRegistrationId(service, null);
			service.startProvisioning(null);
		}
		else {
			OnboardingService.logger.info("flow=\"REGISTER_FOR_GCM\", message=\"PUSH RegistrationId received\"");
			RegistrationStore.storeRegistrationId(service, registrationId);

			SdkSession.getInstance().getEventListener().onGeneralMessage("PUSH RegistrationId received");
			OnboardingService.logger.info("flow=\"REGISTER_FOR_GCM\", message=\"RegistrationServiceUtil.setRegistrationId completed\"");
			service.startProvisioning(registrationId);
		}
	}
}
