/*
 * Wraps an optional beacon-scan callback so that its onComplete runs on the main thread through a
 * handler; with a null delegate each completion is dropped.
 */
package com.gallevo.sdk.internal

import android.os.Handler
import com.gallevo.sdk.GallevoBeaconScanCallback
import com.gallevo.sdk.GallevoScannedBeaconInfo
import com.gallevo.sdk.GallevoVehicleTaggingOperationResult

class BeaconScanCallbackHandler(
    private val delegate: GallevoBeaconScanCallback?,
) : GallevoBeaconScanCallback {
    private val handler: Handler = SdkUtils.createMainHandler()

    override fun onComplete(
        result: GallevoVehicleTaggingOperationResult,
        scannedBeacons: MutableList<GallevoScannedBeaconInfo>?,
    ) {
        delegate ?: return
        handler.post { delegate.onComplete(result, scannedBeacons) }
    }
}
