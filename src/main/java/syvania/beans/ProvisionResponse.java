/*
 * Adds an encrypted sid, read from enc_sid, to BaseResponse and supports Java serialization.
 */
package syvania.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProvisionResponse extends BaseResponse implements Serializable {

	/**
	 * Fixed so that serialized forms stay readable after compatible class changes.
	 */
	private static final long serialVersionUID = -2963464010612738681L;

	@SerializedName("enc_sid")
	private String encryptedSid;

	public String getEncryptedSid() {
		return encryptedSid;
	}

	public void setEncryptedSid(String encryptedSid) {
		this.encryptedSid = encryptedSid;
	}
}
