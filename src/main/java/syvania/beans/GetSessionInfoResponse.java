/*
 * Gson-mapped, Serializable response to a session info request. It holds the request type,
 * timeout, OTP counter, client context and token status, plus nested device, hosting app, pairing
 * and posture objects. Some accessors use names that differ from the field or JSON key, such as
 * clientContextParams for client_context and the trust level accessors for pairingQuestions.
 */
package syvania.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represent the response of the get session info request
 */
public class GetSessionInfoResponse extends BaseResponse implements Serializable
{
    /**
     * A private non-static inner class with no fields, so members of a form_data object in the
     * JSON have nothing to map to.
     */
    private class FormData implements Serializable{

    }

    public String getClientContextParams()
    {
        return clientContextParams;
    }

    public FormData getFormData()
    {
        return null;
    }

    @SerializedName("request_type")
    private String requestType = null;

    /**
     * A primitive int, so it stays 0 when the JSON has no timeout key.
     */
    @SerializedName("timeout")
    private int timeout;

    @SerializedName("random")
    private boolean random = false;

    @SerializedName("otp_counter")
    private String otpCounter;

    @SerializedName("client_context")
    private String clientContextParams = null;
    @SerializedName("authentication_token_status")
    private String authenticationTokenStatus;

    @SerializedName("device_details")
    private DeviceDetails deviceDetails;

    @SerializedName("form_data")
    private FormData formData;

    @SerializedName("hosting_app_data")
    private HostingAppData hostingAppData;

    @SerializedName("pairing_questions")
    private ArrayList<String> pairingQuestions;

    @SerializedName("posture_analysis")
    private PostureAnalysis postureAnalysis;

    public String getAuthenticationTokenStatus()
    {
        return authenticationTokenStatus;
    }

    public DeviceDetails getDeviceDetails()
    {
        return deviceDetails;
    }

    public HostingAppData getHostingAppData()
    {
        return hostingAppData;
    }

    /**
     * The OTP counter arrives as a string and is not parsed here.
     */
    public String getOtpCounter()
    {
        return otpCounter;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this response; it is
     * null if no pairing_questions were present and no setter ran.
     */
    public List<String> getPairingAvailableTrustLevel()
    {
        return pairingQuestions;
    }

    public PostureAnalysis getPostureAnalysis()
    {
        return postureAnalysis;
    }


    /**
     * Returns the request type.
     *
     * @return request type
     */
    public String getRequestType() {
        return requestType;
    }


    public int getTimeout() {
        return timeout;
    }

    public boolean isRandom() {
        return random;
    }


    /**
     * Set the clientContextParams.
     *
     * @param clientContextParams
     *            Client context parameters.
     */
    public void setClientContextParams(String clientContextParams)
    {
        this.clientContextParams = clientContextParams;
    }

    public void setDeviceDetails(DeviceDetails deviceDetails)
    {
        this.deviceDetails = deviceDetails;
    }

    public void setFormData(FormData formData)
    {
        this.formData = formData;
    }

    public void setHostingAppData(HostingAppData hostingAppData)
    {
        this.hostingAppData = hostingAppData;
    }

    public void setOtpCounter(String otpCounter)
    {
        this.otpCounter = otpCounter;
    }

    public void setPairingAvailableTrustLevels(List<String> pairingQuestions)
    {
        // Copies the given list into a new ArrayList, so later changes to the caller's list don't
        // reach this object; a null argument throws NullPointerException.
        this.pairingQuestions = new ArrayList<>(pairingQuestions);
    }


    /**
     * Set the random.
     *
     * @param random
     *            Random.
     */
    public void setRandom(boolean random)
    {
        this.random = random;
    }


    /**
     * Set the request type.
     *
     * @param requestType
     *            Request type.
     */
    public void setRequestType(String requestType)
    {
        this.requestType = requestType;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

}
