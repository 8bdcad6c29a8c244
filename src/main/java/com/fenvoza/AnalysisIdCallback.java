package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixApiInternal;
import com.garnolix.androidsdk.GarnoLixCallback;

public class AnalysisIdCallback extends GarnoLixCallback<String> {
	public final NetworkState analysisListener;
	public final AnalysisConfig analysisParams;
	public final boolean isRetry;
	public final GarnoLixApiInternal api;
	
	public AnalysisIdCallback(GarnoLixApiInternal api, NetworkState analysisListener, AnalysisConfig analysisParams, boolean isRetry) {
		this.api = api;
		this.analysisListener = analysisListener;
		this.analysisParams = analysisParams;
		this.isRetry = isRetry;
	}

	@Override
	public void onResponse(String runId) {
		// no analysis id came back: either finish up or retry shortly
		if(runId == null) {
			// A missing id after termination ends the analysis as unsuccessful instead of
			// retrying.
			if(GarnoLixApiInternal.isTerminated(api) && GarnoLixApiInternal.getAnalysisHandler(api) != null) {
				GarnoLixApiInternal.finishAnalysis(api, false);
				return;
			}
			
			// Otherwise the id is requested again after 500 ms; isRetry is passed on via this
			// callback.
			GarnoLixApiInternal.getHandler(api).postDelayed(new AnalysisIdRetry(this), 500);
			return;
		}

		Logger.log("GarnoLixApi", "getAnalysisId response", runId);
		
		GarnoLixApiInternal.runAnalysisWithRunId(api, analysisListener, analysisParams, runId);
	}
}
