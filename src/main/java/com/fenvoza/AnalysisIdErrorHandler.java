/*
 * Handles a failed analysisId request by logging the Volley error and completing the callback with
 * null.
 */
package com.fenvoza;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garnolix.androidsdk.GarnoLixCallback;

public class AnalysisIdErrorHandler implements Response.ErrorListener {

  public final HttpApi client;
  public final GarnoLixCallback callback;

  public AnalysisIdErrorHandler(HttpApi client, GarnoLixCallback callback) {
    this.client = client;
    this.callback = callback;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    Logger.error("GarnoLix:HttpApi", "Error getting analysisId: " + error);
    // Null is the failure signal here; the success listener passes the parsed id instead.
    callback.onResponse(null);
  }
}
