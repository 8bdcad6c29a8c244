package com.fenvoza;

import android.content.Context;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.GarnoLixContinuousCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects every SSDP answer of the local network ("ssdp:all") for durationMs.
 */
public class SsdpScanner {
    public final Context context;
    public final String routerAddress;
    public final int durationMs;
    public final GarnoLixCallback<List<SsdpResult>> callback;

    public SsdpScanner(Context context, String routerAddress, int durationMs, GarnoLixCallback<List<SsdpResult>> callback) {
        this.context = context;
        this.routerAddress = routerAddress;
        this.durationMs = durationMs;
        this.callback = callback;
    }

    public void start() {
        new SsdpSearchTask(context, Collections.singleton("ssdp:all"), durationMs, Math.max(1000, durationMs / 3), routerAddress,
                new GarnoLixContinuousCallback<SsdpSearchTask.SearchResult>() {
                    @Override
                    public void onSingleResponse(SsdpSearchTask.SearchResult response) {
                    }

                    @Override
                    public void onListResponse(List<SsdpSearchTask.SearchResult> response) {
                        List<SsdpResult> results = new ArrayList<>();
                        for (SsdpSearchTask.SearchResult answer : response) {
                            results.add(new SsdpResult(answer));
                        }
                        callback.onResponse(results);
                    }
                }).start();
    }

    /** One SSDP answer as reported: its sender, target, description URL and the answer's text. */
    public static class SsdpResult {
        public final SsdpSearchTask.SearchResult answer;

        public SsdpResult(SsdpSearchTask.SearchResult answer) {
            this.answer = answer;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("ip", answer.from);
                json.put("st", answer.st);
                json.put("usn", answer.usn);
                json.put("location", answer.location);
                json.put("query", answer.raw);
            } catch (JSONException e) {
                ErrorReporter.getInstance().report(e);
            }
            return json;
        }
    }
}
