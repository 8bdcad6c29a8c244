/*
 * An upload_log request that implements Request directly and serializes its two file names under
 * their Java field names. The full form uses a default Gson, while the filtered form applies
 * GsonExclusionStrategy first; each call builds a new Gson.
 */
package syvania.beans;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class UploadLogFileRequest implements Request {
	
	private String exportFileName; 
	
	private String localLogFileName;

	public String getExportFileName() {
		return exportFileName;
	}
	
	public String getLocalLogFileName() {
		return localLogFileName;
	}
	
	public void setExportFileName(String exportFileName) {
		this.exportFileName = exportFileName;
	}

	public void setLocalLogFileName(String localLogFileName) {
		this.localLogFileName = localLogFileName;
	}
	
	@Override
	public String toFilteredJsonString() {
		Gson gson = new GsonBuilder().setExclusionStrategies(new GsonExclusionStrategy()).create();
		String json = gson.toJson(this);
		
		return json;
	}
	
	@Override
	public String toJsonString() {
		Gson gson = new Gson();
		String json = gson.toJson(this);
		
		return json;
	}

	@Override
	public String getRequestType() {
		return "upload_log";
	}
}
