package com.gallevo.sdk.internal;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * Listens, while a trip manager runs, to the system broadcasts about settings the SDK depends on
 * (location providers, power saving, airplane mode, Bluetooth, Wi-Fi and connectivity) and hands
 * them to the {@link SettingsWatcher}.
 */
final class BeaconManager {
    private final Context context;
    private final SettingsWatcher watcher;
    /**
     * Non-null exactly while registered, so start and stop can be called again without effect.
     */
    private BroadcastReceiver receiver;

    BeaconManager(Context context, SettingsWatcher watcher) {
        this.context = context;
        this.watcher = watcher;
    }

    /**
     * Registers at most once; a second start before stop does nothing. With a null watcher nothing
     * is ever registered.
     */
    synchronized void start(Context context) {
        if (receiver != null || watcher == null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                String action = intent.getAction();
                // Wi-Fi and connectivity changes count as network changes; every other action in
                // the filter is a setting change.
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)
                        || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    watcher.onNetworkChanged(receiverContext);
                } else {
                    watcher.onSettingChanged(receiverContext);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context so that stop, given any context, unregisters from
        // the same one.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    synchronized void stop(Context context) {
        if (receiver == null) {
            return;
        }
        // Unregistering must use the same context the receiver was registered on, so this also
        // goes through the application context.
        context.getApplicationContext().unregisterReceiver(receiver);
        receiver = null;
    }
}
