/*
 * Response carrying only the posture analysis, parsed from posture_analysis and null when that key
 * is absent.
 */
package syvania.beans;

import com.google.gson.annotations.SerializedName;

public class ValidateDevicePostureResponse extends BaseResponse {

	@SerializedName("posture_analysis")
	private PostureAnalysis postureAnalysis;
	
	public PostureAnalysis getPostureAnalysis() {
		return postureAnalysis;
	}
}
