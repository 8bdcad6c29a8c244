/*
 * Merges stored internal driver attributes with the client's attributes into one JSON string. The
 * internal JSON is the base, and every key under the client's "attributes" object is copied over
 * it, so client values win on duplicate keys. Empty, null or unparsable internal JSON starts from
 * an empty object.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoDriverAttributes;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class DriverAttributesJson {
  static String mergeDriverAttributes(GallevoDriverAttributes clientAttributes,
      String internalAttributesJson) {
    final String TAG = "GallevoImplHelper";
    JSONObject combinedJson;
    if (internalAttributesJson != null && !internalAttributesJson.isEmpty()) {
      try {
        combinedJson = new JSONObject(internalAttributesJson);
      } catch (JSONException e) {
        GallevoLogger.debugWithException(TAG, "getAttributes", e,
            "Exception when creating internal driver attributes json");
        combinedJson = new JSONObject();
      }
    } else {
      combinedJson = new JSONObject();
    }
    if (clientAttributes != null) {
      JSONObject clientAttributesJson = clientAttributes.toJson();
      if (clientAttributesJson != null) {
        JSONObject clientAttributeJson =
            clientAttributesJson.optJSONObject("attributes");
        if (clientAttributeJson != null) {
          try {
            Iterator<String> keys = clientAttributeJson.keys();
            while (keys.hasNext()) {
              String key = keys.next();
              // Example: internal {"a":1,"b":2} with client attributes {"b":3} gives
              // {"a":1,"b":3}. A JSON failure mid-copy keeps the keys already copied.
              combinedJson.put(key, clientAttributeJson.get(key));
            }
          } catch (JSONException e) {
            GallevoLogger.debugWithException(TAG, "appendJson", e,
                "Exception when appending to json");
          }
        }
      }
    }

    return combinedJson.toString();
  }
}
