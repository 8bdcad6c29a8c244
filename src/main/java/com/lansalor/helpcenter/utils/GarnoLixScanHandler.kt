/*
 * Receives GarnoLix SDK analysis callbacks and only logs them. Progress and lifecycle events are
 * logged at debug level, and error conditions at error level. The class is open, so a subclass can
 * override single callbacks and keep this logging for the rest.
 */
package com.lansalor.helpcenter.utils

import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.garnolix.androidsdk.GarnoLixAnalysisHandler

internal open class GarnoLixScanHandler : GarnoLixAnalysisHandler {
    override fun onAnalysisStarted() {
        ArloLog.d(TAG, "onAnalysisStarted()")
    }

    override fun onAnalysisComplete(isScanComplete: Boolean) {
        ArloLog.d(TAG, "onAnalysisComplete($isScanComplete)")
    }

    override fun onDataPersisted() {
        ArloLog.d(TAG, "onDataPersisted()")
    }

    /**
     * Progress and the estimated elapsed seconds are only logged here; nothing is stored or
     * forwarded.
     */
    override fun onAnalysisProgress(progress: Float, estimatedSecondsElapsed: Int) {
        ArloLog.d(TAG, "onAnalysisProgress() : $progress : $estimatedSecondsElapsed")
    }

    override fun onWarningBatterySaverOn() {
        ArloLog.d(TAG, "onWarningBatterySaverOn()")
    }

    override fun onErrorAnalysisAlreadyRunning() {
        ArloLog.e(TAG, "onErrorAnalysisAlreadyRunning()")
    }

    override fun onErrorNoWifi() {
        ArloLog.e(TAG, "onErrorNoWifi()")
    }

    override fun onErrorNoInternetConnection() {
        ArloLog.e(TAG, "onErrorNoInternetConnection()")
    }

    override fun onErrorInvalidApiKey() {
        ArloLog.e(TAG, "onErrorInvalidApiKey()")
    }

    /**
     * Returning true from this callback is passed back to the GarnoLix SDK; subclasses can return
     * a different value.
     */
    override fun onMissingLocationPermission(): Boolean {
        ArloLog.e(TAG, "onMissingLocationPermission()")
        return true
    }

    /**
     * Logs at error level and, like the missing-permission callback above, answers true to the
     * SDK.
     */
    override fun onLocationServicesDisabled(): Boolean {
        ArloLog.e(TAG, "onLocationServicesDisabled()")
        return true
    }
}
