package syvania.beans;

import com.google.gson.annotations.SerializedName;

/**
 * "verify_activation_code" request: the first onboarding step, which exchanges the activation code
 * for a session.
 */
public class VerifyActivationCodeRequest extends BaseRequest {

	@SerializedName("activation_code")
	private String activationCode;
	/**
	 * Primitive booleans are always written, as false when unset. The String fields are omitted
	 * while null.
	 */
	@SerializedName("is_primary")
	private boolean isPrimary;
	@SerializedName("is_trusted")
	private boolean isTrusted;
	@SerializedName("random")
	private String random;
	/**
	 * The "finger_print" and "id" keys match SecurityHeader and TestOtpRequest.
	 */
	@SerializedName("finger_print")
	private String deviceFp;
	@SerializedName("id")
	private String deviceId;
	@SerializedName("device_type")
	private String deviceType;

	public VerifyActivationCodeRequest() {
		super("verify_activation_code");
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	public void setIsPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	public void setTrusted(boolean isTrusted) {
		this.isTrusted = isTrusted;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public void setDeviceFp(String deviceFp) {
		this.deviceFp = deviceFp;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
