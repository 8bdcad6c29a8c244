/*
 * Picks and builds the location, motion and geofence components the SDK runs on, based on which
 * mobile services the device offers or on a service type the caller gives. When the needed
 * services are missing, each location builder returns a NoOpActivityUpdater, so callers always get
 * a LocationUpdater and never null. The HMS paths get their services from GallevoImpl2's service
 * manager factory. That factory must already be set, because every such path dereferences it with
 * !!.
 */
package com.gallevo.sdk.internal

import android.content.BroadcastReceiver
import android.content.Context

import com.gallevo.sdk.manager.GeofenceManager

internal object GeofenceManagerFactory {
    @JvmStatic
    fun createLocationProvider(context: Context): LocationUpdater {
        // Any available mobile services qualify here. The HMS builders below act only when HMS is
        // the only service.
        if (MobileServicesUtil.areMobileServicesAvailable(context)) {
            return NoPowerLocationUpdateManager(context,
                    TimeIntervals.getOneSecondMillis())
        } else {
            return NoOpActivityUpdater()
        }
    }

    /**
     * Provides location updates via the HMS SDK through a [GpsLocationHandler],
     * or a no-op updater when HMS is not the only available service.
     */
    @JvmStatic
    fun createBufferedHmsLocationProvider(context: Context,
                                                 dataStore: DataStore): LocationUpdater {
        if (MobileServicesUtil.isHuaweiOnly(context)) {
            val hmsLocationService = GallevoImpl2.getServiceManagerFactory()!!.getHmsLocationService()
            // This is the buffered variant, with a GpsLocationHandler and a one-second interval.
            // createHmsLocationProvider uses a HighFreqLocationHandler at 500 ms instead.
            val locationHandler = GpsLocationHandler(
                    dataStore = dataStore)
            return HmsLocationUpdateManager(
                    hmsLocationProvider = hmsLocationService,
                    locationHandler = locationHandler,
                    intervalMillis = TimeIntervals.getOneSecondMillis())
        } else {
            return NoOpActivityUpdater()
        }
    }

    @JvmStatic
    fun createPrimaryService(
            context: Context,
            dataStore: DataStore
    ): MotionManager {
        return MotionManager.create(context, dataStore);
    }

    @JvmStatic
    fun createSecondaryService(
            context: Context,
            dataStore: DataStore
    ): SecondaryService {
        return SecondaryService.create(context, dataStore);
    }

    @JvmStatic
    fun createHmsLocationProvider(context: Context,
                                         dataStore: DataStore): LocationUpdater {
        if (MobileServicesUtil.isHuaweiOnly(context)) {
            // The !! throws a NullPointerException if the service manager factory has not been set
            // yet.
            val hmsLocationService = GallevoImpl2.getServiceManagerFactory()!!.getHmsLocationService()
            val locationHandler = HighFreqLocationHandler(dataStore)
            // This asks for updates twice as often as the buffered provider: every 500 ms instead
            // of every second.
            return HmsLocationUpdateManager(
                    hmsLocationProvider = hmsLocationService,
                    locationHandler = locationHandler,
                    intervalMillis = 500L)
        } else {
            return NoOpActivityUpdater()
        }
    }

    @JvmStatic
    fun createServiceWithCallback(
            context: Context,
            motionListener: MotionSensorManager.MotionListener
    ): MotionSensorManager {
        return MotionSensorManager(context, motionListener)
    }
    
    @JvmStatic
    fun createGeofenceManager(context: Context,
                               receiverClass: Class<out BroadcastReceiver>,
                               serviceType: LocationServiceType): GeofenceManager {
        // HYBRID builds a HybridGeofenceManager, which calls back into this method only for HMS
        // and GMS, so it does not recurse. Any other service type throws an IllegalStateException.
        return when(serviceType) {
            LocationServiceType.GMS -> {
                GmsGeofenceManager(context, receiverClass)
            }
            LocationServiceType.HMS -> {
                GallevoImpl2.getServiceManagerFactory()!!.createGeofenceManager(context, receiverClass)
            }
            LocationServiceType.HYBRID -> {
                HybridGeofenceManager(context, receiverClass)
            }
            else -> {
                throw IllegalStateException("Could not create GeofenceManager of service type: $serviceType")
            }
        }
    }
}
