package syvania.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Requests the response to a payload
 */
public class GetPayloadResponseRequest extends BaseRequest
{
    @SerializedName("finger_print")
    private String deviceFp;

    @SerializedName("payload")
    private String payload;

    /**
     * Sent as a string here, while the session info response reads "random" as a boolean.
     */
    @SerializedName("random")
    private String random;

    // Basic constructor.
    public GetPayloadResponseRequest()
    {
        // Wire request type for this command.
        super("get_payload_response");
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

    /**
     * Set the payload string
     *
     * @param payload
     *            Payload.
     */

    public void setPayload(String payload)
    {
        this.payload = payload;
    }

    /**
     * Set the random value
     *
     * @param random
     *            Random value
     */

    public void setRandom(String random)
    {
        this.random = random;
    }


}
