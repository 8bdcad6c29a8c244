package syvania.beans;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * Base HTTP Request
 */
public class BaseRequest implements Request
{
	@SerializedName("app_id")
	private String applicationId;
	@SerializedName("meta_header")
	private MetaHeader metaHeader;
	@SerializedName("security_header")
	private SecurityHeader securityHeader;
	@SerializedName("request_type")
	private String requestType;


	public BaseRequest(String requestType)
	{
		this.requestType = requestType;
	}


    /**
	 * Returns the application ID.
	 *
	 * @return application id
	 */
	public String getApplicationId() {
		return applicationId;
	}

	/**
	 * Returns the Meta Header
	 *
	 * @return meta header
	 */
	public MetaHeader getMetaHeader() {
		return metaHeader;
	}

	/**
	 * Returns the request type.
	 *
	 * @return request type
	 */
	@Override
	public String getRequestType() {
		return requestType;
	}

	/**
	 * Returns the security header
	 *
	 * @return security header
	 */
	public SecurityHeader getSecurityHeader() {
		return securityHeader;
	}

	/**
	 * Set the application ID.
	 *
	 * @param applicationId Application id
	 */
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	/**
	 * Set the metaHeader.
	 *
	 * @param metaHeader Meta-header.
	 */
	public void setMetaHeader(MetaHeader metaHeader) {
		this.metaHeader = metaHeader;
	}

	/**
	 * Set the request type.
	 *
	 * @param requestType Request type.
	 */
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	/**
	 * Set the security header.
	 *
	 * @param securityHeader Security header.
	 */
	public void setSecurityHeader(SecurityHeader securityHeader) {
		this.securityHeader = securityHeader;
	}

	/**
	 * Returns a Json string for object without sensitive fields.
	 *
	 * @return Json string without the skipped fields.
	 */
	@Override
	public String toFilteredJsonString()
	{
		// Fields excluded by SkippedFieldForLoggingExclusionStrategy are left out of this JSON.
		Gson gson = new GsonBuilder().setExclusionStrategies(new SkippedFieldForLoggingExclusionStrategy()).create();
		return gson.toJson(this);
	}

	/**
	 * Returns a Json string for object.
	 *
	 * @return Json string representing object.
	 */
	@Override
	public String toJsonString()
	{
		// Full serialization with every field; this is the form sent, unlike the filtered one.
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public String toSplunkFriendlyFilteredJsonString()
	{
		Gson gson = new GsonBuilder().setExclusionStrategies(new SkippedFieldForLoggingExclusionStrategy()).create();
		// Strips the quotes around keys: {"app_id":"x"} becomes {app_id:"x"}. Any quoted string
		// followed by a colon is changed too.
		return gson.toJson(this).replaceAll("\"([^\"]+)\":", "$1:");
	}

}
