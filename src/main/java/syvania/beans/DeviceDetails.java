package syvania.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The device as the server describes it in a session.
 */
public class DeviceDetails implements Serializable
{
	@SerializedName("name")
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
