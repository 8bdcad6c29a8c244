/*
 * Collects log lines with severities into a create_logs request whose body holds a logs array, one
 * entry per addLogForOnlineLogging call, in call order.
 */
package syvania.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OnlineLoggingRequest extends BaseRequest {

	private static final String REQUEST_TYPE = "create_logs";
	private static final String LOGS_FIELD_KEY = "logs";
	private static final String ONLINE_LOG_LEVEL_KEY = "level";
	private static final String ONLINE_LOG_TEXT_KEY = "text";
	
	@SerializedName(LOGS_FIELD_KEY)
	private List<LogEntry> logs;
	
	public OnlineLoggingRequest() {
		super(REQUEST_TYPE);
		// Starts empty so the first add never meets a null list.
		logs = new ArrayList<LogEntry>();
	}
	
	public void addLogForOnlineLogging(String text, OnlineLoggingLevel level) {
		// Appends without deduplication, so adding ("boot", INFO) twice gives two entries
		// {"level":"INFO","text":"boot"} in the array.
		logs.add(new LogEntry(text, level));
	}
	
	// Inner classes
	@SuppressWarnings("unused")
	private class LogEntry {
		@SerializedName(ONLINE_LOG_LEVEL_KEY)
		private OnlineLoggingLevel onLineLoggingLevel;
		
		@SerializedName(ONLINE_LOG_TEXT_KEY)
		private String text;
		
		LogEntry(String text, OnlineLoggingLevel onLineLoggingLevel) {
			this.text = text;
			this.onLineLoggingLevel = onLineLoggingLevel;
		}
	}
}
