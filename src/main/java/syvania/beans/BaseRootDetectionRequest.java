package syvania.beans;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import syvania.safetynet.PostureUtils;

/**
 * Base class for commands that report their app's Device Posture in the request
 */
public class BaseRootDetectionRequest extends BaseRequest
{
    /**
     * The package name of the running app.
     */
    @SerializedName("apkPackageName")
    private String packageName;
    /**
     * The SHA-256 digests of the app's signing certificates.
     */
    @SerializedName("apkCertificateDigestSha256")
    private List<String> signatures;

    @SerializedName("nonce")
    private String nonce;

    @SerializedName("posture")
    private String posture;

    /**
     * requestType is the wire value of "request_type" that each subclass passes in.
     */
    public BaseRootDetectionRequest(String requestType)
    {
        super(requestType);
    }

    public String getNonce() {
        return nonce;
    }


    public String getPackageName() {
        return packageName;
    }


    public String getPosture() {
        return posture;
    }


    public List<String> getSignatures() {
        return signatures;
    }


    public void setNonce(String nonce) {
        this.nonce = nonce;
    }


    /**
     * Reads the package name from the Context; this is not a plain setter.
     */
    public void setPackageName(Context context)
    {
        this.packageName = context.getPackageName();
    }


    public void setPosture(String posture) {
        this.posture = posture;
    }


    /**
     * Stores the signing certificate hashes that PostureUtils returns for this Context.
     */
    public void setSignatures(Context context)
    {
        this.signatures = PostureUtils.getSigningCertificateHashes(context);
    }


}
