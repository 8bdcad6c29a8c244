/*
 * Launches OnboardingService with the device type and activation code as intent extras, unless
 * starting is suppressed.
 */
package syvania.onboard;

import android.content.Context;
import android.content.Intent;

import syvania.SdkSession;
import syvania.ServerPayload;

public class OnboardingStarter{

	/**
	 * Checked before every start; while true, nothing is launched.
	 */
	private boolean suppressed = false;
	private final Context context;

	public OnboardingStarter(Context context) {
		this.context = context;
	}

	public void startOnboardingService(ServerPayload payload, String deviceType) {
		// The code put in the intent comes from the session's stored payload, while the payload
		// argument only gates the start through its own non-null activation code.
		String activationCode = SdkSession.getInstance().getServerPayload().getActivationCode();

		if (!suppressed){
			Intent intent = new Intent(context, OnboardingService.class);
			intent.putExtra("device_type", deviceType);
			intent.putExtra("activation_code", activationCode);
			if (payload.getActivationCode()!= null){
				context.startService(intent);
			}
		}
	}
}
