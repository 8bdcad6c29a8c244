package syvania.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Requests the session info
 */
public class GetSessionInfoRequest extends BaseRootDetectionRequest
{
    @SerializedName("session_id")
    private String sessionId = null;

    @SerializedName("push_type")
    private String pushType = null;

    @SerializedName("random")
    private String random = null;


    // Basic constructor.
    public GetSessionInfoRequest()
    {
        // Defaults to "get_session_info"; the other constructor lets a caller give another request
        // type.
        super("get_session_info");
    }


    /**
     * Returns the pushType attribute.
     *
     * @return pushType
     */
    public String getPushType()
    {
        return pushType;
    }


    /**
     * Returns the random value.
     *
     * @return Random value
     */

    public String getRandom()
    {
        return this.random;
    }

    /**
     * Returns the session Id.
     *
     * @return session id
     */
    public String getSessionId()
    {
        return sessionId;
    }


    /**
     * Set the pushType identifier.
     *
     * @param pushType
     *            pushType identifier
     */
    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    /**
     * Set the random value
     *
     * @param random
     *            Random value
     */

    public void setRandom(String random) {
        this.random = random;
    }


    /**
     * Set the session id
     *
     * @param sessionId
     *            session id
     */

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public GetSessionInfoRequest(String requestType)
    {
        super(requestType);
    }


}
