/*
 * A heartbeat request with no body: both JSON forms return an empty object.
 */
package syvania.beans;

public class PingRequest implements Request {
	
	@Override
	public String getRequestType() {
		return "heartbeat";
	}

	@Override
	public String toFilteredJsonString() {
		return "{}";
	}

	@Override
	public String toJsonString() {
		return "{}";
	}

}
