package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.database.GallevoSharedPreferences;

import java.util.Arrays;

/**
 * Represents the authentication response from Backend.
 */
public final class GallevoAuthenticateResponse {

  public byte[] sdkConfig;
  public SdkInitStatus sdkAuthStatusCode;
  public boolean isNetworkResponse = false;

  public GallevoAuthenticateResponse(byte[] sdkConfig, SdkInitStatus authStatusCode) {
    this.sdkConfig = sdkConfig;
    sdkAuthStatusCode = authStatusCode;
  }

  /**
   * Gets the Authentication Response from Backend or from the stored shared preferences.
   *
   * @param oldSharedPref     previous shared pref
   * @param config            gallevo configuration object
   * @return the network response when the stored state cannot be reused, the stored sdk config
   * with status OK when it can, or null when no sdk config is stored.
   */
  public static GallevoAuthenticateResponse resolve(
          Context context,
          GallevoSharedPreferences oldSharedPref,
          GallevoConfiguration config,
          String sdkToken) {

    GallevoAuthenticateResponse response = null;

    //if either outdated library or subscribed to different org. then authenticate again
    if (!SdkConfigUtil.meetsMinVersion(oldSharedPref.getSdkConfig()) ||
            !SdkUtils.isSameConfiguration(config, oldSharedPref.getGallevoConfiguration()) ||
            oldSharedPref.getLastAuthenticationSuccessTimestamp() < 0) {
      response = SdkUtils.authenticate(context, config, sdkToken);
      // This assumes authenticate returns a non-null response; a null return would throw here.
      response.isNetworkResponse = true;
    } else if (oldSharedPref.getSdkConfig() != null) {
      response = new GallevoAuthenticateResponse(
              oldSharedPref.getBinarySdkConfig(), SdkInitStatus.OK);
      response.isNetworkResponse = false;
    }
    return response;
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof GallevoAuthenticateResponse) {
      GallevoAuthenticateResponse that = (GallevoAuthenticateResponse) other;
      // isNetworkResponse is left out of equals but is used in hashCode, so two equal responses
      // can have different hash codes.
      return this.sdkAuthStatusCode == that.sdkAuthStatusCode &&
              Arrays.equals(this.sdkConfig, that.sdkConfig);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    int result = sdkAuthStatusCode != null ? sdkAuthStatusCode.hashCode() : 0;
    result = 31 * result + Arrays.hashCode(sdkConfig);
    result = 31 * result + (isNetworkResponse ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "GallevoAuthenticateResponse{" +
            "sdkAuthStatusCode=" + sdkAuthStatusCode +
            ", sdkConfig="       + SdkConfigUtil.fromBinary(sdkConfig) +
            ", isNetworkResponse=" + isNetworkResponse +
            '}';
  }
}
