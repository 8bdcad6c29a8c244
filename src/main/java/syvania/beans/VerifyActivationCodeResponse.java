package syvania.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to "verify_activation_code": the onboarding session, the id the server gives the device
 * and the server's public key.
 */
public class VerifyActivationCodeResponse extends BaseResponse {

	@SerializedName("session_id")
	private String sessionId;
	/**
	 * The server's id for the device. It stays null when the response carries no device_id.
	 */
	@SerializedName("device_id")
	private String deviceId;
	@SerializedName("public_key")
	private String publicKey;
	@SerializedName("user_image")
	private String userImage;
	@SerializedName("onboarding_form_type_params")
	private String[] onboardingFormTypeParams;

	public String getSessionId() {
		return sessionId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getUserImage() {
		return userImage;
	}

	/**
	 * Returns the array itself, not a copy. It is null when the key is absent from the JSON.
	 */
	public String[] getOnboardingFormTypeParams() {
		return onboardingFormTypeParams;
	}
}
