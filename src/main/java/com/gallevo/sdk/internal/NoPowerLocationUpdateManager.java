/*
 * Receives passive fused-location fixes through Play Services and delivers them as broadcasts to
 * NoPowerLocationUpdateReceiver. Start, stop and restart delegate to the inherited connection
 * handling. Once the client connects, onLocationConnected registers a no-power request;
 * onLocationDisconnecting removes it using the same cached PendingIntent and then drops that
 * intent.
 */
package com.gallevo.sdk.internal;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.gallevo.sdk.receiver.NoPowerLocationUpdateReceiver;

public final class NoPowerLocationUpdateManager extends PlayServicesLocationManager {
    /**
     * Used only as the request's fastest interval, and no regular interval is set, so this limits
     * how often fixes can be delivered.
     */
    private final long intervalMillis;

    /**
     * Created lazily and cached so that removeLocationUpdates gets the same intent that registered
     * the updates; cleared after removal.
     */
    private PendingIntent pendingIntent;

    NoPowerLocationUpdateManager(Context context, long intervalMillis) {
        super(context);
        this.intervalMillis = intervalMillis;
    }

    @Override
    public final boolean startUpdates(Context context) {
        requestUpdates();
        return true;
    }

    @Override
    public final void stopUpdates(Context context) {
        teardown();
    }

    @Override
    public final void onTick(long timestamp) {
    }

    @Override
    public final boolean shouldRestart(Context context) {
        return restartUpdates();
    }

    @Override
    protected final void onLocationConnected() {
        GallevoLogger.debugTagged("NoPowerLocationUpdateManager", "handleStart", "connected for noPowerLocation updates", new Object[0]);
        GooglePlayApiHelper.logOnFailure(LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, LocationRequest.create().setPriority(LocationRequest.PRIORITY_NO_POWER).setFastestInterval(this.intervalMillis), getPendingIntent()), "NoPowerLocationUpdateManager.requestActivityUpdates");
    }

    @Override
    protected final void onLocationDisconnecting() {
        GooglePlayApiHelper.logOnFailure(LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, getPendingIntent()), "NoPowerLocationUpdateManager:removeLocationUpdates");
        // Dropping the cached intent makes the next connection build a new one.
        this.pendingIntent = null;
        GallevoLogger.debugTagged("NoPowerLocationUpdateManager", "handleStop", "Stopped NoPowerLocation updates", new Object[0]);
    }

    @Override
    protected final void onConnectionAttempt() {
        // Wakes any thread waiting on GallevoImpl2.sessionLock after each connection attempt.
        Object lock = GallevoImpl2.sessionLock;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private PendingIntent getPendingIntent() {
        if (this.pendingIntent == null) {
            // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT
            this.pendingIntent = PendingIntents.broadcastForClass(this.context, NoPowerLocationUpdateReceiver.class, 0, 134217728);
        }
        return this.pendingIntent;
    }
}
