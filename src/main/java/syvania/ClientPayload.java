/*
 * Carries the app and device data that is serialized to JSON with Gson, using the @SerializedName
 * keys as field names; toString returns that JSON. Several fields are filled when the object is
 * constructed: deviceId comes from the SdkSession's local storage, deviceName from Build, and
 * deviceType, sdkVersion and payloadVersion from fixed defaults. Callers then fill the rest
 * through setters. setPackageName and setSignatures read their values from a Context rather than
 * taking them directly.
 */
package syvania;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.safetynet.PostureUtils;

public class ClientPayload {
	/**
	 * Gson skips static fields by default, so the logger never appears in the JSON.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ClientPayload.class);

	@SerializedName("appId")
	private String applicationId;

	@SerializedName("deviceFp")
	private String deviceFingerprint;

	@SerializedName("deviceId")
	private String deviceId = SdkSession.getInstance().getLocalStorage().getDeviceId(SdkSession.getInstance().getApplication());

	@SerializedName("deviceName")
	private String deviceName = Build.BRAND + " " + Build.MODEL;

	@SerializedName("deviceType")
	private String deviceType = "Android";

	@SerializedName("ignoreInterval")
	private String ignoreInterval;

	@SerializedName("nonce")
	private String nonce;

	@SerializedName("os_version")
	private String osVersion;

	@SerializedName("apkPackageName")
	private String packageName;

	@SerializedName("pairingAnswers")
	private List<String> pairingAnswers;

	@SerializedName("posture")
	private String posture;

	@SerializedName("pretty_model")
	private String prettyModel;

	@SerializedName("random")
	private String random;

	@SerializedName("sdk_version")
	private String sdkVersion = "1.6.4";

	@SerializedName("apkCertificateDigestSha256")
	private List<String> signatures;

	@SerializedName("time_stamp")
	private long timeStamp;

	@SerializedName("payloadVersion")
	private int payloadVersion = 2;

	public String getApplicationId() {
		return applicationId;
	}

	public String getDeviceFingerprint() {
		return deviceFingerprint;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getIgnoreInterval() {
		return ignoreInterval;
	}

	public String getNonce() {
		return nonce;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getPackageName() {
		return packageName;
	}

	public List<String> getPairingAnswers() {
		return pairingAnswers;
	}

	public int getPayloadVersion() {
		return payloadVersion;
	}

	public String getPosture() {
		return posture;
	}

	public String getPrettyModel() {
		return prettyModel;
	}

	public String getRandom() {
		return random;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public List<String> getSignatures() {
		return signatures;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setDeviceFingerprint(String deviceFingerprint) {
		this.deviceFingerprint = deviceFingerprint;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setIgnoreInterval(String ignoreInterval) {
		this.ignoreInterval = ignoreInterval;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setPackageName(Context context) {
		// Stores the package name of the given Context, not a value passed by the caller.
		this.packageName = context.getPackageName();
	}

	public void setPairingAnswers(List<String> pairingAnswers) {
		this.pairingAnswers = pairingAnswers;
	}

	public void setPosture(String posture) {
		this.posture = posture;
	}

	public void setPrettyModel(String prettyModel) {
		this.prettyModel = prettyModel;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setSignatures(Context context) {
		// The digest list comes from PostureUtils for the given Context and is sent under the
		// apkCertificateDigestSha256 key.
		this.signatures = PostureUtils.getSigningCertificateHashes(context);
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	@Override
	public String toString() {
		String strResp = "";
		try {
			// A default Gson omits null fields, so any String or List that was never set is left
			// out of the output entirely.
			Gson gson = new GsonBuilder().create();
			strResp = gson.toJson(this);

		} catch (Throwable e) {
			// Any failure is logged and swallowed, and the method then returns an empty string
			// instead of throwing.
			logger.error("Exception in toString()", e);
		}

		return strResp;
	}
}
