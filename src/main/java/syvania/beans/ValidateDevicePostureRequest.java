/*
 * A validate_device_posture request with no fields beyond its base.
 */
package syvania.beans;

public class ValidateDevicePostureRequest extends BaseRootDetectionRequest {

	public ValidateDevicePostureRequest() {
		super("validate_device_posture");
	}
}
