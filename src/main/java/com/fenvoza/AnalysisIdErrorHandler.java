package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

public class AnalysisIdErrorHandler implements Http.ErrorListener {

  public final HttpApi client;
  public final GarnoLixCallback callback;

  public AnalysisIdErrorHandler(HttpApi client, GarnoLixCallback callback) {
    this.client = client;
    this.callback = callback;
  }

  @Override
  public void onError(HttpError error) {
    Logger.error("GarnoLix:HttpApi", "Error getting analysisId: " + error);
    callback.onResponse(null);
  }
}
