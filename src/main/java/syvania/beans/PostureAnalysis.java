/*
 * Read-only view of a posture verdict, filled in by Gson, with no setters.
 */
package syvania.beans;

import com.google.gson.annotations.SerializedName;

public class PostureAnalysis {

	@SerializedName("advice")
	private String advice;
	
	@SerializedName("analysis")
	private String analysis;
	
	@SerializedName("expirationTime")
	private long expirationTime;
	
	@SerializedName("reason")
	private String reason;

	public String getAdvice() {
		return advice;
	}
	
	public long getExpirationTime() {
		return expirationTime;
	}
	
	public String getReason() {
		return reason;
	}

	/**
	 * True only when analysis is exactly "approve", case-sensitive; null, "Approve" or any other
	 * value gives false.
	 */
	public boolean isAnalysis() {
		boolean ret;
		
		if ("approve".equals(analysis)) {
			ret = true;
		} else {
			ret = false;
		}
		
		return ret;
	}
}
