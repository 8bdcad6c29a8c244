package syvania.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Requests the authentication token info of a session
 */
public class GetAuthenticationTokenInfoRequest extends BaseRequest
{
    @SerializedName("session_id")
    private String sessionId;


    // Basic constructor.
    public GetAuthenticationTokenInfoRequest()
    {
        // Wire request type for this command.
        super("get_authentication_token_info");
    }


    /**
     * Set the session id
     *
     * @param sessionId
     *            session id
     */

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }


}
