/*
 * Parses the analysisId response body as a JSON object and hands its "analysisId" string to the
 * callback, after logging the request data together with the raw response.
 */
package com.fenvoza;

import com.android.volley.Response;
import com.garnolix.androidsdk.GarnoLixCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisIdResponse implements Response.Listener<String> {

  public final HttpApi client;
  public final String requestData;
  public final GarnoLixCallback callback;

  public AnalysisIdResponse(HttpApi client, String requestData, GarnoLixCallback callback) {
    this.client = client;
    this.requestData = requestData;
    this.callback = callback;
  }

  @Override
  public void onResponse(String response) {
    Logger.logCall("HttpApi", "getAnalysisId", this.requestData, response);

    try {

      JSONObject jsonResponse = new JSONObject(response);
      String analysisId = jsonResponse.getString("analysisId");
      callback.onResponse(analysisId);
    } catch (JSONException e) {
      // A body that is not JSON, or that has no "analysisId" string, throws JSONException and ends
      // with null, the same value the error listener sends.
      callback.onResponse(null);
    }
  }
}
