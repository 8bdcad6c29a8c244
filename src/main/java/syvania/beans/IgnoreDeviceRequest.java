package syvania.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Initiate device Ignore command
 */
public class IgnoreDeviceRequest extends BaseRequest
{
    /**
     * Serialized as "activation_code".
     */
    @SerializedName("activation_code")
    private String activationCode;

    /**
     * The interval is sent as a string, not a number.
     */
    @SerializedName("ignore_interval")
    private String interval;

    @SerializedName("finger_print")
    private String deviceFp;

    @SerializedName("random")
    private String random;

    // Basic constructor.
    public IgnoreDeviceRequest()
    {
        // Wire request type for this command.
        super("ignore_device");
    }

    /**
     * Returns the Activation code attribute.
     *
     * @return Activation code
     */
    public String getActivationCode()
    {
        return activationCode;
    }

    /**
     * Returns the deviceFp attribute.
     *
     * @return DeviceFP
     */
    public String getDeviceFp()
    {
        return this.deviceFp;
    }

    /**
     * Returns the interval attribute.
     *
     * @return interval
     */
    public String getInterval()
    {
        return this.interval;
    }

    /**
     * Returns the random attribute.
     *
     * @return random
     */
    public String getRandom()
    {
        return this.random;
    }

    /**
     * Set the activation code.
     *
     * @param activationCode
     *            activation code
     */
    public void setActivationCode(String activationCode)
    {
        this.activationCode = activationCode;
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
     * Set the interval file.
     *
     * @param interval
     *            interval
     */
    public void setInterval(String interval)
    {
        this.interval = interval;
    }

    /**
     * Set the Random string
     *
     * @param random
     *            Random string.
     */

    public void setRandom(String random)
    {
        this.random = random;
    }
}
