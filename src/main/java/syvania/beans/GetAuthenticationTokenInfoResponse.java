/*
 * Gson-mapped response holding the authentication_token_status string and a nested
 * hosting_app_data object; it has no setters, so both fields are filled only by deserialization.
 */
package syvania.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Represent the response of the get authentication token info request
 */
public class GetAuthenticationTokenInfoResponse extends BaseResponse
{
    @SerializedName("authentication_token_status")
    private String authTokenStatus;

    @SerializedName("hosting_app_data")
    private HostingAppData hostingAppData;

    public String getAuthTokenStatus()
    {
        return authTokenStatus;
    }

    public HostingAppData getHostingAppData()
    {
        return hostingAppData;
    }
}
