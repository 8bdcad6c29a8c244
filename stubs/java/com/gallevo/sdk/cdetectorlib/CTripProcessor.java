package com.gallevo.sdk.cdetectorlib;

import com.gallevo.sdk.cpp.JDataSource;
import com.gallevo.sdk.internal.EventType;
import com.gallevo.sdk.internal.GpsPriority;
import com.gallevo.sdk.internal.LogLevel;
import com.gallevo.sdk.internal.TripEndReason;
import com.gallevo.sdk.internal.TripStartMode;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native crash and trip detector (SWIG class over libzdcd.so, not available):
 * plain Java that works on the samples it is given during a trip.
 * <ul>
 * <li>every GPS sample becomes a trip trail point, and adds to distance, speed and moving time;</li>
 * <li>a change of heading of 60 degrees or more within 5 s above 5 m/s is a hard turn;</li>
 * <li>an acceleration of 4 g or more (raw accelerometer or motion sample) is a collision, 2.5 g a
 * near collision, each reported by the registered detectors of that kind, at most one per 10 s;</li>
 * <li>the trip counts as ended once it has not moved faster than 2 m/s for 5 minutes;</li>
 * <li>at trip end the features (distance, duration, speeds, moving time, mount share) are
 * computed; a trip never faster than 12 m/s with a moving mean of 2 to 8 m/s is a bicycle trip,
 * one that leaned 0.5 rad or more above 8 m/s a motorcycle trip.</li>
 * </ul>
 */
public class CTripProcessor {
    static final double G = 9.80665;
    static final double COLLISION_ACCELERATION = 4 * G;
    static final double NEAR_COLLISION_ACCELERATION = 2.5 * G;
    static final long COLLISION_DEBOUNCE_MILLIS = 10_000;
    static final double IDLE_SPEED = 2.0;
    static final long TRIP_END_IDLE_MILLIS = 5 * 60_000;
    static final double TURN_DEGREES = 60;
    static final long TURN_WINDOW_MILLIS = 5_000;
    static final double TURN_MIN_SPEED = 5.0;

    /** Stand-in for the native processor's settings: only the logger is read. */
    public static class Config {
        CLoggerConfig loggerConfig;

        public void setCountryCode(String countryCode) {
        }

        public void setDeviceModel(String deviceModel) {
        }

        public void setLoggerConfig(CLoggerConfig loggerConfig) {
            this.loggerConfig = loggerConfig;
        }

        public void setSensorProvider(CSensors sensorProvider) {
        }
    }

    private final Config config;
    private CTripProcessorCallbackIf callback;
    private final Map<String, String> detectors = new LinkedHashMap<>();
    private final Map<String, Boolean> markedEvents = new LinkedHashMap<>();
    private boolean tripActive;
    private boolean bicyclingDetector;
    private boolean dvpDetector;
    private boolean motorcycleDetector;
    private boolean tripEndDetector;
    private boolean recording;

    private long tripStart;
    private long lastDataTimestamp;
    private long lastMovingTimestamp;
    private CGps previousGps;
    private final List<CGps> recentGps = new ArrayList<>();
    private double distanceMeters;
    private double maxSpeed;
    private long movingMillis;
    private double movingSpeedSum;
    private int movingSpeedCount;
    private double maxLeanAtSpeed;
    private int motionSamples;
    private int steadyMotionSamples;
    private long lastCollision = Long.MIN_VALUE;
    private long lastTurn = Long.MIN_VALUE;
    private boolean walking;
    private long slowSince = -1;
    private Map<String, String> features = new LinkedHashMap<>();

    public CTripProcessor(Config config, CTripProcessorCallbackIf callback) {
        this.config = config;
        this.callback = callback;
    }

    private void log(LogLevel level, String message) {
        if (config.loggerConfig != null) {
            config.loggerConfig.log(level, message);
        }
    }

    /** A detector of the library, by its id (its event name); the config is kept as given. */
    public void addEventDetector(String detectorId, String config) {
        detectors.put(detectorId, config);
    }

    public void addOverspeedingPslEventDetector(String detectorId, String config, String params,
                                                int paramsLength) {
        detectors.put(detectorId, config);
    }

    public CStringList getEventDetectorIds() {
        return new CStringList(new ArrayList<>(detectors.keySet()));
    }

    public void enableBicyclingDetector() {
        bicyclingDetector = true;
    }

    public void disableBicyclingDetector() {
        bicyclingDetector = false;
    }

    public void enableDvpDetector() {
        dvpDetector = true;
    }

    public void disableDvpDetector() {
        dvpDetector = false;
    }

    public void enableMotorcycleDetector() {
        motorcycleDetector = true;
    }

    public void disableMotorcycleDetector() {
        motorcycleDetector = false;
    }

    public void enableTripEndDetector() {
        tripEndDetector = true;
    }

    public void disableTripEndDetector() {
        tripEndDetector = false;
    }

    public void startRecording() {
        recording = true;
    }

    public void stopRecording() {
        recording = false;
    }

    public void enableDriverMode() {
    }

    public void disableDriverMode() {
    }

    public void setDataSource(JDataSource dataSource) {
    }

    public void addGisData(byte[] blob) {
    }

    /** This stand-in uses no map data. */
    public void reset() {
    }

    public void close() {
        callback = null;
        detectors.clear();
    }

    public void onTripStart(long timestamp, TripStartMode startMode) {
        tripActive = true;
        tripStart = timestamp;
        lastDataTimestamp = timestamp;
        lastMovingTimestamp = timestamp;
        previousGps = null;
        recentGps.clear();
        distanceMeters = 0;
        maxSpeed = 0;
        movingMillis = 0;
        movingSpeedSum = 0;
        movingSpeedCount = 0;
        maxLeanAtSpeed = 0;
        motionSamples = 0;
        steadyMotionSamples = 0;
        walking = false;
        slowSince = -1;
        features = new LinkedHashMap<>();
        log(LogLevel.LOGLEVEL_INFO, "trip start " + timestamp + " " + startMode);
    }

    public void onTripEnd(long timestamp, CGps endGps, TripEndReason endReason) {
        if (endGps != null) {
            process(endGps);
        }
        if (dvpDetector) {
            try {
                JSONObject json = new JSONObject()
                        .put("distance_m", distanceMeters)
                        .put("duration_s", Math.max(0, timestamp - tripStart) / 1000.0)
                        .put("max_speed_mps", maxSpeed)
                        .put("mean_moving_speed_mps", meanMovingSpeed())
                        .put("moving_s", movingMillis / 1000.0)
                        .put("mount_fraction", mountFraction());
                features.put(cdetectorlibJNI.DVP_FEATURES, json.toString());
            } catch (JSONException e) {
                log(LogLevel.LOGLEVEL_ERROR, "features: " + e.getMessage());
            }
        }
        tripActive = false;
        log(LogLevel.LOGLEVEL_INFO, "trip end " + timestamp + " " + endReason);
    }

    /** Whether the trip still moves: faster than 2 m/s within the last 5 minutes of data. */
    public boolean checkTripState() {
        return tripActive && lastDataTimestamp - lastMovingTimestamp < TRIP_END_IDLE_MILLIS;
    }

    public long getLastDataTimestamp() {
        return lastDataTimestamp;
    }

    public CTripFeatures getTripFeatures() {
        return new CTripFeatures(features);
    }

    public CTripStatistics getTripStatistics() {
        return new CTripStatistics(movingMillis, mountFraction());
    }

    public CTripStatistics getMountStats() {
        return getTripStatistics();
    }

    public boolean isBicyclingTrip() {
        double mean = meanMovingSpeed();
        return bicyclingDetector && movingSpeedCount > 0 && maxSpeed < 12 && mean >= 2 && mean <= 8;
    }

    public boolean isMotorcycleTrip() {
        return motorcycleDetector && maxLeanAtSpeed >= 0.5;
    }

    /** This stand-in makes no replay analysis. */
    public void prepareReplay() {
    }

    public void finishReplay() {
    }

    /** This stand-in makes no replay analysis, so the fraction is -1 (not made). */
    public CPgrResult getPgrResult() {
        return new CPgrResult(-1);
    }

    /** Records an on/off marker; markers left on are pending and are marked again at the next trip. */
    public void markEvent(String key, long timestamp, boolean on) {
        markedEvents.put(key, on);
    }

    public CStringList getPendingEventKeys() {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : markedEvents.entrySet()) {
            if (entry.getValue()) {
                keys.add(entry.getKey());
            }
        }
        return new CStringList(keys);
    }

    private double meanMovingSpeed() {
        return movingSpeedCount == 0 ? 0 : movingSpeedSum / movingSpeedCount;
    }

    private double mountFraction() {
        return motionSamples == 0 ? 0 : (double) steadyMotionSamples / motionSamples;
    }

    public void process(CGps gps) {
        if (!tripActive || gps == null) {
            return;
        }
        lastDataTimestamp = Math.max(lastDataTimestamp, gps.timestamp);
        double speed = Math.max(0, gps.speed);
        maxSpeed = Math.max(maxSpeed, speed);
        if (previousGps != null) {
            distanceMeters += distance(previousGps, gps);
            if (speed > IDLE_SPEED) {
                movingMillis += Math.max(0, gps.timestamp - previousGps.timestamp);
            }
        }
        if (speed > IDLE_SPEED) {
            lastMovingTimestamp = gps.timestamp;
            movingSpeedSum += speed;
            movingSpeedCount++;
        }
        detectWalking(gps, speed);
        detectTurn(gps, speed);
        previousGps = gps;
        if (callback != null && (recording || tripEndDetector)) {
            callback.saveTripTrailPoint(new CTripTrailPoint(gps.timestamp, gps.latitude, gps.longitude,
                    gps.heading, false));
        }
    }

    private void detectWalking(CGps gps, double speed) {
        boolean walkingSpeed = speed >= 0.5 && speed <= 2.5;
        if (walkingSpeed && !walking) {
            if (slowSince < 0) {
                slowSince = gps.timestamp;
            } else if (gps.timestamp - slowSince >= 60_000 && movingSpeedCount > 0) {
                walking = true;
                if (callback != null) {
                    callback.walkingDetected(gps.timestamp);
                }
            }
        } else if (!walkingSpeed) {
            slowSince = -1;
            if (walking && speed > 4) {
                walking = false;
                if (callback != null) {
                    callback.walkingStopped(gps.timestamp);
                }
            }
        }
    }

    private void detectTurn(CGps gps, double speed) {
        recentGps.add(gps);
        while (!recentGps.isEmpty() && gps.timestamp - recentGps.get(0).timestamp > TURN_WINDOW_MILLIS) {
            recentGps.remove(0);
        }
        if (speed < TURN_MIN_SPEED || callback == null
                || (lastTurn != Long.MIN_VALUE && gps.timestamp - lastTurn < TURN_WINDOW_MILLIS)) {
            return;
        }
        double change = ((gps.heading - recentGps.get(0).heading) % 360 + 540) % 360 - 180;
        if (Math.abs(change) < TURN_DEGREES) {
            return;
        }
        lastTurn = gps.timestamp;
        for (String detector : detectors.keySet()) {
            if (cdetectorlibJNI.HARD_TURN.equals(detector)) {
                if (change < 0) {
                    callback.leftTurnDetected(detector);
                } else {
                    callback.rightTurnDetected(detector);
                }
                CEvent turn = newEvent(EventType.HardTurn, detector, gps.timestamp,
                        GpsPriority.NOT_AVAILABLE);
                turn.setData("{\"" + cdetectorlibJNI.TURN_TYPE_KEY + "\":\""
                        + (change < 0 ? "HARD_LEFT" : "HARD_RIGHT") + "\"}");
                callback.saveEvent(turn);
            }
        }
    }

    public void process(CMotion motion) {
        if (!tripActive || motion == null) {
            return;
        }
        lastDataTimestamp = Math.max(lastDataTimestamp, motion.timestamp);
        motionSamples++;
        double rotation = Math.sqrt(motion.gyroscopeX * motion.gyroscopeX
                + motion.gyroscopeY * motion.gyroscopeY + motion.gyroscopeZ * motion.gyroscopeZ);
        if (rotation < 0.1) {
            steadyMotionSamples++;
        }
        onOrientation(motion.roll);
        onAcceleration(motion.timestamp, motion.accelerationX, motion.accelerationY, motion.accelerationZ);
    }

    /** A pressure sample. */
    public void process(long timestamp, double pressure) {
        if (tripActive) {
            lastDataTimestamp = Math.max(lastDataTimestamp, timestamp);
        }
    }

    /** A phone state sample. */
    public void process(long timestamp, boolean first, boolean second, boolean third, boolean fourth) {
        if (tripActive) {
            lastDataTimestamp = Math.max(lastDataTimestamp, timestamp);
        }
    }

    /** One buffered sample: an acceleration, or else an orientation (x is the roll). */
    void onSample(boolean isMotion, long timestamp, double x, double y, double z) {
        if (!tripActive || timestamp < 0) {
            return;
        }
        lastDataTimestamp = Math.max(lastDataTimestamp, timestamp);
        if (isMotion) {
            onAcceleration(timestamp, x, y, z);
        } else {
            onOrientation(x);
        }
    }

    private void onOrientation(double roll) {
        if (previousGps != null && previousGps.speed > 8) {
            maxLeanAtSpeed = Math.max(maxLeanAtSpeed, Math.abs(roll));
        }
    }

    private void onAcceleration(long timestamp, double x, double y, double z) {
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (magnitude < NEAR_COLLISION_ACCELERATION || (lastCollision != Long.MIN_VALUE
                && timestamp - lastCollision < COLLISION_DEBOUNCE_MILLIS)) {
            return;
        }
        boolean collision = magnitude >= COLLISION_ACCELERATION;
        boolean reported = false;
        for (String name : detectors.keySet()) {
            if (collision && (cdetectorlibJNI.COLLISION.equals(name)
                    || cdetectorlibJNI.COLLISION_MOTORCYCLE.equals(name))) {
                reportCollision(EventType.Collision, name, timestamp, magnitude, x, y);
                reported = true;
            } else if (!collision && cdetectorlibJNI.NEAR_COLLISION.equals(name)) {
                reportCollision(EventType.NearCollision, name, timestamp, magnitude, x, y);
                reported = true;
            }
        }
        if (reported) {
            lastCollision = timestamp;
            log(LogLevel.LOGLEVEL_INFO, "collision " + timestamp + " " + magnitude + " m/s2");
        }
    }

    private void reportCollision(EventType type, String detectorId, long timestamp, double magnitude,
                                 double x, double y) {
        boolean high = magnitude >= 6 * G;
        CEvent event = newEvent(type, detectorId, timestamp, high ? GpsPriority.HIGH : GpsPriority.LOW);
        CCollisionEvent collision = new CCollisionEvent(event);
        collision.setCallbackKind(CCollisionEvent.CollisionCallbackKind.THIRD);
        collision.setCollisionSeverity(high ? CCollisionEvent.Severity.HIGH : CCollisionEvent.Severity.LOW);
        // The phone's y axis points ahead when it lies along the car; a push along x is from the side.
        collision.setDirectionOfImpact(Math.abs(x) > Math.abs(y) ? CCollisionEvent.Direction.BROADSIDE
                : y < 0 ? CCollisionEvent.Direction.FRONT : CCollisionEvent.Direction.REAR);
        collision.setConfidenceNumber((short) Math.min(100, Math.round(100 * magnitude / (8 * G))));
        collision.setDetails(previousGps == null ? 0 : Math.max(0, previousGps.speed), magnitude / G,
                previousGps == null ? 0 : previousGps.heading, magnitude);
        if (callback != null) {
            callback.saveEvent(event);
        }
    }

    private CEvent newEvent(EventType type, String detectorId, long timestamp, GpsPriority severity) {
        double latitude = previousGps == null ? 0 : previousGps.latitude;
        double longitude = previousGps == null ? 0 : previousGps.longitude;
        return new CEvent(type, detectorId, timestamp, timestamp, latitude, longitude,
                latitude, longitude, severity, "{}");
    }

    private static double distance(CGps from, CGps to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6_371_000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
