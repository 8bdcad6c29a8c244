package com.fenvoza;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicPingTargetResolver {
	public Map<String,String> variables = new HashMap<String, String>();
	public List<String> results = new ArrayList<String>();
	public List<String> requestLog = new ArrayList<String>();
	
	public List<RequestSpec> pending;
	public GarnoLixCallback<List<String>> callback;
	public Context context;
	public RequestQueue resolver;

	public DynamicPingTargetResolver(Context context, List<RequestSpec> pending, GarnoLixCallback<List<String>> callback) {
		this.context = context;
		this.callback = callback;
		this.resolver = RequestQueueFactory.create(context);
		this.pending = pending;
		Log.e("GKGKGK", "DynamicPingBlasterTargetResolver constructor");
	}

	/**
	 * Placeholders look like %name%; with variables {host_0=a.example}, "%host_0%/x" becomes
	 * "a.example/x".
	 */
	public static String replaceVariables(DynamicPingTargetResolver resolver, String input) {
		return resolver.replaceVariables(input);
	}

	public static void processNext(DynamicPingTargetResolver resolver) {
		resolver.processNext();
	}

	public static void parseJSONArray(DynamicPingTargetResolver resolver, String prefix, JSONArray json) {
		resolver.parseJSONArray(prefix, json);
	}

	public static void parseJSONObject(DynamicPingTargetResolver resolver, String prefix, JSONObject json) {
		resolver.parseJSONObject(prefix, json);
	}
	
	public final String replaceVariables(String input) {
		Log.e("GKGKGK", "DynamicPingBlasterTargetResolver replaceVariables "+input);
		for(String key : variables.keySet()) {
			// literal substitution of %key% placeholders
			input = input.replace("%"+key+"%", variables.get(key));
		}
		
		return input;
	}
	
	/**
	 * Requests run one at a time: each completion is expected to call processNext() again until
	 * pending is empty, then finish().
	 */
	public final void processNext() {
		Log.e("GKGKGK", "DynamicPingBlasterTargetResolver doOne");
		if(pending.size() == 0) {
			finish();
			return;
		}
		
		RequestSpec spec = pending.remove(0);
		doRequest(spec.name, spec.method, spec.url, spec.headers, spec.body, spec.resultHosts);
	}
	
	public void doRequest(String name, String method, String url, Map<String,String> headers, String body, List<String> resultHosts) {
		Log.e("GKGKGK", "DynamicPingBlasterTargetResolver doRequest "+url);
		// request method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE
		int m = ("PUT".equals(method)) ? Request.Method.PUT : Request.Method.POST;
		m = ("DELETE".equals(method)) ? Request.Method.DELETE : m;
		m = ("GET".equals(method)) ? Request.Method.GET : m;
		
		// Fields are separated by "|||"; getResults() returns this log, not the resolved hosts.
		requestLog.add("doRequest|||"+name+"|||"+method+"|||"+url+"|||"+headers.toString()+"|||"+body+"|||"+(resultHosts==null ? "" : resultHosts.toString())+"|||"+variables.toString());
		
		// Only the URL is substituted now; body and headers are substituted when the request is
		// sent, using the variables at that time.
		Request<String> req = new EncodedStringRequest(this, m, replaceVariables(url), new ResolveResultListener(this, url, name, resultHosts), new ResolveErrorListener(this, url), headers, body);
		// 4000 ms initial timeout, 2 retries, backoff multiplier 1.0 so the timeout does not grow.
		req.setRetryPolicy(new DefaultRetryPolicy(4000, 2, 1.0f));
			
		this.resolver.add(req);
	}
	
	public final void parseJSONArray(String prefix, JSONArray json) {
		Log.e("GKGKGK", "DynamicPingBlasterTargetResolver parseJSONArray "+prefix+" "+json);
		for(int i=0; i<json.length(); i++) {
			try {
				Object value = json.get(i);
				// JSON null values are skipped, so they never create a variable.
				if(value == null || value.equals(null)) continue;
				
				if(value instanceof JSONObject)	{
					// Nested keys are flattened with "_": prefix r and array [ {"ip":"x"} ] yield
					// r_0_ip=x.
					parseJSONObject(prefix+"_"+i, (JSONObject)value);
				} else if(value instanceof JSONArray) {
					parseJSONArray(prefix+"_"+i, (JSONArray)value);
				} else {
					variables.put(prefix+"_"+i, ""+value);
				}
			} catch(JSONException ex) {}
		}
	}
	
	public final void parseJSONObject(String prefix, JSONObject json) {
		Log.e("GKGKGK", "DynamicPingBlasterTargetResolver parseJSONObject "+prefix+" "+json);
		Iterator<String> i = json.keys();
		
		while(i.hasNext()) {
			try {
				String key = i.next();
				Object value = json.get(key);
				if(value == null || value.equals(null)) continue;
				
				if(value instanceof JSONObject)	{
					parseJSONObject(prefix+"_"+key, (JSONObject)value);
				} else if(value instanceof JSONArray) {
					parseJSONArray(prefix+"_"+key, (JSONArray)value);
				} else {
					// Later responses overwrite earlier variables with the same flattened name.
					variables.put(prefix+"_"+key, ""+value);
				}
			} catch(JSONException ex) {}
		}
	}
	
	public final void finish() {

		for(String key : variables.keySet()) {
			Log.e("GKGKGK", "params: "+key+"="+variables.get(key));
		}

		Log.e("GKGKGK", "DynamicPingBlasterTargetResolver finish");
		// Hands back results, which is empty unless result listeners fill it.
		callback.onResponse(results);
	}
	
	public List<String> getResults() {
		return requestLog;
	}

	public void start() {
		Log.e("GKGKGK", "DynamicPingBlasterTargetResolver start");
		processNext();
	}

	public static class RequestSpec {
		public String name;
		public String url;
		/**
		 * GET is the default when a spec omits the method.
		 */
		public String method = "GET";
		public String body;
		public Map<String, String> headers = new HashMap<String, String>();
		public List<String> resultHosts = new ArrayList<String>();
		
		public RequestSpec() {
			
		}
		
		/**
		 * Returns null if a required field (requestName, url) or a header entry is missing or
		 * malformed.
		 */
		public static RequestSpec fromJson(JSONObject json) {
			try {
				RequestSpec spec = new RequestSpec();
				spec.name = json.getString("requestName");
				spec.method = json.optString("method", "GET");
				spec.url = json.getString("url");
				spec.body = json.optString("requestBody", null);
				
				if(json.has("requestHeaders")) {
					JSONArray headers = json.getJSONArray("requestHeaders");
					for(int i = 0; i < headers.length(); i++) {
						String key = headers.getJSONObject(i).getString("key");
						String value = headers.getJSONObject(i).getString("value");
						
						spec.headers.put(key, value);
					}
				}
				
				if(json.has("resultHostLocationList")) {
					JSONArray hosts = json.getJSONArray("resultHostLocationList");
					for(int i = 0; i < hosts.length(); i++) {
						spec.resultHosts.add(hosts.getString(i));
					}						
				}
				
				return spec;
			} catch(JSONException e) { }
			
			return null;
		}
	}
}
