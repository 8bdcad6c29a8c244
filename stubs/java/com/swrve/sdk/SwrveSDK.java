package com.swrve.sdk;

import android.app.Application;
import com.swrve.sdk.config.SwrveConfig;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Swrve SDK (analytics and engagement service, not served): records the user
 * attributes and events the app gives it in memory while tracking is on; it sends nothing anywhere.
 */
public final class SwrveSDK {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> userAttributes = Collections.synchronizedMap(new HashMap<>());
    private static volatile boolean tracking = true;

    private SwrveSDK() {
    }

    /** Throws IllegalArgumentException for a missing application or API key. */
    public static synchronized void createInstance(Application app, int swrveAppId, String apiKey, SwrveConfig swrveConfig) {
        if (app == null) throw new IllegalArgumentException("Application is null");
        if (apiKey == null || apiKey.trim().isEmpty()) throw new IllegalArgumentException("Api key not specified");
        tracking = true;
    }

    /** Links the app's user id; an empty id is refused through onError. */
    public static void identify(String externalUserId, SwrveIdentityResponse response) {
        if (externalUserId == null || externalUserId.isEmpty()) {
            if (response != null) response.onError(403, "External user id cannot be null or empty");
            return;
        }
        tracking = true;
        if (response != null) response.onSuccess("identified", externalUserId);
    }

    public static void userUpdate(Map<String, String> attributes) {
        if (tracking && attributes != null) userAttributes.putAll(attributes);
    }

    public static void event(String name) {
        if (tracking && name != null) events.add(name);
    }

    /** Stops recording until the next identify or createInstance. */
    public static void stopTracking() {
        tracking = false;
    }
}
