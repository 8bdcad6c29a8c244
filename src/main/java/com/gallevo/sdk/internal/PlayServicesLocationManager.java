package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Manages a Google Play services connection used for location updates.
 */
public abstract class PlayServicesLocationManager extends LocationUpdater implements
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

  protected Context context;
  protected GoogleApiClient apiClient;
  protected boolean connected;
  private boolean restartPending;

  protected PlayServicesLocationManager(Context ctx) {
    // Keeps the application context so the manager does not hold on to an activity or service.
    this.context = ctx.getApplicationContext();
  }

  /**
   * Called right after a connection result has been received, successful or not.
   */
  protected abstract void onConnectionAttempt();

  /**
   * Called when we are connected to google play services.
   */
  protected abstract void onLocationConnected();

  /**
   * Called when we are about to disconnect
   */
  protected abstract void onLocationDisconnecting();

  /**
   * While a connection is pending, defers until it completes. Without a client, starts one and
   * retries. Otherwise updates are requested on the connected client.
   */
  protected final void requestUpdates() {

    // A client exists but has not connected yet: remember the request, and onConnected repeats it.
    if (apiClient != null && !connected) {
      restartPending = true;
      return;
    }

    if (apiClient == null) {
      boolean restartedClient = restartUpdates();
      // if restarting the updates restarts the client, do the request then
      if (restartedClient) {
        // The fresh client is not yet connected, so this call only sets restartPending.
        requestUpdates();
      }
      return;
    }

    onLocationConnected();
  }

  /**
   * Connects synchronously if needed so that updates can be removed, then disconnects.
   */
  protected final void teardown() {
    // Location updates can only be removed on a connected client, so without one, one is connected
    // here, blocking the calling thread.
    if (apiClient == null || !connected) {
      if (!AndroidApiHelper.hasDetectionPermissions(context)) {
        return;
      }

      GallevoLogger.debugTagged("LocationManager", "teardown", "Blocking connect for Location Updates");
      if (apiClient == null) {
        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
      }
      apiClient.blockingConnect();
    }

    doStop();
  }

  @Override
  public final void onConnected(Bundle connectionHint) {
    // The connection check runs on the handler thread, where the client may already have been
    // dropped or replaced.
    ZdHandlers.postWithContext(context, new Runnable() {
      @Override
      public void run() {
        if (apiClient == null) {
          return;
        }

        if (!apiClient.isConnected()) {
          return;
        }

        GallevoLogger.debugTagged("LocationManager$1", "run", "connected for location updates");
        onLocationConnected();
        // Set after onLocationConnected so that a request made in the meantime is deferred.
        connected = true;

        if (restartPending) {
          restartPending = false;
          requestUpdates();
        }
      }
    });

    onConnectionAttempt();
  }

  @Override
  public final void onConnectionFailed(final ConnectionResult result) {
    ZdHandlers.postWithContext(context, new Runnable() {
      @Override
      public void run() {
        GallevoLogger.debugTagged("LocationManager$3", "run",
            "Connection to Location client failed: %s", result.toString());

        new RuntimeException(getClass().getName()
            + ":LocationClient Connection Failed : " + result);

        // The failed client is dropped, so the delayed retry goes through connectOrStart and
        // builds a new one.
        doStop();

        // while a restart is pending, we won't reconnect here, only
        // when the restart occurs
        if (restartPending) {
          restartPending = false;
          return;
        }

        // try to reconnect
        ZdHandlers.postWithContextDelayed(
            context, new RetryConnectTask(PlayServicesLocationManager.this), 60000L);
      }
    });
    onConnectionAttempt();
  }

  @Override
  public final void onConnectionSuspended(final int cause) {

    ZdHandlers.postWithContext(context, new Runnable() {
      @Override
      public void run() {
        GooglePlayApiHelper.handleOnConnectionSuspended(context, "LocationClient",
            Clock.currentTimeMillis(), cause);
      }
    });
  }

  /**
   * Reconnects an existing client, or creates one when the client was dropped.
   */
  static void connectOrStart(PlayServicesLocationManager locationManager) {
    if (locationManager.apiClient != null) {
      locationManager.apiClient.connect();
    } else {
      locationManager.doStart();
    }
  }

  /**
   * Clears any deferred request first; returns true only when a new client was created.
   */
  protected final boolean restartUpdates() {
    restartPending = false;
    return doStart();
  }

  /**
   * Broadcasts the location permission state and, if permitted, creates and connects a new client
   * when none exists.
   */
  private boolean doStart() {
    ThreadAssertions.assertOnMainThread();

    // An existing client is kept; returns false and creates nothing.
    if (apiClient != null) {
      return false;
    }

    boolean hasFeaturePermissions = AndroidApiHelper.hasDetectionPermissions(this.context);
    // The permission state is broadcast on every start attempt, allowed or not.
    Intent locationPermissionIntent = new Intent("com.gallevo.sdk.LOCATION_PERMISSION");
    locationPermissionIntent.putExtra("LOCATION_PERMISSION_STATE_EXTRA_KEY", hasFeaturePermissions);
    LocalBroadcastManager.getInstance(context).sendBroadcast(locationPermissionIntent);

    if (!hasFeaturePermissions) {
      GallevoLogger.debugTagged("LocationManager", "doStart", "Location permission denied, not requesting location updates");
      return false;
    }

    apiClient =
        new GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();

    apiClient.connect();
    GallevoLogger.debugTagged("LocationManager", "doStart", "Connecting for Location Updates.");

    return true;
  }

  private void doStop() {
    ThreadAssertions.assertOnMainThread();

    if (apiClient == null) {
      return;
    }

    if (apiClient.isConnected()) {
      // The subclass is notified only while still connected, so it can remove its updates before
      // the disconnect.
      onLocationDisconnecting();
    }

    apiClient.disconnect();
    // Clearing the client and flag lets the next start create a new client.
    apiClient = null;
    connected = false;
  }
}
