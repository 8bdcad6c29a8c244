package syvania.beans;

import java.io.Serializable;

/**
 * Represents device_info_request response
 */
public class DeviceInfoResponse extends BaseResponse implements Serializable
{

}
