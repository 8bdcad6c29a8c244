package com.fenvoza;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SoapRequest extends StringRequest {
	public final String body;
	public final String action;
	public final WanSoapTask service;

	public SoapRequest(WanSoapTask service, int method, String url, Response.Listener success, Response.ErrorListener failure, String action, String body) {
		super(method, url, success, failure);
		this.service = service;
		this.action = action;
		this.body = body;
	}

	/**
	 * A missing UTF-8 encoding falls back to an empty body; a null body throws.
	 */
	@Override
	public byte[] getBody() {
		try {
			return body.getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			return "".getBytes();
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		// The parsed URL is unused; a malformed control URL is silently ignored.
		URL url = null;
		try {
			url = new URL(WanSoapTask.getControlUrl(service));
		} catch (MalformedURLException e) {
		}
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/xml; charset=\"utf-8\"");
		headers.put("User-Agent", "UPnP/1.1");
		// The SOAPAction value is quoted and names the action on the WANCommonInterfaceConfig:1
		// service, e.g. action GetTotalBytesSent.
		headers.put("SOAPAction", "\"urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1#"+action+"\"");
		headers.put("Cache-Control", "no-cache");
		headers.put("Pragma", "no-cache");
		headers.put("Connection", "close");

		try {
			// Content-Length counts UTF-8 bytes, not characters, so it matches getBody().
			headers.put("Content-Length", ""+body.getBytes("UTF-8").length);
		} catch (UnsupportedEncodingException uee) {
			
		}
		
		return headers;
	}
}
