package syvania.beans;

import com.google.gson.annotations.SerializedName;

/**
 * "test_otp" request: proves that the device derives the same one-time passcodes as the server.
 */
public class TestOtpRequest extends BaseRequest {

	@SerializedName("session_id")
	private String sessionId;
	/**
	 * The "finger_print" and "id" keys match SecurityHeader's, so both requests name the device
	 * the same way.
	 */
	@SerializedName("finger_print")
	private String deviceFp;
	@SerializedName("id")
	private String deviceId;
	@SerializedName("otp")
	private String otp;

	public TestOtpRequest() {
		super("test_otp");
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

	public void setOtp(String otp) {
		this.otp = otp;
	}
}
