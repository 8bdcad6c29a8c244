/*
 * Device details bean whose name is set on construction.
 */
package syvania;

public class DeviceDetails extends syvania.beans.DeviceDetails
{
	public DeviceDetails(String deviceName) {
		setName(deviceName);
	}
}
