/*
 * Volley string request whose JSON body is built each time Volley asks for it. The body holds the
 * constructor's flags plus the platform, the OS version, the package name from the client's
 * Context and the Build device fields. The headers add the API key read from the HttpApi client
 * and the client UUID. The listener and error listener passed in receive the reply as Volley
 * delivers it.
 */
package com.fenvoza;

import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that adds the X-RT-API-KEY and X-RT-CLIENT-ID headers and the client info fields to the
 * body as JSON
 */
public class ClientInfoRequest extends StringRequest {

  /**
   * Supplies both the Context for the appId field and the key for the API key header.
   */
  public final HttpApi client;

  public final boolean batterySaverEnabled;
  public final boolean isFragmentScan;
  public final UUID clientId;

  public final String appVersion;
  public final String runId;
  public final boolean isQuickScan;
  public final boolean isHealthCheck;
  public final boolean locationPermissionDenied;
  public final boolean locationDisabled;

  /**
   * Only stores the values; nothing is read until Volley calls getBody and getHeaders, so clientId
   * must be non-null by then or its toString call throws.
   */
  public ClientInfoRequest(
      HttpApi client,
      int method,
      String url,
      Response.Listener<String> listener,
      Response.ErrorListener errorListener,
      String appVersion,
      String runId,
      boolean isQuickScan,
      boolean isHealthCheck,
      boolean locationPermissionDenied,
      boolean locationDisabled,
      boolean batterySaverEnabled,
      boolean isFragmentScan,
      UUID clientId) {
    super(method, url, listener, errorListener);
    this.client = client;

    this.appVersion = appVersion;
    this.runId = runId;
    this.isQuickScan = isQuickScan;
    this.isHealthCheck = isHealthCheck;
    this.locationPermissionDenied = locationPermissionDenied;
    this.locationDisabled = locationDisabled;
    this.batterySaverEnabled = batterySaverEnabled;
    this.isFragmentScan = isFragmentScan;
    this.clientId = clientId;
  }

  /**
   * Builds a new object on every call, nesting brand, manufacturer, product and model under
   * "deviceType".
   */
  @Override
  public byte[] getBody() {
    JSONObject json = new JSONObject();
    try {
      // Platform
      json.put("platform", "Android");

      // OsVersion
      json.put("osVersion", Build.VERSION.RELEASE);

      json.put("appVersion", this.appVersion);

      // The client version is a fixed string here, not the appVersion passed in.
      json.put("clientVersion", "9.5.1");

      // appId
      json.put("appId", HttpApi.getContext(client).getPackageName());

      json.put("runId", this.runId);
      json.put("isQuickScan", this.isQuickScan);
      json.put("isHealthCheck", this.isHealthCheck);
      json.put("locationPermissionDenied", this.locationPermissionDenied);
      json.put("locationDisabled", this.locationDisabled);
      json.put("batterySaverEnabled", this.batterySaverEnabled);
      // The key is written only when true, so a false value leaves it out rather than sending
      // false.
      if (this.isFragmentScan) {
        json.put("isFragmentScan", this.isFragmentScan);
      }

      // DeviceTypeJSON
      JSONObject deviceType = new JSONObject();
      deviceType.put("brand", Build.BRAND);
      deviceType.put("manufacturer", Build.MANUFACTURER);
      deviceType.put("product", Build.PRODUCT);
      deviceType.put("model", Build.MODEL);
      json.put("deviceType", deviceType);

    } catch (JSONException e) {
    }

    // If a put throws, the fields added so far are still sent. getBytes uses the platform default
    // charset, which on Android is UTF-8 and matches the declared content type.
    return json.toString().getBytes();
  }

  @Override
  public String getBodyContentType() {
    return "application/json; charset=UTF-8";
  }

  /**
   * Copies Volley's base headers into a new mutable map before adding the two custom ones.
   */
  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
    headers.put("X-RT-API-KEY", HttpApi.getApiKey(client));
    headers.put("X-RT-CLIENT-ID", this.clientId.toString());
    return headers;
  }
}
