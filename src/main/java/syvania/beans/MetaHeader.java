/*
 * Holds device, operating system and hosting-app details that a caller fills through setters and
 * turns into JSON with toJsonString. Each field is written under the key given by its
 * SerializedName annotation, or under its own Java name when it has none. Gson leaves out string
 * fields that are still null, while the two boolean flags are always written and default to false.
 * The networks info field carries a logging-only exclusion marker that the plain Gson in
 * toJsonString does not consult, so that field appears in its output.
 */
package syvania.beans;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MetaHeader {

	@SerializedName("app_id")
	private String appId;
	
	@SerializedName("api_version")
	private String apiVersion;
	
	@SerializedName("hosting_app_name")
	private String hostingAppName;
	
	@SerializedName("hosting_app_version")
	private String hostingAppVersion;
	
	@SerializedName("hosting_app_package_id")
	private String hostingAppPackageId;
	
	/**
	 * No SerializedName here, so the JSON key is the field name itself, vendor; the same holds for
	 * model and locale.
	 */
	private String vendor;
	
	private String model;
	
	@SerializedName("pretty_model")
	private String prettyDeviceModel;
	
	@SerializedName("sdk_version")
	private String sdkVersion;
	
	@SerializedName("device_type")
	private String deviceType;
	
	@SerializedName("os_version")
	private String osVersion;
	
	private String locale;
	
	@SerializedName("shwid")
	private String savedHardwareID;
	
	@SerializedName("hwid")
	private String hardwareID;
	
	@SerializedName("ssn")
	private String savedSerialNumber;
	
	@SerializedName("sn")
	private String serialNumber;
	
	@SerializedName("network_type")
	private String networkType;
	
	/**
	 * Only SkippedFieldForLoggingExclusionStrategy reads this marker, so a Gson built with that
	 * strategy drops the field from logged JSON while toJsonString still writes it.
	 */
	@SkippedForLoggingField
	@SerializedName("networks_info")
	private String networksInfo;
	
	/**
	 * Kept as a string, so a length set as "4" is written as the JSON string "4", not the number
	 * 4.
	 */
	@SerializedName("pin_code_length")
	private String pinCodeLength;
	
	/**
	 * Primitive flags start as false and, unlike the string fields, are written even when never
	 * set, so an untouched object still outputs is_root as false.
	 */
	@SerializedName("is_root")
	private boolean rooted;
	
	@SerializedName("is_device_lock")
	private boolean deviceLocked;
	
	/**
	 * Like the other strings, a null token is left out of the output rather than written as null.
	 */
	@SerializedName("pingid_mdm_token")
	private String mdmToken;

	public String getApiVersion() {
		return apiVersion;
	}

	public String getAppId() {
		return appId;
	}
	
	public String getDeviceType() {
		return deviceType;
	}

	public String getHardwareID() {
		return hardwareID;
	}

	public String getHostingAppName() {
		return hostingAppName;
	}

	public String getHostingAppPackageId() {
		return hostingAppPackageId;
	}

	public String getHostingAppVersion() {
		return hostingAppVersion;
	}

	public String getLocale() {
		return locale;
	}
	
	public String getMdmToken() {
		return mdmToken;
	}

	public String getModel() {
		return model;
	}

	public String getNetworkType() {
		return networkType;
	}
	
	public String getNetworksInfo() {
		return networksInfo;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getPincodeLength() {
		return pinCodeLength;
	}

	public String getPrettyDeviceModel() {
		return prettyDeviceModel;
	}

	public String getSavedHardwareID() {
		return savedHardwareID;
	}

	public String getSavedSerialNumber() {
		return savedSerialNumber;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getVendor() {
		return vendor;
	}

	public boolean isDeviceLocked() {
		return deviceLocked;
	}
	
	public boolean isRooted() {
		return rooted;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setDeviceLocked(boolean deviceLocked) {
		this.deviceLocked = deviceLocked;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setHardwareID(String hardwareID) {
		this.hardwareID = hardwareID;
	}

	public void setHostingAppName(String hostingAppName) {
		this.hostingAppName = hostingAppName;
	}

	public void setHostingAppPackageId(String hostingAppPackageId) {
		this.hostingAppPackageId = hostingAppPackageId;
	}

	public void setHostingAppVersion(String hostingAppVersion) {
		this.hostingAppVersion = hostingAppVersion;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setMdmToken(String mdmToken) {
		this.mdmToken = mdmToken;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public void setNetworksInfo(String networksInfo) {
		this.networksInfo = networksInfo;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setPincodeLength(String pinCodeLength) {
		this.pinCodeLength = pinCodeLength;
	}

	public void setPrettyDeviceModel(String prettyDeviceModel) {
		this.prettyDeviceModel = prettyDeviceModel;
	}

	public void setRooted(boolean rooted) {
		this.rooted = rooted;
	}

	public void setSavedHardwareID(String savedHardwareID) {
		this.savedHardwareID = savedHardwareID;
	}

	public void setSavedSerialNumber(String savedSerialNumber) {
		this.savedSerialNumber = savedSerialNumber;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	
	/**
	 * Builds a fresh default Gson on each call, so no exclusion strategy applies and every
	 * non-null field, networks info included, is written as compact JSON.
	 */
	public String toJsonString() {
		return new Gson().toJson(this);
	}
}
