package com.gallevo.sdk;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's Google Play services for the crash SDK's drive (Robolectric has none): they are
 * present, and the fused location provider keeps the callbacks it is given and hands them the
 * fixes of the drive ({@link #moveTo}); its current and last location is the last fix.
 */
public final class PlayServicesHost {
    static final List<LocationCallback> callbacks = new CopyOnWriteArrayList<>();
    static volatile Location location;

    private PlayServicesHost() {
    }

    /** The phone is at the fix: every location callback gets it, as the fused provider sends it. */
    static void moveTo(Location fix) {
        location = fix;
        for (LocationCallback callback : callbacks) {
            callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        }
    }

    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(LocationServices.class)
    public static class Fused {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? proxy == args[0]
                                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "fused";
                        }
                        for (Object arg : args == null ? new Object[0] : args) {
                            if (arg instanceof LocationCallback && method.getName().equals("requestLocationUpdates")) {
                                callbacks.add((LocationCallback) arg);
                            } else if (arg instanceof LocationCallback && method.getName().equals("removeLocationUpdates")) {
                                callbacks.remove(arg);
                            }
                        }
                        if (method.getName().equals("getCurrentLocation") || method.getName().equals("getLastLocation")) {
                            return Tasks.forResult(location);
                        }
                        return Task.class.isAssignableFrom(method.getReturnType()) ? Tasks.forResult(null) : null;
                    });
        }
    }
}
