package syvania.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to "test_otp".
 */
public class TestOtpResponse extends BaseResponse {

	/**
	 * These are only read here; Gson fills them from the response JSON.
	 */
	@SerializedName("user_image")
	private String userImage;
	@SerializedName("email")
	private String email;

	public String getUserImage() {
		return userImage;
	}

	public String getEmail() {
		return email;
	}
}
