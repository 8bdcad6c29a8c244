/*
 * Builds a validate_user_input request whose JSON mixes annotated fields with the entries of a
 * free-form string map. Both JSON methods serialize the fields to a tree with the map field
 * excluded by ManualGenerationJsonFieldExclusionStrategy, then add each map entry as a top-level
 * string property. The filtered form also applies GsonExclusionStrategy and leaves out any map
 * entry keyed pass, in any letter case.
 */
package syvania.beans;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;
import java.util.Map.Entry;

public class ValidateUserInputRequest extends BaseRootDetectionRequest {

	@SerializedName("session_id")
	private String sessionId;
	
	@SerializedName("random") 
	private String random;

	@SerializedName("action_type")
	private String action_type;
	
	@SerializedName("auth_type")
	private String authType;
	
	@SerializedName("is_ignore")
	private boolean isIgnore;
	
	@SerializedName("ignore_interval") 
	private String interval;
	
	@SerializedName("from_banner")
	private boolean fromBanner;

	@SerializedName("is_trusted")
	private boolean isTrusted;
	
	/**
	 * Its entries are flattened into the top-level JSON by the two JSON methods rather than
	 * written as a nested object.
	 */
	@ManualGenerationJsonField
	private Map<String, String> valuesMap;

	@SerializedName("is_primary")
	private boolean isPrimary;

	@SerializedName("username")
	private String username;
	
	
	public ValidateUserInputRequest() {
		super("validate_user_input");
	}
	
	public String getActionType() {
		return action_type;
	}
	
	public String getAuthType() {
		return authType;
	}

	public String getInterval() {
		return interval;
	}
	
	public String getRandom() {
		return random;
	}

	public String getSessionId() {
		return sessionId;
	}
	
	public Map<String, String> getValuesMap() {
		return valuesMap;
	}
	
	public boolean isFromBanner() {
		return fromBanner;
	}
	
	public boolean isIgnore() {
		return isIgnore;
	}
	
	public boolean isPrimary() {
		return isPrimary;
	}
	
	public boolean isTrusted() {
		return isTrusted;
	}

	public void setActionType(String action_type) {
		this.action_type = action_type;
	}
	
	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public void setFromBanner(boolean fromBanner) {
		this.fromBanner = fromBanner;
	}

	public void setIgnore(boolean isIgnore) {
		this.isIgnore = isIgnore;
	}
	
	public void setInterval (String interval) {
		this.interval = interval;
	}
	
	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	public void setRandom(String random) {
		this.random = random;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setTrusted(boolean isTrusted) {
		this.isTrusted = isTrusted;
	}

	public void setUsername(String username) {
		this.username = username;	
	}
	
	public void setValuesMap(Map<String, String> valuesMap) {
		this.valuesMap = valuesMap;
	}
	
	@Override
	public String toFilteredJsonString()
	{ 
		// Create a vanilla JSON for all the fields except the "map" field
		Gson gson = new GsonBuilder().setExclusionStrategies(new GsonExclusionStrategy(), new ManualGenerationJsonFieldExclusionStrategy()).create();
		// The cast holds because this object serializes to a JSON object; null string fields are
		// absent from the tree.
		JsonObject jsonObj = (JsonObject) gson.toJsonTree(this);
		
		// A null map yields just the field JSON.
		if (null != valuesMap)
		{
			for (Entry<String, String> entry : valuesMap.entrySet())
			{
				// The "pass" entry is left out of the filtered output
				if (!"pass".equalsIgnoreCase(entry.getKey()))
				{
					// The key check ignores case, so {otp=123456, PASS=x} adds only otp;
					// addProperty also replaces a member of the same name, so a map key such as
					// session_id overwrites that field's value.
					jsonObj.addProperty(entry.getKey(), entry.getValue());
				}
			}
		}	
		
		return jsonObj.toString();
	}
	
	@Override
	public String toJsonString()
	{ 
		// Create a vanilla JSON for all the fields except the "map" field
		Gson gson = new GsonBuilder().setExclusionStrategies(new ManualGenerationJsonFieldExclusionStrategy()).create();
		// Only the map field is excluded here, so any fields GsonExclusionStrategy would drop stay
		// in this full form.
		JsonObject jsonObj = (JsonObject) gson.toJsonTree(this);
		
		// Append the map entries to the document
		if (null != valuesMap)
		{
			for (Entry<String, String> entry : valuesMap.entrySet())
			{
				// Every entry is copied, pass included; with {otp=123456, pass=x} both keys
				// appear, and a key matching an existing member replaces its value.
				jsonObj.addProperty(entry.getKey(), entry.getValue());
			}
		}
		
		return jsonObj.toString();
	}
	
	/**
	 * Skips only fields annotated ManualGenerationJsonField, which in this class is only
	 * valuesMap, so Gson does not also write the map as a nested object.
	 */
	public class ManualGenerationJsonFieldExclusionStrategy implements ExclusionStrategy
	{
		@Override
		public boolean shouldSkipField(FieldAttributes fieldAttributes) 
		{
			ManualGenerationJsonField annotation = fieldAttributes.getAnnotation(ManualGenerationJsonField.class);
			
			if (annotation != null) return true;
			
			return false;
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) 
		{
		    return false;
		}
	}
	
	/**
	 * An annotation that denotes a field which will NOT be added as a single unit to the JSON document;
	 * its entries are added to the document manually instead.
	 *
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	public @interface ManualGenerationJsonField
	{
	}
}
