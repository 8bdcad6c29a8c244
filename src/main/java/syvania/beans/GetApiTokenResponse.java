package syvania.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Represent the response of the get api token request
 */
public class GetApiTokenResponse extends BaseResponse
{
    /**
     * Filled only when Gson deserializes the response; there is no setter.
     */
    @SerializedName("public_key")
    private String publicKey;

    /**
     * Get public key
     *
     * @return public key
     */
    public String getPublicKey()
    {
        return this.publicKey;
    }
}
