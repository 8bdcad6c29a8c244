package com.swrve.sdk;

import android.app.Activity;
import android.app.NotificationChannel;

/** Stand-in for the Swrve SDK's push notification settings (not served): holds what it is given. */
public final class SwrveNotificationConfig {
    private final int iconDrawableId;
    private final int iconMaterialDrawableId;
    private final NotificationChannel defaultNotificationChannel;
    private final Class<? extends Activity> activityClass;
    private final int largeIconDrawableId;

    private SwrveNotificationConfig(Builder builder) {
        iconDrawableId = builder.iconDrawableId;
        iconMaterialDrawableId = builder.iconMaterialDrawableId;
        defaultNotificationChannel = builder.defaultNotificationChannel;
        activityClass = builder.activityClass;
        largeIconDrawableId = builder.largeIconDrawableId;
    }

    public int getIconDrawableId() {
        return iconDrawableId;
    }

    public int getIconMaterialDrawableId() {
        return iconMaterialDrawableId;
    }

    public NotificationChannel getDefaultNotificationChannel() {
        return defaultNotificationChannel;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    public int getLargeIconDrawableId() {
        return largeIconDrawableId;
    }

    public static final class Builder {
        private final int iconDrawableId;
        private final int iconMaterialDrawableId;
        private final NotificationChannel defaultNotificationChannel;
        private Class<? extends Activity> activityClass;
        private int largeIconDrawableId;

        public Builder(int iconDrawableId, int iconMaterialDrawableId, NotificationChannel defaultNotificationChannel) {
            this.iconDrawableId = iconDrawableId;
            this.iconMaterialDrawableId = iconMaterialDrawableId;
            this.defaultNotificationChannel = defaultNotificationChannel;
        }

        public Builder activityClass(Class<? extends Activity> activityClass) {
            this.activityClass = activityClass;
            return this;
        }

        public Builder largeIconDrawableId(int largeIconDrawableId) {
            this.largeIconDrawableId = largeIconDrawableId;
            return this;
        }

        public SwrveNotificationConfig build() {
            return new SwrveNotificationConfig(this);
        }
    }
}
