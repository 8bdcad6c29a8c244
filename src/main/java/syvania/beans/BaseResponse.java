package syvania.beans;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base HTTP response: the status every answer of the server carries (0 is success), its error
 * details, and the device posture settings of the account the answer concerns, when the server
 * sends them.
 */
public class BaseResponse implements Response, Serializable
{
	@SerializedName("response_status")
	private int responseStatus;
	@SerializedName("error_id")
	private long errorId;
	@SerializedName("error_description")
	private String errorDescription;
	@SerializedName("device_posture_configuration")
	private DevicePostureConfiguration devicePostureConfiguration;

	public int getResponseStatus() {
		return responseStatus;
	}

	public long getErrorId() {
		return errorId;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public DevicePostureConfiguration getDevicePostureConfiguration() {
		return devicePostureConfiguration;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	/**
	 * Whether the account requires the device posture to be validated.
	 */
	public static class DevicePostureConfiguration implements Serializable
	{
		@SerializedName("account_id")
		private String accountId;
		@SerializedName("validate_device_posture")
		private boolean validateDevicePosture;

		public String getAccountId() {
			return accountId;
		}

		public boolean isValidateDevicePosture() {
			return validateDevicePosture;
		}
	}
}
