package com.lansalor.ble

import android.app.Application
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.logger.ArloLog
import com.lansalor.logger.initializeBaseLoggers
import com.lansalor.logger.utils.getLogDir
import com.lansalor.safe.AppProcess
import stubserver.StubServer

/** The steps of the app's start that the BLE module needs (ArloSafeApplication.onCreate), and their end. */
object AppStart {
    fun start(app: Application) {
        StubServer.start()
        ArloLog.initializeBaseLoggers(1, getLogDir(app))
        PreferencesRepo.instance.init(app)
        AppArchitecture.setContext(app)
        // once per process, as the app does; another test class may have done it already
        AppProcess.startTrustKit(app)
    }

    /** As when the process ends: Robolectric keeps static state from one test to the next. */
    fun stop() = AppProcess.end()
}
