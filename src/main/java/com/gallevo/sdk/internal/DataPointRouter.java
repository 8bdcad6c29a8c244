/*
 * Fans each incoming GPS, high-frequency GPS, motion and screen-tap point out to the active trip,
 * the listed detectors and the trip processor. For GPS and high-frequency GPS the order is active
 * trip first, then each detector in list order, then the processor. Motion is forwarded only if it
 * was enabled at construction. Taps reach only the first PhoneScreenTapDetector in the list.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PhoneScreenTap;
import com.gallevo.sdk.manager.TripProcessor;

import java.util.List;

/** Forwards datapoints as they arrive to one or more listeners. */
public final class DataPointRouter extends DataPointListenerBase {
    /**
     * May be null, in which case GPS points skip it; the processor, by contrast, is called for
     * every point.
     */
    private final ActiveTrip gpsListener;
    private final TripProcessor pointConsumer;
    // List of non-manager based listeners.
    private final List<DataDetector> listeners;
    private PhoneScreenTapDetector tapListener = null;
    // True if motion points are forwarded.
    private boolean motionEnabled = false;

    /**
     * Motion forwarding is decided once, here: it is enabled if the processor was driving at
     * construction or if any detector is listed. Example: an empty list and a processor that is
     * not driving leave motion off for the router's lifetime.
     */
    public DataPointRouter(ActiveTrip gpsListener, TripProcessor pointConsumer, List<DataDetector> listeners) {
        this.gpsListener = gpsListener;
        this.pointConsumer = pointConsumer;
        this.listeners = listeners;
        this.motionEnabled = pointConsumer.isDriving();
        if (!listeners.isEmpty()) {
            this.motionEnabled = true;
            // Picks the first PhoneScreenTapDetector in the list as the tap target; any later ones
            // never receive taps.
            int i = 0;
            while (true) {
                if (i >= this.listeners.size()) {
                    break;
                } else if (this.listeners.get(i) instanceof PhoneScreenTapDetector) {
                    this.tapListener = (PhoneScreenTapDetector) this.listeners.get(i);
                    break;
                } else {
                    i++;
                }
            }
        }
    }

    @Override
    protected void dispatchGps(GPS gps) {
        ActiveTrip activeTrip = this.gpsListener;
        if (activeTrip != null) {
            activeTrip.onGps(gps);
        }
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onGps(gps);
        }
        this.pointConsumer.processGps(gps);
    }

    final boolean hasTapListener() {
        return (this.tapListener != null);
    }

    @Override
    protected void dispatchMotion(Motion motion) {
        if (!this.motionEnabled) {
            return;
        }
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onMotion(motion);
        }
        this.pointConsumer.processMotion(motion);
    }

    @Override
    protected void dispatchTap(PhoneScreenTap phoneScreenTap) {
        SensorStreamSorter streamSorter = this.tapListener;
        if (streamSorter == null) {
            return;
        }
        streamSorter.onPhoneScreenTap(phoneScreenTap);
    }

    @Override
    protected void dispatchHighFreqGps(HighFreqGps highFreqGps) {
        ActiveTrip activeTrip = this.gpsListener;
        if (activeTrip != null) {
            activeTrip.onHighFreqGps(highFreqGps);
        }
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onHighFreqGps(highFreqGps);
        }
        this.pointConsumer.processHighFreqGps(highFreqGps);
    }

    final boolean isMotionEnabled() {
        return this.motionEnabled;
    }
}
