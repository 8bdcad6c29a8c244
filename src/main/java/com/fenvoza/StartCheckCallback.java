/*
 * Handles the start check's result. On true, it saves a flag for the API key in the device id
 * store. On false, it posts a RetryRunnable after 3000 ms on a Handler bound to the current
 * thread's Looper, so onResponse must run on a Looper thread.
 */
package com.fenvoza;

import android.os.Handler;

import com.garnolix.androidsdk.GarnoLixApiInternal;
import com.garnolix.androidsdk.GarnoLixCallback;

public class StartCheckCallback extends GarnoLixCallback<Boolean> {

  public final GarnoLixApiInternal api;

  public StartCheckCallback(GarnoLixApiInternal api) {
    this.api = api;
  }

  @Override
  public void onResponse(Boolean clientInString) {
    if(clientInString) {
      GarnoLixApiInternal.getDeviceIdStore(api).save(GarnoLixApiInternal.getApiKey(api), true);
    } else {
      // Try again in three seconds
      Handler handler = new Handler();
      handler.postDelayed(new RetryRunnable(this), 3000);
    }
  }
}
