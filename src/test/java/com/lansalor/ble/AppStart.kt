package com.lansalor.ble

import android.app.Application
import com.datatheorem.android.trustkit.TrustKit
import com.datatheorem.android.trustkit.pinning.TrustManagerBuilder
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.logger.ArloLog
import com.lansalor.logger.initializeBaseLoggers
import com.lansalor.logger.utils.getLogDir
import stubserver.StubServer

/** The steps of the app's start that the BLE module needs (ArloSafeApplication.onCreate), and their end. */
object AppStart {
    fun start(app: Application) {
        StubServer.start()
        ArloLog.initializeBaseLoggers(1, getLogDir(app))
        PreferencesRepo.instance.init(app)
        AppArchitecture.setContext(app)
        // once per process, as the app does; another test class may have done it already
        if (runCatching { TrustKit.getInstance() }.isFailure) {
            TrustKit.initializeWithNetworkSecurityConfiguration(app, com.lansalor.safe.R.xml.network_security_config)
        }
    }

    /** As when the process ends: Robolectric keeps static state from one test to the next. */
    fun stop() {
        ArloLog.removeLoggers()
        TrustKit::class.java.getDeclaredField("trustKitInstance").apply { isAccessible = true }.set(null, null)
        TrustManagerBuilder::class.java.getDeclaredField("baselineTrustManager").apply { isAccessible = true }.set(null, null)
    }
}
