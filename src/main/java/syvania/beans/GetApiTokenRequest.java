package syvania.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Requests an API token for the device fingerprint.
 */
public class GetApiTokenRequest extends BaseRequest
{
    @SerializedName("finger_print")
    private String deviceFp;

    // Basic constructor.
    public GetApiTokenRequest()
    {
        // Wire request type for this command.
        super("get_api_token");
    }

    /**
     * Returns the device fingerprint.
     *
     * @return device fp
     */

    public String getDeviceFp()
    {
        return deviceFp;
    }

    /**
     * Set the deviceFp file.
     *
     * @param deviceFp
     *            device fp
     */
    public void setDeviceFp(String deviceFp)
    {
        this.deviceFp = deviceFp;
    }

}
