package com.gallevo.sdk.utilities;

import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.data.GeofenceBreachEvent;

/**
 * What the SDK asks of a platform's mobile services (Google Play services, or a plug-in's).
 */
public interface MobileServicesHelper {
    boolean areMobileServicesAvailable(Context context);

    boolean areMobilesServicesMissing(Context context);

    GeofenceBreachEvent getGeofenceBreachEvent(Intent intent);

    boolean isMobileServicesUpdateRequired(Context context);
}
