package syvania.beans;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Proves which device sends a request: its id and fingerprint, a one-time passcode, the time of
 * sending and, when allowed, the last known location.
 */
public class SecurityHeader
{
	private String otp;
	@SerializedName("finger_print")
	private String deviceFp;
	@SerializedName("id")
	private String deviceId;
	private String timestamp;
	private String timezone;
	@SerializedName("location")
	private LocationHeader locationHeader;

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public void setDeviceFp(String deviceFp) {
		this.deviceFp = deviceFp;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setLocationHeader(LocationHeader locationHeader) {
		this.locationHeader = locationHeader;
	}

	public String toJsonString() {
		// A default Gson. Null fields, such as an unset location, are omitted. Keys are the
		// SerializedName values, or else the field names.
		return new Gson().toJson(this);
	}
}
