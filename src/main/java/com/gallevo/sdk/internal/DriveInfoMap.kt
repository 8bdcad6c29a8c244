/*
 * Holds DriveInfo objects in memory, keyed by trip timestamp, driver id and callback type. Each
 * call builds a fresh SdkCallbackRecord, so a stored value is found only when all three parts
 * match. The map lives in a singleton with no locking and lasts until it is removed or cleared.
 */
package com.gallevo.sdk.internal

import com.gallevo.sdk.DriveInfo

internal interface DriveInfoMap {

    object DriveInfoStore {

        private val callbacks: HashMap<SdkCallbackRecord, DriveInfo> = HashMap()

        @JvmStatic
        fun getDriveInfo(timestamp : Long, driverId: String, callbackType: TripEventType): DriveInfo? {
            val pendingCallback = SdkCallbackRecord(timestamp, driverId, callbackType)
            return callbacks[pendingCallback]
        }

        fun removeDriveInfo(timestamp : Long, driverId: String, callbackType: TripEventType) {
            GallevoLogger.debugTagged("DriveInfoMap", "remove", "Deleting " +
                    "$callbackType callback for driverId: $driverId and trip timestamp:$timestamp")
            val pendingCallback = SdkCallbackRecord(timestamp, driverId, callbackType)
            callbacks.remove(pendingCallback)
        }

        fun putDriveInfo(timestamp : Long, driverId: String, callbackType: TripEventType, driveInfo: DriveInfo) {
            GallevoLogger.debugTagged("DriveInfoMap", "set", "Saving " +
                    "$callbackType callback for driverId: $driverId and trip timestamp:$timestamp")
            val pendingCallback = SdkCallbackRecord(timestamp, driverId, callbackType)
            // Putting the same key a second time replaces the earlier DriveInfo.
            callbacks.put(pendingCallback, driveInfo)
        }

        @JvmStatic
        fun clear() {
            callbacks.clear()
        }
    }

}
