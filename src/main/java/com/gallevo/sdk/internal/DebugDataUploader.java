/*
 * Uploads locally stored debug data items in one batch and, after a successful post, prunes the
 * store. upload loads every item and keeps only those whose type is among the keys extracted from
 * the given upload config. It serialises each kept item as a type, key and value JSON object and
 * posts the array with the configured SDK key. The job is checked for cancellation between items
 * and just before the request, and any early return leaves the store untouched.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.database.GallevoSharedPreferences;

import java.util.List;
import java.util.Set;

import kotlinx.coroutines.Job;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DebugDataUploader {
    private final Context context;
    private final DebugDataStore debugDataStore;

    DebugDataUploader(Context context, DebugDataStore debugDataStore) {
        this.context = context;
        this.debugDataStore = debugDataStore;
    }

    final void upload(UploadSdkConfig dataTypeUploadConfig, Job job) {
        Set<String> extractKeys = SdkConfigUtil.extractKeys(dataTypeUploadConfig);
        List<DebugDataStore.DebugDataItem> loadAll = this.debugDataStore.loadAll();
        if (loadAll.isEmpty()) {
            return;
        }

        final GallevoConfiguration gallevoConfiguration = GallevoSharedPreferences.getInstance(this.context).getGallevoConfiguration();
        // Without a stored configuration there is no SDK key to send, so nothing is uploaded and
        // the items stay.
        if (gallevoConfiguration == null) {
            return;
        }
        final String sdkKey = gallevoConfiguration.getSdkKey();
        final JSONArray jsonArray = new JSONArray();
        // Newest timestamp among the items put into the batch; after a 200 response it becomes the
        // deletion cutoff.
        long maxTimestamp = 0;
        for (DebugDataStore.DebugDataItem debugDataItem : loadAll) {
            if (extractKeys.contains(debugDataItem.getType())) {
                try {
                    JSONObject itemJson = new JSONObject();
                    itemJson.put("type", debugDataItem.getType());
                    itemJson.put("key", debugDataItem.getKey());
                    itemJson.put("value", debugDataItem.getValue());
                    maxTimestamp = Math.max(maxTimestamp, debugDataItem.getTimestamp());
                    jsonArray.put(itemJson);
                    if (job.isCancelled()) {
                        return;
                    }
                } catch (JSONException e) {
                    GallevoLogger.debugTagged("DebugDataUploader", "upload", ExceptionMessages.appendMessage(e, Strings.startBuilder("UploadDebugData error:")), new Object[0]);
                }
            }
        }
        if (jsonArray.length() == 0) {
            return;
        }
        if (job.isCancelled()) {
            return;
        }

        final int statusCode = HttpClient.postDebugData("debugData", this.context, jsonArray, sdkKey, null).statusCode;
        // Only status 200 counts as success and triggers the deletion. Any other status, including
        // other 2xx codes, only logs that status and leaves the data in place.
        if (statusCode == 200) {
            this.debugDataStore.deleteOlderThan(maxTimestamp);
            GallevoLogger.debugTagged("DebugDataUploader", "upload", "Uploaded debug data: %d points", Integer.valueOf(jsonArray.length()));
            return;
        }
        GallevoLogger.debugTagged("DebugDataUploader", "upload", "Debug data upload failed with status: %d", Integer.valueOf(statusCode));
    }
}
