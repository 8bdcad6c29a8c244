package com.swrve.sdk.config;

import com.swrve.sdk.SwrveNotificationConfig;

/** Stand-in for the Swrve SDK's configuration (not served): holds the notification settings. */
public class SwrveConfig {
    public SwrveNotificationConfig notificationConfig;
}
