package com.fenvoza;

import com.android.volley.Response;
import com.garnolix.androidsdk.GarnoLixCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Success listener that calls back with a boolean indicating success of an API call.
 */
public class JsonSuccessListener implements Response.Listener<JSONObject>
{

	public final HttpApi owner;
	public final GarnoLixCallback callback;

	public JsonSuccessListener(HttpApi owner, GarnoLixCallback callback)
	{
		this.owner = owner;
		this.callback = callback;
	}

	/**
	 * Any non-boolean or missing "success" field counts as failure, so the callback always gets
	 * exactly one answer when it is not null.
	 */
	@Override public void onResponse(JSONObject result)
	{
		try
		{
			if(callback != null) {
				callback.onResponse(result.getBoolean("success"));
			}
		} catch(JSONException e){
			// Report failure if API response is malformed.
			if(callback != null) {
				callback.onResponse(false);
			}
		}
	}
}
