package syvania.beans;

import com.google.gson.annotations.SerializedName;

/**
 * "finalize_onboarding" request: the last onboarding step, after which the device is paired.
 */
public class FinalizeOnboardingRequest extends BaseRequest {

	@SerializedName("session_id")
	private String sessionId;
	@SerializedName("finger_print")
	private String deviceFp;
	@SerializedName("id")
	private String deviceId;
	@SerializedName("password")
	private String password;
	@SerializedName("nickname")
	private String nickname;

	public FinalizeOnboardingRequest() {
		super("finalize_onboarding");
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setDeviceFp(String deviceFp) {
		this.deviceFp = deviceFp;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
