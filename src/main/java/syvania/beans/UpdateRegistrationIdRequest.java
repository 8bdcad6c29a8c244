/*
 * An update_registration_id request naming the device by ID and fingerprint and carrying the new
 * encrypted registration ID.
 */
package syvania.beans;

import com.google.gson.annotations.SerializedName;

public class UpdateRegistrationIdRequest extends BaseRequest {

	@SerializedName("id")
	private String deviceId;

	@SerializedName("finger_print")
	private String deviceFp;
	
	/**
	 * Written under the same enc_count_reg_id key that ProvisionRequest uses for its encrypted
	 * counter field.
	 */
	@SerializedName("enc_count_reg_id")
	private String encryptedRegistrationId;

	public UpdateRegistrationIdRequest() {
		super("update_registration_id");
	}

	public String getDeviceFp() {
		return deviceFp;
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public String getEncryptedRegistrationId() {
		return encryptedRegistrationId;
	}

	public void setDeviceFp(String deviceFp) {
		this.deviceFp = deviceFp;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setEncryptedRegistrationId(String encryptedRegistrationId) {
		this.encryptedRegistrationId = encryptedRegistrationId;
	}	
}
