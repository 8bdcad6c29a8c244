/*
 * Gson-filled result of validating an authentication token: session ID, status, user, hosting-app
 * data, posture analysis and client context, all read-only.
 */
package syvania.beans;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

public class ValidateAuthCodeResponse extends BaseResponse {

	@SerializedName("authentication_token_session_id")
	private String sessionId;

	@SerializedName("authentication_token_status")
	private String authTokenStatus;
	
	/**
	 * A single user, parsed independently of the users array below.
	 */
	@SerializedName("user")
	private HostingAppData.User user;
	
	@SerializedName("hosting_app_data")
	private HostingAppData hostingAppData;
	
	@SerializedName("posture_analysis")
	private PostureAnalysis postureAnalysis;
	
	@SerializedName("client_context")
	private String clientContext;

	/**
	 * Kept as a raw JsonArray, so callers must parse each element themselves; a missing users key
	 * leaves it null.
	 */
	@SerializedName("users") 
	private JsonArray users;
	
	public String getAuthTokenStatus() {
		return authTokenStatus;
	}

	public String getClientContext() {
		return clientContext;
	}

	public HostingAppData.User getUser() {
		return user;
	}

	
	public HostingAppData getHostingAppData() {
		return hostingAppData;
	}
	
	public PostureAnalysis getPostureAnalysis() {
		return postureAnalysis;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	
	public JsonArray getUsers() {
		return users;
	}
}
