/*
 * Reads the "source" field from the first object of the activity's JSON array, falling back to
 * "gms" when that field is absent or parsing fails.
 */
package com.gallevo.sdk.internal

import com.gallevo.sdk.data.RecognizedActivity
import org.json.JSONArray
import org.json.JSONException
import com.gallevo.sdk.internal.GallevoLogger.debugWithException

fun RecognizedActivity.getSource(): String {
    return try {
        // An empty array also throws here and takes the fallback.
        val firstActivity = JSONArray(activity).getJSONObject(0)
        firstActivity.optString("source", "gms")
    } catch (e: JSONException) {
        debugWithException(
                "ActivitySourceKt",
                "getSource", e,
                "Exception when checking source of RecognizedActivity: $activity"
        )
        "gms"
    }
}
