/*
 * A repair_test_otp request whose only own field is the session ID, sent as session_id.
 */
package syvania.beans;

import com.google.gson.annotations.SerializedName;

public class RepairTestOtpRequest extends BaseRequest {

	@SerializedName("session_id")
	private String sessionId;

	public RepairTestOtpRequest() {
		super("repair_test_otp");
	}

	public String getSessionId() {
		return sessionId;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
