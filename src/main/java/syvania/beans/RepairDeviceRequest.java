/*
 * Builds a repair_device request carrying a public key, a random value and the device fingerprint;
 * fields left unset are omitted from the JSON.
 */
package syvania.beans;

import com.google.gson.annotations.SerializedName;

public class RepairDeviceRequest extends BaseRequest {

	@SerializedName("public_key")
	private String publicKey;
	
	@SerializedName("random")
	private String random;
	
	/**
	 * Shares the finger_print key with the provision and registration update requests.
	 */
	@SerializedName("finger_print")
	private String deviceFp;
	

	public RepairDeviceRequest() {
		super("repair_device");
	}

	public String getDeviceFp() {
		return deviceFp;
	}
	
	public String getPublicKey() {
		return publicKey;
	}
	
	public String getRandom() {
		
		return random;
	}
	
	public void setDeviceFp(String deviceFp) {
		this.deviceFp = deviceFp;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public void setRandom(String random) {
		this.random = random;
	}
}
