/*
 * Picks the event detectors to run from the SDK config for the stored vehicle type. It chooses the
 * motorcycle or the general detector list and keeps at most one production detector per event
 * type. For types whose production entry has an unknown name, it builds a default production
 * detector. It then appends the non-production detectors that are recognized and differ from that
 * type's production one. A missing config or an empty list gives an empty result.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.database.GallevoSharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DetectorProvider {
    /**
     * Get the event detectors for the current vehicle type.
     *
     * @param context Android application context
     * @param sdkConfig Sdk config from which detectors are generated
     */
    public static List<EnabledEventDetector> getDetectors(Context context,
                                                   SdkConfig sdkConfig) {
        if (sdkConfig == null) {
            return Collections.emptyList();
        }

        if (sdkConfig.eventDetection == null ||
                sdkConfig.eventDetection.v4Config == null) {
            return Collections.emptyList();
        }

        List<EnabledEventDetector> enabledEventDetectors;
        String[] supportedEventNames = DetectionPolicy.supportedEventNames;
        GallevoSharedPreferences sp = GallevoSharedPreferences.getInstance(context);
        VehicleType vehicleType = sp.getCurrentVehicleType();

        // An unset or Unknown vehicle type falls back to Car, which also decides the default
        // detector names chosen below.
        if (vehicleType == null || vehicleType == VehicleType.Unknown) {
            vehicleType = VehicleType.Car;
        }

        // The motorcycle list is used only when the vehicle is a motorcycle and collection is
        // enabled; a motorcycle with collection disabled gets the general list.
        boolean useMotorcycleDetectors =
                vehicleType == VehicleType.Motorcycle &&
                SdkConfigUtil.isCollectionEnabled(sdkConfig);

        if (useMotorcycleDetectors) {
            enabledEventDetectors = sdkConfig.eventDetection.v4Config.motorcycleDetectors;
        } else {
            enabledEventDetectors = sdkConfig.eventDetection.v4Config.detectors;
        }

        if (enabledEventDetectors == null || enabledEventDetectors.isEmpty()) {
            return Collections.emptyList();
        }

        Set<EnabledEventDetector> nonProdEventDetectors = new HashSet<>();
        Map<InternalEventType, EnabledEventDetector> prodEventDetectors = new HashMap<>();
        Set<InternalEventType> nullProdEventTypes = new HashSet<>();

        // Entries missing an id, event type or prod flag are dropped. Among production entries,
        // the first one with a known name wins its event type, and later production entries of
        // that type are skipped. A production entry with an unknown name marks its type for a
        // default, unless a known one arrives later and clears the mark.
        for (EnabledEventDetector enabledEventDetector : enabledEventDetectors) {
            String eventDetectorId = enabledEventDetector.eventDetectorId;
            InternalEventType eventType = enabledEventDetector.eventType;

            if (eventType != null) {
                boolean eventPrerequisitesSatisfied =
                        eventDetectorId != null && eventType != null
                        && enabledEventDetector.isProd != null;
                if (!eventPrerequisitesSatisfied) {
                    continue;
                }

                if (Boolean.TRUE.equals(enabledEventDetector.isProd)) {
                    if (prodEventDetectors.containsKey(eventType)) {
                        continue;
                    } else if (DetectionPolicy.isKnownEventName(eventDetectorId)) {
                        prodEventDetectors.put(eventType, enabledEventDetector);
                        nullProdEventTypes.remove(eventType);
                        continue;
                    } else {
                        nullProdEventTypes.add(eventType);
                    }
                } else {
                    nonProdEventDetectors.add(enabledEventDetector);
                }
            }
        }

        // Example: a Car config whose only prod entry for type X has an unknown id leaves X here.
        // A prod detector named by DetectionPolicy for Car and X is then built with an empty
        // config; if no name comes back, X gets no prod detector.
        for (InternalEventType internalEventType : nullProdEventTypes) {
            String errorMsg = String.format(
                    "Getting default detector for event type: %s when vehicle type is %s",
                    internalEventType.name(), vehicleType.name());
            new RuntimeException(errorMsg);
            String eventName =
                    DetectionPolicy.getEventName(vehicleType, internalEventType);

            if (!(eventName == null || eventName.isEmpty())) {
                EnabledEventDetector prodEventDetector = new EnabledEventDetector
                        .EnabledEventDetectorBuilder()
                        .setEventDetectorId(eventName)
                        .setEventType(internalEventType)
                        .setProd(true)
                        .setConfig("")
                        .build();
                prodEventDetectors.put(internalEventType, prodEventDetector);
            }
        }

        // Result order follows HashMap and HashSet iteration, not the order of the config list.
        List<EnabledEventDetector> list =
                new ArrayList<>(prodEventDetectors.values());

        for (EnabledEventDetector enabledEventDetector : nonProdEventDetectors) {
            String eventDetectorId = enabledEventDetector.eventDetectorId;

            // A non-prod detector is added only if its id is a supported event and it is not
            // the same detector as the prod one for its event type.
            if (!DetectionPolicy.isKnownEventName(eventDetectorId)) {
                continue;
            } else if (!prodEventDetectors.containsKey(enabledEventDetector.eventType)
                    || !eventDetectorId.equals(prodEventDetectors.get(enabledEventDetector.eventType).eventDetectorId)) {
                list.add(enabledEventDetector);
            }
        }

        return list;
    }
}
