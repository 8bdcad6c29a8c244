/*
 * Receives motion, GPS, high-frequency GPS and screen-tap broadcasts and passes each data point to
 * the in-process detectors listed in detectors. Detectors that are not in that list are handed to
 * the TripProcessor by id through enableEventDetector or its speeding variant. startEventDetection
 * clears and rebuilds the list and registers the four intent filters. startSpeedingEventDetection
 * then adds speeding detectors to the same list, so it has to come after it, because a later
 * startEventDetection clears them again. stop gives every detector the stop timestamp, empties the
 * list, unregisters, resets the processor and stops any collision motion manager.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.cdetectorlib.cdetectorlibJNI;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PhoneScreenTap;
import com.gallevo.sdk.database.GallevoSharedPreferences;
import com.gallevo.sdk.manager.TripProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class handles the overall event detection logic. It receives
 * motion, GPS, high frequency GPS and screen tap broadcasts and passes
 * them on to the active event detectors.
 * <p>
 * Detectors that are not run here are enabled in the trip processor.
 */
public final class EventManager extends GatedBroadcastReceiver {

    /**
     * This one mutable list is shared by the start methods, stop and handleIntent; handleIntent
     * reaches only the detectors it holds at that moment.
     */
    private ArrayList<DataDetector> detectors;
    private DataStore dataSink;

    private Context context;
    private LocalBroadcastManager broadcastReceiver;
    private TripProcessor listener;
    private SdkConfig configStore;
    /**
     * Created lazily by startDetector for a collision entry and reset to null by stop, so each
     * detection run starts at most one.
     */
    private CollisionMotionManager accidentDetector;



    /**
     * For example, HardTurn maps to "com.gallevo.sdk.HardTurn", which matches the literal actions
     * registered below.
     */
    public static String intentActionFor(InternalEventType eventType) {
        return Strings.startBuilder("com.gallevo.sdk.").append(eventType.name()).toString();
    }

    public EventManager(Context context,
                        DataStore dataSink,
                        LocalBroadcastManager broadcastReceiver,
                        SdkConfig configStore,
                        TripProcessor listener) {
        this.context = context;
        this.broadcastReceiver = broadcastReceiver;
        this.detectors = new ArrayList<DataDetector>();
        this.dataSink = dataSink;
        this.configStore = configStore;
        this.listener = listener;
    }

    /**
     * Returns a new list, so callers can change it without affecting detectors.
     */
    public final List<DataDetector> getPhoneDetectors() {
        final List<DataDetector> result = new ArrayList<DataDetector>();
        for (DataDetector detector : detectors) {
            if (detector instanceof PhoneUseDetector || detector instanceof PhoneScreenTapDetector) {
                result.add(detector);
            }
        }
        return result;
    }

    public final boolean hasTapDetector() {
        for (DataDetector detector : detectors) {
            if (detector instanceof PhoneScreenTapDetector) {
                return true;
            }
        }
        return false;
    }

    /**
     * This function stops the event detection.
     */
    public final void stop(long ts) {
        // Every detector receives the stop timestamp before the list is cleared. After clearing,
        // later broadcasts reach no detector.
        for (DataDetector det : detectors) {
            det.onTimestamp(ts);
        }
        this.detectors.clear();

        this.unregister(this.broadcastReceiver);
        listener.reset();

        if (this.accidentDetector != null) {
            this.accidentDetector.stopMotionUpdates();
            // Resetting the field to null lets the next startDetector call for a collision entry
            // create and start a new manager.
            this.accidentDetector = null;
        }
    }

    /**
     * Checks if various events can be detected on the device or not.
     */
    public static Map<GallevoEventType, Boolean> getEventAvailability(Context context) {
        // Each event type is checked on its own. The result reports what the device supports and
        // does not depend on which detectors are configured.
        final Map<GallevoEventType, Boolean> result = new HashMap<GallevoEventType, Boolean>();
        final DeviceInfo deviceInfo = DeviceInfo.create(context);

        result.put(GallevoEventType.SPEEDING, SpeedingDetector.isUsable(deviceInfo));
        result.put(GallevoEventType.PHONE_HANDLING, PhoneUseDetector.isEligible(deviceInfo));
        result.put(GallevoEventType.HARD_BRAKE, HardBrakeDetector.isSensorReady(deviceInfo));
        result.put(GallevoEventType.AGGRESSIVE_ACCELERATION,
                   DetectionPolicy.isSupportedOnDevice(InternalEventType.AggressiveAcceleration, deviceInfo, context));
        result.put(GallevoEventType.COLLISION, DetectionPolicy.hasRequiredSensors(context));
        result.put(GallevoEventType.HARD_TURN,
                   DetectionPolicy.isSupportedOnDevice(InternalEventType.HardTurn, deviceInfo, context));
        // Phone screen interaction counts as available if either the local tap detector or the
        // policy check for PhoneTap accepts the device.
        final boolean phoneInteractionIsAvailable = PhoneScreenTapDetector.isSupportedOnDevice(context) ||
                                                    DetectionPolicy.isSupportedOnDevice(InternalEventType.PhoneTap, deviceInfo, context);
        result.put(GallevoEventType.PHONE_SCREEN_INTERACTION, phoneInteractionIsAvailable);
        result.put(GallevoEventType.STOP_SIGN_VIOLATION,
                   DetectionPolicy.isSupportedOnDevice(InternalEventType.StopSignViolation, deviceInfo, context));
        result.put(GallevoEventType.HANDS_FREE_PHONE_CALL,
                   DetectionPolicy.isSupportedOnDevice(InternalEventType.HandsFreePhoneCall, deviceInfo, context));
        result.put(GallevoEventType.PASSIVE_DISTRACTION,
                   DetectionPolicy.isSupportedOnDevice(InternalEventType.PassiveDistraction, deviceInfo, context));

        return result;
    }

    /**
     * Builds detectors from the stored SDK config and not from this instance's configStore, and
     * does not touch the instance list. Only PhoneUse and PhoneTap entries with the exact detector
     * ids below produce detectors. HardTurn entries are enabled on the processor and are not
     * returned, and every other entry is ignored.
     */
    public static List<DataDetector> loadDetectors(DataStore dataSink, long ts, Context context, final TripProcessor processor) {
        final SdkConfig configStore =
                GallevoSharedPreferences.getInstance(context).getSdkConfig();
        final DeviceInfo deviceInfo = DeviceInfo.create(context);
        final List<EnabledEventDetector> settingsList =
                DetectorProvider.getDetectors(context, configStore);
        final List<DataDetector> detectors = new ArrayList<DataDetector>();
        for (EnabledEventDetector entry : settingsList) {
            if (entry.eventType == InternalEventType.PhoneUse && PhoneUseDetector.isEligible(deviceInfo)) {
                if ("sdk_phoneuse_v1".equals(entry.eventDetectorId)) {
                    detectors.add(
                            new PhoneUseDetector(ts, dataSink, Boolean.TRUE.equals(entry.isProd)));
                }
            } else if (entry.eventType == InternalEventType.PhoneTap && PhoneScreenTapDetector.isSupportedOnDevice(context)) {
                if ("sdk_phone_tap_v2".equals(entry.eventDetectorId)) {
                    detectors.add(
                            new PhoneScreenTapDetector(dataSink, ts, Boolean.TRUE.equals(entry.isProd)));
                }
            } else if (entry.eventType == InternalEventType.HardTurn && DetectionPolicy.isSupportedOnDevice(entry.eventType, deviceInfo, context)) {
                final boolean isProd = Boolean.TRUE.equals(entry.isProd);
                processor.enableEventDetector(entry.eventDetectorId, isProd, entry.config);
            }
        }
        return detectors;
    }

    @Override
    public final synchronized void handleIntent(Context context, Intent intent) {
        // Each action carries its data point under the same extra key. For motion, GPS and
        // high-frequency GPS, a missing extra is skipped and no detector is called.
        if (intent.getAction().equals("com.gallevo.sdk.Motion")) {
            final Motion xyzPoint =
                    intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");
            if (xyzPoint != null) {
                for (DataDetector detector : detectors) {
                    detector.onMotion(xyzPoint);
                }
            }
        } else if (intent.getAction().equals("com.gallevo.sdk.GPS")) {
            GPS gpsPoint = intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");

            if (gpsPoint != null) {
                for (DataDetector detector : detectors) {
                    detector.onGps(gpsPoint);
                }
            }
        } else if (intent.getAction().equals("com.gallevo.sdk.HighFreqGps")) {
            HighFreqGps gpsPoint = intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");

            if (gpsPoint != null) {
                for (DataDetector detector : detectors) {
                    detector.onHighFreqGps(gpsPoint);
                }
            }
        } else if (intent.getAction().equals("com.gallevo.sdk.PhoneTap")) {
            PhoneScreenTap phoneScreenTap =
                    (PhoneScreenTap) intent.getParcelableExtra("DATA_POINT_EXTRA_KEY");


            // The tap is forwarded to every detector without the null check used by the other
            // branches.
            for (DataDetector detector : detectors) {
                detector.onPhoneScreenTap(phoneScreenTap);
            }
        }
    }

    public final void startEventDetection(long ts) {
        // Clearing first keeps repeated starts from adding the same detectors twice, but it also
        // removes any speeding detectors that were already added.
        detectors.clear();
        DeviceInfo deviceInfo = DeviceInfo.create(context);
        List<EnabledEventDetector> settingsList =
                DetectorProvider.getDetectors(context, configStore);
        for (EnabledEventDetector entry : settingsList) {
            if (entry.eventType == InternalEventType.OverSpeeding) {
                // OverSpeeding entries are left to startSpeedingEventDetection, which needs the
                // speed-limit data.
                continue;
            }
            final String eventDetectorId = entry.eventDetectorId;
            final boolean isProd = Boolean.TRUE.equals(entry.isProd);
            // The detector is registered with the processor before the device checks below, so it
            // is registered even when it is not started.
            listener.registerDetectorInfo(eventDetectorId, ts, isProd);
            switch (eventDetectorId) {
                case "sdk_phoneuse_v1":
                    if (PhoneUseDetector.isEligible(deviceInfo)) {
                        GallevoLogger.debugTagged("EventManager", "startEventDetection",
                                                   Strings.startBuilder("EventManager: Starting PhoneUseDetector with prod = ")
                                                             .append(Boolean.TRUE.equals(entry.isProd)).toString());
                        detectors.add(new PhoneUseDetector(ts, dataSink, isProd));
                    }
                    break;
                case "sdk_phone_tap_v2":
                    if (PhoneScreenTapDetector.isSupportedOnDevice(context)) {
                        detectors.add(new PhoneScreenTapDetector(dataSink, ts, isProd));
                    }
                    break;
                case "sdk_hard_brake_v1":
                    if (HardBrakeDetector.isSensorReady(deviceInfo)) {
                        GallevoLogger.debugTagged("EventManager", "startEventDetection",
                                                   Strings.startBuilder("EventManager: Starting HardBrakeDetector with prod = ")
                                                             .append(String.valueOf(entry.isProd)).toString());
                        detectors.add(new HardBrakeDetector(dataSink, ts, isProd));
                    }
                    break;
                default:
                    // Any id other than the three local ones goes through startDetector with no
                    // speed-limit data.
                    startDetector(deviceInfo, entry, null, ts);
                    break;
            }
        }
        // The filters are registered only after the list is filled, so the first broadcasts
        // already find the detectors.
        this.register(this.broadcastReceiver, new IntentFilter("com.gallevo.sdk.Motion"));
        this.register(this.broadcastReceiver, new IntentFilter("com.gallevo.sdk.GPS"));
        this.register(this.broadcastReceiver, new IntentFilter("com.gallevo.sdk.HighFreqGps"));
        this.register(this.broadcastReceiver, new IntentFilter("com.gallevo.sdk.PhoneTap"));
        GallevoLogger.debugTagged("EventManager", "startEventDetection", "Started Event Detection");
    }

    public final void startSpeedingEventDetection(byte[] speedLimitProto, long ts) {
        // Only speeding detectors are removed from the shared list, so detectors started by
        // startEventDetection keep running.
        for (Iterator<DataDetector> it = detectors.iterator(); it.hasNext(); ) {
            if (it.next() instanceof SpeedingDetector) {
                it.remove();
            }
        }
        DeviceInfo deviceInfo = DeviceInfo.create(context);
        List<EnabledEventDetector> settingsList =
                DetectorProvider.getDetectors(context, configStore);
        for (EnabledEventDetector entry : settingsList) {
            final String eventDetectorId = entry.eventDetectorId;
            if (entry.eventType == InternalEventType.OverSpeeding &&
                SpeedingDetector.isUsable(deviceInfo)) {
                // As in startEventDetection, registration happens before the id check, for every
                // OverSpeeding entry that passes isUsable.
                listener.registerDetectorInfo(entry.eventDetectorId, ts,
                                              Boolean.TRUE.equals(entry.isProd));
                if (eventDetectorId.equals("sdk_speeding_v1")) {
                    detectors.add(new SpeedingDetector(dataSink,
                                                  ts,
                                                  Boolean.TRUE.equals(entry.isProd)));
                    continue;
                }
                // Any other OverSpeeding id goes to the processor with this speed-limit payload,
                // through startDetector.
                startDetector(deviceInfo, entry, speedLimitProto, ts);
            }
        }
        GallevoLogger.debugTagged("EventManager", "startSpeedingEventDetection", "Started Speeding detection");
    }

    private void startDetector(DeviceInfo deviceInfo, EnabledEventDetector entry, byte[] speedLimitProto, long ts) {
        // Entries that fail the policy check are dropped silently. A null config is sent as an
        // empty string.
        if (DetectionPolicy.isSupportedOnDevice(entry.eventType, deviceInfo, context)) {

            final String eventDetectorId = entry.eventDetectorId;
            String config = "";
            if (entry.config != null) {
                config = entry.config;
            }

            if (entry.eventType == InternalEventType.OverSpeeding) {
                // The native library decides, from the detector id alone, whether the speed-limit
                // payload is passed on with enableOverspeedingPslDetector.
                final boolean shouldEnablePsl = cdetectorlibJNI.sbbbf9d0(eventDetectorId);
                if (shouldEnablePsl) {
                    listener.enableOverspeedingPslDetector(entry.eventDetectorId, config,
                                                           Boolean.TRUE.equals(entry.isProd), speedLimitProto);
                } else {
                    listener.enableEventDetector(entry.eventDetectorId, Boolean.TRUE.equals(entry.isProd), config);
                }
            } else if (entry.eventType == InternalEventType.StopSignViolation) {
                String driverId = GallevoSharedPreferences.getInstance(context).getDriverId();
                // Stop-sign detection runs in this process, using the stored driver id and the
                // debug store of the current SDK instance.
                detectors.add(new StopSignViolationDetector(context, driverId,
                                                  GallevoImpl2.peekInstance().getDebugDataStore(), dataSink, ts,
                                                  Boolean.TRUE.equals(entry.isProd)));
            } else {
                if (entry.eventType.equals(InternalEventType.Accident)) {
                    // Only an explicit FALSE skips a collision entry. With a null isProd it still
                    // proceeds, and the detector is then enabled as non-prod.
                    if (Boolean.FALSE.equals(entry.isProd)) return;
                    if (accidentDetector == null) {
                        accidentDetector = new CollisionMotionManager(context, listener);
                        accidentDetector.startMotionUpdates();
                    }
                }
                // A collision entry that gets this far is enabled on the processor in addition to
                // starting the motion manager.
                listener.enableEventDetector(entry.eventDetectorId, Boolean.TRUE.equals(entry.isProd), config);
            }
        }
    }

    public final List<DataDetector> getDetectors() {
        // The returned view cannot be changed by callers, but it reflects later changes made by
        // the start and stop methods.
        return Collections.unmodifiableList(detectors);
    }
}
