package syvania.beans;

/**
 * Initiates the get device info request
 */
public class DeviceInfoRequest extends BaseRequest
{

    // Basic constructor.
    public DeviceInfoRequest()
    {
        // Wire request type for this command.
        super("get_device_info");
    }

}
