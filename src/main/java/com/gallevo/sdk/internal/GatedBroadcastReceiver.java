/*
 * Base class for receivers registered with a local broadcast manager, which passes intents on to
 * the subclass only while its own registered flag is set.
 */
package com.gallevo.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class GatedBroadcastReceiver extends BroadcastReceiver {
    private boolean registered;

    public final void register(LocalBroadcastManager localBroadcastManager,
                               IntentFilter intentFilter) {
        // The flag is set before registering, so an intent delivered as soon as registration
        // completes is not dropped.
        this.registered = true;
        localBroadcastManager.registerReceiver(this, intentFilter);
    }

    public final void unregister(LocalBroadcastManager localBroadcastManager) {
        localBroadcastManager.unregisterReceiver(this);
        this.registered = false;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Intents that arrive after unregister has cleared the flag are ignored.
        if (this.registered) {
            this.handleIntent(context, intent);
        }
    }

    public abstract void handleIntent(Context context, Intent intent);
}
