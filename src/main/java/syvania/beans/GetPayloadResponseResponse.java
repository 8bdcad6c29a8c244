/*
 * Response whose single field, JSON key response_payload_response, is read through
 * getResponsePayload.
 */
package syvania.beans;

import com.google.gson.annotations.SerializedName;

public class GetPayloadResponseResponse extends BaseResponse
{
    @SerializedName("response_payload_response")
    private String responsePayload;

    public String getResponsePayload()
    {
        return responsePayload;
    }
}
