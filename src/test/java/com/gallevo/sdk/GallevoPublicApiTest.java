package com.gallevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.internal.DataStore;
import com.gallevo.sdk.utilities.GallevoContentProvider;

import stubserver.CrashSdkApi;
import stubserver.StubServer;
import testsupport.Await;

/**
 * The crash SDK's public API as the app's car safety uses it: setup against the stand-in server,
 * settings, a mock accident reaching the app's receiver, teardown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GallevoPublicApiTest {

    /** The app's receiver: keeps the accidents it is told about. */
    public static class AppReceiver extends GallevoBroadcastReceiver {
        static final List<AccidentInfo> accidents = new CopyOnWriteArrayList<>();

        @Override
        public void onDriveStart(Context context, DriveStartInfo info) {
        }

        @Override
        public void onDriveEnd(Context context, EstimatedDriveInfo info) {
        }

        @Override
        public void onDriveAnalyzed(Context context, AnalyzedDriveInfo info) {
        }

        @Override
        public void onAccident(Context context, AccidentInfo accidentInfo) {
            accidents.add(accidentInfo);
        }

        @Override
        public void onGallevoSettingsConfigChanged(Context context, boolean errorsFound, boolean warningsFound) {
        }

        @Override
        public void onDriveResume(Context context, DriveResumeInfo info) {
        }
    }

    public static class AppNotifications implements GallevoNotificationProvider {
        private static GallevoNotificationContainer container(Context context) {
            return new GallevoNotificationContainer(7, new Notification.Builder(context, "drive").build());
        }

        @Override
        public GallevoNotificationContainer getWaitingForDriveNotificationContainer(Context context) {
            return container(context);
        }

        @Override
        public GallevoNotificationContainer getMaybeInDriveNotificationContainer(Context context) {
            return container(context);
        }

        @Override
        public GallevoNotificationContainer getInDriveNotificationContainer(Context context) {
            return container(context);
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // The system starts the SDK's provider with the app, before any SDK call.
        Robolectric.setupContentProvider(GallevoContentProvider.class);
        // The app's manifest meta-data: no foreground service in this test.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putBoolean("com.gallevo.sdk.disable_foreground", true);
        forgetCachedManifestFlags();
        // A device with the motion sensors accident detection needs, and Play services.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY,
                Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PROXIMITY, Sensor.TYPE_LINEAR_ACCELERATION}) {
            Sensor sensor = ShadowSensor.newInstance(type);
            shadowOf(sensor).setMaximumRange(78.4f); // an 8 g accelerometer
            shadowOf(sensors).addSensor(sensor);
        }
        playServicesStatus(0 /* ConnectionResult.SUCCESS */);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
        AppReceiver.accidents.clear();
    }

    @Test
    public void setupSettingsMockAccidentAndTeardown() {
        assertTrue(Gallevo.isAccidentDetectionSupported(app));
        assertFalse(Gallevo.isSDKSetup(app));

        // setup, authenticated by the stand-in server
        AtomicReference<GallevoOperationResult> setup = new AtomicReference<>();
        Gallevo.setup(app, new GallevoConfiguration("sdk-key-1", "driver-1"), AppReceiver.class,
                AppNotifications.class, setup::set);
        Await.until("setup", () -> setup.get() != null);
        assertTrue(String.valueOf(setup.get()), setup.get().isSuccess());
        assertTrue(Gallevo.isSDKSetup(app));
        assertEquals("SDKKEY sdk-key-1",
                CrashSdkApi.receivedAt("/v6/authenticate_sdk").get(0).authorization);

        // the settings name the permission the user took back
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        AtomicReference<GallevoSettings> settings = new AtomicReference<>();
        Gallevo.getGallevoSettings(app, settings::set);
        Await.until("settings", () -> settings.get() != null);
        assertTrue(String.valueOf(settings.get()), settings.get().errors.contains(
                new GallevoSettingError(GallevoIssueType.LOCATION_PERMISSION_DENIED)));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        // a mock accident during a manual drive reaches the app's receiver
        app.registerReceiver(new AppReceiver(), new IntentFilter("com.gallevo.sdk.accident"));
        AtomicReference<GallevoOperationResult> drive = new AtomicReference<>();
        Gallevo.startDrive(app, "drive-1", drive::set);
        Await.until("drive start", () -> drive.get() != null);
        assertTrue(String.valueOf(drive.get()), drive.get().isSuccess());
        Await.until("the active drive", () -> Gallevo.getActiveDriveInfo(app) != null);
        fix(37.7749, -122.4194);
        Await.until("a location", () -> Gallevo.getActiveDriveInfo(app).currentLocation != null);
        GallevoMockAccidentConfiguration mock = new GallevoMockAccidentConfiguration();
        mock.delayBetweenCallbacksSeconds = 0;
        AtomicReference<GallevoOperationResult> triggered = new AtomicReference<>();
        Gallevo.triggerMockAccident(app, mock, triggered::set);
        Await.until("the mock accident", () -> triggered.get() != null);
        assertTrue(String.valueOf(triggered.get()), triggered.get().isSuccess());
        Await.until("the app's receiver", () -> !AppReceiver.accidents.isEmpty());
        AccidentInfo accident = AppReceiver.accidents.get(AppReceiver.accidents.size() - 1);
        assertNotNull(accident.accidentId);
        assertEquals("drive-1", accident.trackingId);
        assertEquals(GallevoAccidentConfidence.HIGH, accident.confidence);

        // teardown
        AtomicReference<GallevoOperationResult> teardown = new AtomicReference<>();
        Gallevo.teardown(app, teardown::set);
        Await.until("teardown", () -> teardown.get() != null);
        assertTrue(String.valueOf(teardown.get()), teardown.get().isSuccess());
        assertFalse(Gallevo.isSDKSetup(app));
    }

    /**
     * A location fix during the drive. Robolectric has no fused location provider, so the fix is
     * handed to the SDK's data store the way its location handler hands over each fix it gets.
     */
    private static void fix(double latitude, double longitude) {
        GPS gps = new GPS.Builder()
                .setTimestamp(System.currentTimeMillis())
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setSmoothedLatitude(latitude)
                .setSmoothedLongitude(longitude)
                .setHorizontalAccuracy(5)
                .setRawSpeed(15)
                .setEstimatedSpeed(15)
                .setReceivedAtTimestamp(System.currentTimeMillis())
                .build();
        DataStore.current().addDataPoint(gps);
    }

    /** ManifestFlags keeps what it read for the process; an earlier test may have read it. */
    private static void forgetCachedManifestFlags() throws Exception {
        Class<?> flags = Class.forName("com.gallevo.sdk.internal.ManifestFlags");
        for (String name : new String[]{"foregroundEnabled", "mockDriveEnabled", "proxyUrl", "uploadDisabled"}) {
            Field field = flags.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Play services stand-in: Robolectric has no Google Play services, so the status the SDK
     * caches from GoogleApiAvailability is set as a device that has them would report it.
     */
    private static void playServicesStatus(int status) throws Exception {
        Class<?> util = Class.forName("com.gallevo.sdk.internal.MobileServicesUtil");
        Field helperField = util.getDeclaredField("mobileServices");
        helperField.setAccessible(true);
        Object helper = helperField.get(null);
        Field statusField = helper.getClass().getDeclaredField("playServicesStatus");
        statusField.setAccessible(true);
        statusField.set(helper, status);
    }
}
