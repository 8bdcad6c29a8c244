/*
 * Carries the values for a provision request: device ID, device type, fingerprint, public key,
 * session ID and an encrypted counter value, each written under its own JSON key. The constructor
 * fixes the BaseRequest type to provision, and callers fill the rest through setters.
 */
package syvania.beans;

import com.google.gson.annotations.SerializedName;

public class ProvisionRequest extends BaseRequest {

	@SerializedName("enc_count_reg_id")
	private String encryptedCounterAndRegId;

	@SerializedName("session_id")
	private String sessionId;
	
	@SerializedName("public_key")
	private String publicKey;
	
	@SerializedName("finger_print")
	private String deviceFp;
	
	@SerializedName("device_type")
	private String deviceType;
	
	/**
	 * The device ID goes out under the plain key id, the same key UpdateRegistrationIdRequest
	 * uses.
	 */
	@SerializedName("id")
	private String deviceId;
	
	/**
	 * No SerializedName, so the key is pushless; being primitive it defaults to false and is
	 * always written.
	 */
	private boolean pushless;

	public ProvisionRequest() {
		super("provision");
	}

	public String getDeviceFp() {
		return deviceFp;
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}
	
	public String getEncryptedCounterAndRegId() {
		return encryptedCounterAndRegId;
	}

	public String getPublicKey() {
		return publicKey;
	}
	
	public String getSessionId() {
		return sessionId;
	}

	public boolean isPushless() {
		return pushless;
	}

	public void setDeviceFp(String deviceFp) {
		this.deviceFp = deviceFp;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	public void setEncryptedCounterAndRegId(String encryptedCounterAndRegId) {
		this.encryptedCounterAndRegId = encryptedCounterAndRegId;
	}
	
	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
	
	public void setPushless(boolean pushless) {
		this.pushless = pushless;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
