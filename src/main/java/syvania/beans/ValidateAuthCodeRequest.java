/*
 * A validate_authentication_token request built on BaseRootDetectionRequest; the token can only be
 * set and is sent as authentication_token.
 */
package syvania.beans;

import com.google.gson.annotations.SerializedName;

public class ValidateAuthCodeRequest extends BaseRootDetectionRequest {

	@SerializedName("authentication_token")
	private String authToken;

	public ValidateAuthCodeRequest() {
		super("validate_authentication_token");
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
