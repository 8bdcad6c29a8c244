/*
 * Posts delayed work tagged with the hash of the current driver id, and builds Handlers that
 * deliver a message only when that hash still matches the current driver. postDelayed captures the
 * application context on first use, and getCurrentUserKey reads the driver id through it only when
 * the SDK was set up internally, so a handler sees no key until postDelayed has run once.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gallevo.sdk.database.GallevoSharedPreferences;

public final class HandlerFactory {
    private static Context appContext = null;

    private static String getCurrentUserKey() {
        if (appContext != null && GallevoSharedPreferences.getInstance(appContext).isSdkSetupInternally()) {
            String driverId;
            Context context = appContext;
            Object obj = GallevoImpl2.settingsLock;
            driverId = GallevoSharedPreferences.getInstance(context).getDriverId();
            return driverId;
        }
        return null;
    }

    public static Handler createHandler(Looper looper) {
        return new Handler(looper) {
            @Override
            public final void dispatchMessage(Message msg) {
                // Only deliver messages that were posted for the currently set up driver
                String key = HandlerFactory.getCurrentUserKey();
                // A null key never matches, so with no set-up driver the message is dropped here.
                if (key != null && key.hashCode() == msg.arg1) {
                    super.dispatchMessage(msg);
                }
                // A ScheduledTask callback is executed whether or not the message was delivered
                // above.
                Runnable callback = msg.getCallback();
                if (callback instanceof ScheduledTask) {
                    ((ScheduledTask) callback).execute();
                }
            }
        };
    }

    public static void postDelayed(Context context, Runnable action, long delayMillis, Handler handler) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        String key = getCurrentUserKey();
        Message message = Message.obtain(handler, action);
        message.arg1 = key == null ? "".hashCode() : key.hashCode();
        handler.sendMessageDelayed(message, delayMillis);
    }
}
