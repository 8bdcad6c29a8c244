/*
 * Holder filled by Gson with token status, hosting-app data, user, posture analysis and an OTP
 * counter. Only the counter has a setter, so it is the one value callers can overwrite after
 * parsing.
 */
package syvania.beans;

import com.google.gson.annotations.SerializedName;

public class ServerInitiatedRequestResponse extends BaseResponse {
	
	@SerializedName("authentication_token_status")
	private String authTokenStatus;

	@SerializedName("hosting_app_data")
	private HostingAppData hostingAppData;

	@SerializedName("otp_counter")
	private String otpCounter;

	@SerializedName("posture_analysis")
	private PostureAnalysis postureAnalysis;

	/**
	 * The user is the nested HostingAppData.User type, parsed from a top-level user key separate
	 * from hosting_app_data.
	 */
	@SerializedName("user")
	private HostingAppData.User user;

	public String getAuthTokenStatus() {
		return authTokenStatus;
	}
	
	public HostingAppData getHostingAppData() {
		return hostingAppData;
	}
	
	public String getOtpCounter() {
		return otpCounter;
	}
	
	public PostureAnalysis getPostureAnalysis() {
		return postureAnalysis;
	}
	
	public HostingAppData.User getUser() {
		return user;
	}
	
	public void setOtpCounter(String otpCounter) {
		this.otpCounter = otpCounter;
	}
}
