package com.swrve.sdk;

import android.app.Activity;
import android.app.NotificationChannel;

/** Stand-in for the Swrve SDK's push notification settings (not served): the stand-in sends no pushes, so it keeps none. */
public final class SwrveNotificationConfig {
    private SwrveNotificationConfig() {
    }

    public static final class Builder {
        public Builder(int iconDrawableId, int iconMaterialDrawableId, NotificationChannel defaultNotificationChannel) {
        }

        public Builder activityClass(Class<? extends Activity> activityClass) {
            return this;
        }

        public Builder largeIconDrawableId(int largeIconDrawableId) {
            return this;
        }

        public SwrveNotificationConfig build() {
            return new SwrveNotificationConfig();
        }
    }
}
