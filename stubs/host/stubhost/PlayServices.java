package stubhost;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * Stand-in for the phone's Google Play services and geocoder inside the host (Robolectric has
 * neither): shadows registered for every run (src/test/resources/robolectric.properties) that answer
 * from the device's settings (DeviceSettings, stubs/device.properties) and from what the app gave
 * them. The fused location provider answers the device's location (none where none is set) and keeps
 * the update callbacks, its fixes carrying the speed and bearing of the move from the last fix; activity
 * recognition and geofencing keep the PendingIntents and geofences and send them the activities and
 * transitions the run makes ({@link #moveTo}, {@link #activityTransition}), as Play services sends them.
 * A GoogleApiClient connects at once (Play services are present); through it the fused provider keeps
 * PendingIntents for fixes, and the location settings are met where the device has a location. The
 * geocoder answers the address of the run's place nearest a point.
 * Calls the app doesn't make fail as before, with API_NOT_CONNECTED.
 */
public final class PlayServices {
    private static final Map<LocationCallback, Executor> locationCallbacks = new LinkedHashMap<>();
    private static final List<PendingIntent> transitionIntents = new ArrayList<>();
    private static final List<PendingIntent> activityIntents = new ArrayList<>();
    private static final List<PendingIntent> locationIntents = new ArrayList<>();
    /** The last fix sent to the location callbacks: the next one's speed and bearing are those of the move from it. */
    private static Location lastFix;
    /** Registered geofences, with the PendingIntent each one is sent to and whether the device was inside. */
    private static final Map<String, Fence> geofences = new LinkedHashMap<>();

    private PlayServices() {
    }

    private static final class Fence {
        final Geofence geofence;
        final PendingIntent intent;
        boolean inside;

        Fence(Geofence geofence, PendingIntent intent, boolean inside) {
            this.geofence = geofence;
            this.intent = intent;
            this.inside = inside;
        }
    }

    /** The request ids of the geofences the app has registered. */
    public static synchronized List<String> geofenceIds() {
        return new ArrayList<>(geofences.keySet());
    }

    /** The device moves: the fused provider reports the new fix and the geofences it enters or leaves fire. */
    public static void moveTo(double latitude, double longitude) {
        DeviceSettings.set("location", latitude + "," + longitude);
        Location fix = location();
        List<Map.Entry<LocationCallback, Executor>> callbacks;
        List<PendingIntent> intents;
        synchronized (PlayServices.class) {
            lastFix = fix;
            callbacks = new ArrayList<>(locationCallbacks.entrySet());
            intents = new ArrayList<>(locationIntents);
            crossGeofences(fix);
        }
        for (Map.Entry<LocationCallback, Executor> callback : callbacks) deliver(callback.getKey(), callback.getValue(), fix);
        for (PendingIntent pending : intents) {
            send(pending, new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Collections.singletonList(fix))));
        }
    }

    /** Each geofence whose side of its border the fix changes is sent its transition, where it asked for that one. */
    private static void crossGeofences(Location fix) {
        for (Fence fence : geofences.values()) {
            boolean inside = inside(fence.geofence, fix);
            // Only ENTER and EXIT are ever sent. A DWELL transition after the loitering delay,
            // which Play services send, never comes here, and a geofence's expiration never
            // removes it.
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            if (inside != fence.inside && (fence.geofence.getTransitionTypes() & transition) != 0) {
                Parcel parcel = Parcel.obtain();
                ((Parcelable) fence.geofence).writeToParcel(parcel, 0);
                ArrayList<byte[]> list = new ArrayList<>(Collections.singletonList(parcel.marshall()));
                parcel.recycle();
                send(fence.intent, new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                    .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                    .putExtra("com.google.android.location.intent.extra.triggering_location", fix));
            }
            fence.inside = inside;
        }
    }

    /**
     * The device's activity changes (DetectedActivity type, ActivityTransition type): each PendingIntent
     * registered for transitions is told, and each registered for activity updates gets the activity the
     * device is now in (after an exit, an unknown one).
     */
    public static void activityTransition(int activityType, int transitionType) {
        Intent intent = new Intent();
        ActivityTransitionEvent event = new ActivityTransitionEvent(activityType, transitionType, SystemClock.elapsedRealtimeNanos());
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Collections.singletonList(event)), intent,
            "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        Intent update = new Intent();
        int now = transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER ? activityType : DetectedActivity.UNKNOWN;
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityRecognitionResult(new DetectedActivity(now, 100),
            System.currentTimeMillis(), SystemClock.elapsedRealtime()), update, "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT");
        List<PendingIntent> intents;
        List<PendingIntent> updates;
        synchronized (PlayServices.class) {
            intents = new ArrayList<>(transitionIntents);
            updates = new ArrayList<>(activityIntents);
        }
        for (PendingIntent pending : intents) send(pending, intent);
        for (PendingIntent pending : updates) send(pending, update);
    }

    private static void send(PendingIntent pending, Intent fillIn) {
        try {
            pending.send(ApplicationProvider.getApplicationContext(), 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean inside(Geofence geofence, Location fix) {
        if (fix == null) return false;
        float[] distance = new float[1];
        Location.distanceBetween(geofence.getLatitude(), geofence.getLongitude(), fix.getLatitude(), fix.getLongitude(), distance);
        return distance[0] <= geofence.getRadius();
    }

    /**
     * The device's location as the fused provider reports it, or null where none is set; with the speed
     * and bearing of the move from the last fix, over the time between (the device's clock).
     */
    static Location location() {
        double[] at = DeviceSettings.location();
        if (at == null) return null;
        Location location = new Location("fused");
        location.setLatitude(at[0]);
        location.setLongitude(at[1]);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Location last = lastFix;
        long nanos = last == null ? 0 : location.getElapsedRealtimeNanos() - last.getElapsedRealtimeNanos();
        if (nanos > 0) {
            location.setSpeed(last.distanceTo(location) * 1e9f / nanos);
            if (location.getSpeed() > 0) location.setBearing(last.bearingTo(location));
        }
        return location;
    }

    private static void deliver(LocationCallback callback, Executor executor, Location fix) {
        if (fix != null) executor.execute(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix))));
    }

    private static Task<Object> notHere(String method) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, method + " is not in the host's Play services")));
    }

    @SuppressWarnings("unchecked")
    private static <T> T client(Class<T> type, Client handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return "host " + type.getSimpleName();
                default:
                    synchronized (PlayServices.class) {
                        Object answer = handler.call(method.getName(), args == null ? new Object[0] : args);
                        return answer != null ? answer : notHere(method.getName());
                    }
            }
        });
    }

    private interface Client {
        /** The call's Task, or null for a call the stand-in doesn't make. */
        Task<?> call(String method, Object[] args);
    }

    private static final FusedLocationProviderClient fused = client(FusedLocationProviderClient.class, (method, args) -> {
        switch (method) {
            // No location permission is checked here, where Play services refuse these calls when
            // the app lacks one.
            case "getLastLocation":
            case "getCurrentLocation":
                return Tasks.forResult(location());
            case "requestLocationUpdates":
                // The LocationRequest's interval and priority are ignored. Fixes come once at
                // registration and then at each moveTo, where Play services send them on the
                // request's schedule.
                if (args.length != 3 || !(args[1] instanceof LocationCallback || args[2] instanceof LocationCallback)) return null;
                LocationCallback callback = (LocationCallback) (args[1] instanceof LocationCallback ? args[1] : args[2]);
                Executor executor = args[1] instanceof Executor ? (Executor) args[1] : new Handler((Looper) args[2])::post;
                locationCallbacks.put(callback, executor);
                deliver(callback, executor, location());
                return Tasks.forResult(null);
            case "removeLocationUpdates":
                if (!(args[0] instanceof LocationCallback)) return null;
                locationCallbacks.remove(args[0]);
                return Tasks.forResult(null);
            default:
                return null;
        }
    });

    private static final ActivityRecognitionClient recognition = client(ActivityRecognitionClient.class, (method, args) -> {
        switch (method) {
            case "requestActivityTransitionUpdates":
                // The transition request in args[0] is ignored, so every transition reaches every
                // intent. Play services send only the activity transitions that were requested.
                transitionIntents.remove(args[1]);
                transitionIntents.add((PendingIntent) args[1]);
                return Tasks.forResult(null);
            case "removeActivityTransitionUpdates":
                transitionIntents.remove(args[0]);
                return Tasks.forResult(null);
            case "requestActivityUpdates":
                activityIntents.remove(args[1]);
                activityIntents.add((PendingIntent) args[1]);
                return Tasks.forResult(null);
            case "removeActivityUpdates":
                activityIntents.remove(args[0]);
                return Tasks.forResult(null);
            default:
                return null;
        }
    });

    private static final GeofencingClient geofencing = client(GeofencingClient.class, (method, args) -> {
        switch (method) {
            case "addGeofences":
                GeofencingRequest request = (GeofencingRequest) args[0];
                Location fix = location();
                for (Geofence geofence : request.getGeofences()) {
                    // with the initial ENTER trigger, a device already inside is told so at once
                    boolean told = (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) == 0 && inside(geofence, fix);
                    geofences.put(geofence.getRequestId(), new Fence(geofence, (PendingIntent) args[1], told));
                }
                crossGeofences(fix);
                return Tasks.forResult(null);
            case "removeGeofences":
                if (args[0] instanceof PendingIntent) geofences.values().removeIf(fence -> fence.intent.equals(args[0]));
                else geofences.keySet().removeAll((List<?>) args[0]);
                return Tasks.forResult(null);
            default:
                return null;
        }
    });

    /** As a new process's Play services: nothing registered, the run's settings. */
    public static synchronized void reset() {
        locationCallbacks.clear();
        transitionIntents.clear();
        activityIntents.clear();
        locationIntents.clear();
        lastFix = null;
        geofences.clear();
        DeviceSettings.reset();
    }

    /**
     * Robolectric resets its shadow providers after each test (this one is named in
     * src/test/resources/META-INF/services): the next test's process starts with fresh Play services.
     */
    public static final class Reset implements ShadowProvider {
        @Override
        public void reset(ClassTracker classTracker) {
            PlayServices.reset();
        }

        @Override
        public String[] getProvidedPackageNames() {
            return new String[0];
        }

        @Override
        public Collection<Map.Entry<String, String>> getShadows() {
            return Collections.emptyList();
        }
    }

    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return fused;
        }

        @Implementation
        protected static GeofencingClient getGeofencingClient(Context context) {
            return geofencing;
        }
    }

    @Implements(ActivityRecognition.class)
    public static class ShadowActivityRecognition {
        @Implementation
        protected static ActivityRecognitionClient getClient(Context context) {
            return recognition;
        }
    }

    /** A GoogleApiClient, as Play services connect it: at once, telling its callbacks on the main thread. */
    @Implements(GoogleApiClient.Builder.class)
    public static class ShadowGoogleApiClientBuilder {
        @RealObject private GoogleApiClient.Builder builder;
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
            callbacks.add(callback);
            return builder;
        }

        @Implementation
        protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
            return builder; // a connection never fails here
        }

        @Implementation
        protected GoogleApiClient build() {
            return new ApiClient(callbacks);
        }
    }

    private static final class ApiClient extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        private volatile boolean connected;

        ApiClient(List<ConnectionCallbacks> callbacks) {
            this.callbacks = callbacks;
        }

        @Override public ConnectionResult blockingConnect() {
            connected = true;
            return new ConnectionResult(ConnectionResult.SUCCESS);
        }

        @Override public ConnectionResult blockingConnect(long time, TimeUnit unit) {
            return blockingConnect();
        }

        @Override public void connect() {
            if (connected) return;
            connected = true;
            for (ConnectionCallbacks callback : callbacks) new Handler(Looper.getMainLooper()).post(() -> callback.onConnected(null));
        }

        @Override public void disconnect() {
            connected = false;
        }

        @Override public void reconnect() {
            disconnect();
            connect();
        }

        @Override public boolean isConnected() {
            return connected;
        }

        @Override public boolean isConnecting() {
            return false;
        }

        @Override public ConnectionResult getConnectionResult(Api<?> api) { throw notHere("getConnectionResult"); }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { throw notHere("clearDefaultAccountAndReconnect"); }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { throw notHere("dump"); }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks callback) { throw notHere("registerConnectionCallbacks"); }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { throw notHere("registerConnectionFailedListener"); }
        @Override public void stopAutoManage(FragmentActivity activity) { throw notHere("stopAutoManage"); }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callback) { throw notHere("unregisterConnectionCallbacks"); }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { throw notHere("unregisterConnectionFailedListener"); }
        @Override public boolean hasConnectedApi(Api<?> api) { throw notHere("hasConnectedApi"); }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callback) { throw notHere("isConnectionCallbacksRegistered"); }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { throw notHere("isConnectionFailedListenerRegistered"); }

        private static UnsupportedOperationException notHere(String method) {
            return new UnsupportedOperationException(method + " is not in the host's Play services");
        }
    }

    /** LocationServices.FusedLocationApi (its class in play-services-location 21.0.1): updates to a PendingIntent. */
    @Implements(className = "com.google.android.gms.internal.location.zzau")
    public static class ShadowFusedLocationApi {
        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent intent) {
            synchronized (PlayServices.class) {
                locationIntents.remove(intent);
                locationIntents.add(intent);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, PendingIntent intent) {
            synchronized (PlayServices.class) {
                locationIntents.remove(intent);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    /** LocationServices.SettingsApi (its class in play-services-location 21.0.1): met where the device has a location. */
    @Implements(className = "com.google.android.gms.internal.location.zzcc")
    public static class ShadowSettingsApi {
        @Implementation
        protected PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            // RESOLUTION_REQUIRED comes here with no resolution PendingIntent, so hasResolution()
            // is false. Play services attach one that opens the location settings dialog.
            boolean on = DeviceSettings.location() != null;
            return PendingResults.immediatePendingResult(new LocationSettingsResult(
                new Status(on ? CommonStatusCodes.SUCCESS : CommonStatusCodes.RESOLUTION_REQUIRED),
                new LocationSettingsStates(on, on, false, true, true, false)));
        }
    }

    /** Play services are installed and up to date. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowGoogleApiAvailability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The geocoder answers the address of the run's place nearest the point, within 200 m, for every Geocoder alike. */
    @Implements(Geocoder.class)
    public static class ShadowDeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Latitude and longitude are not range-checked here, where Geocoder throws
            // IllegalArgumentException for values outside ±90 and ±180.
            List<Address> addresses = new ArrayList<>();
            DeviceSettings.Place nearest = null;
            float best = 200f;
            for (DeviceSettings.Place place : DeviceSettings.places()) {
                float[] distance = new float[1];
                Location.distanceBetween(latitude, longitude, place.latitude, place.longitude, distance);
                if (distance[0] <= best) {
                    best = distance[0];
                    nearest = place;
                }
            }
            // This gives at most one address whatever maxResults is, where a real geocoder may
            // return up to that many.
            if (nearest != null && maxResults > 0) {
                Address address = new Address(Locale.getDefault());
                address.setFeatureName(nearest.name);
                address.setSubThoroughfare(nearest.houseNumber);
                address.setThoroughfare(nearest.street);
                address.setLocality(nearest.city);
                address.setAdminArea(nearest.state);
                address.setPostalCode(nearest.postalCode);
                address.setCountryCode(nearest.countryCode);
                address.setAddressLine(0, nearest.address());
                address.setLatitude(nearest.latitude);
                address.setLongitude(nearest.longitude);
                addresses.add(address);
            }
            return addresses;
        }
    }
}
