package com.lansalor.safe

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.WorkManagerTestInitHelper
import com.datatheorem.android.trustkit.TrustKit
import com.datatheorem.android.trustkit.pinning.TrustManagerBuilder
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.internal.DriveInfoMap
import com.gallevo.sdk.internal.LogBufferLevel
import com.lansalor.commonaccount.AccountTestSupport
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.R
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.singleton.PingIDSdkManager
import com.lansalor.data.datasources.cache.ApiCacheProvider
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.logger.ArloLog
import com.lansalor.logger.common.ArloContext
import com.lansalor.logger.common.Logger
import com.lansalor.safe.cam.CamSdkEventHandler
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.utils.validation.CamSdkTokenValidator
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowApplication
import stubserver.AccountApi
import stubserver.BackendApi
import stubserver.StubServer
import syvania.AndroidKeyStoreStandIn
import java.io.File

/**
 * The device around the manifest's ArloSafeApplication: the key store and the stand-in servers
 * before it starts, what the phone gives its process (its name, a job scheduler), the end of its
 * process after each test (Robolectric keeps static state, and the next test's Application starts
 * TrustKit and the loggers again), and a signed-in user.
 */
object AppProcess {
    val app: ArloSafeApplication get() = ApplicationProvider.getApplicationContext()
    private var started: Application? = null

    /**
     * What the phone gives the app's process as it starts: its name (the app's main process, where
     * WorkManager schedules), the job scheduler that runs the scheduled work (work-testing's, through
     * the app's own configuration and worker factories; [runScheduledWork] plays the system's part),
     * an Android id and named networks.
     */
    fun start(): ArloSafeApplication {
        if (afterlife in ArloLog.getLoggers()) ArloLog.removeLogger(afterlife)
        if (started === app) return app
        started = app
        ShadowApplication.setProcessName(app.applicationInfo.processName)
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        setAndroidId()
        AccountTestSupport.nameNetworks(app)
        // a phone's network reaches the internet (validated): WorkManager stops foreground work whose network constraint it finds unmet
        app.getSystemService(ConnectivityManager::class.java).let { it.getNetworkCapabilities(it.activeNetwork) }
            ?.let { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
        return app
    }

    /**
     * The system's job scheduler: runs each enqueued work whose time has come once the device meets
     * its network constraint.
     */
    fun runScheduledWork() {
        val driver = WorkManagerTestInitHelper.getTestDriver(app) ?: return
        @Suppress("DEPRECATION")
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true
        val now = System.currentTimeMillis()
        val workManager = WorkManager.getInstance(app)
        for (work in workManager.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
            if (work.nextScheduleTimeMillis > now || (work.constraints.requiredNetworkType != NetworkType.NOT_REQUIRED && !online)) continue
            // work the app cancels or replaces meanwhile is no longer enqueued: the scheduler passes it by;
            // work that has run (no longer enqueued, or its next period ahead) runs once, not again for its next period
            runCatching {
                for (met in listOfNotNull(driver::setAllConstraintsMet, driver::setInitialDelayMet, driver::setPeriodDelayMet.takeIf { work.periodicityInfo != null })) {
                    met(work.id)
                    val after = workManager.getWorkInfoById(work.id).get() ?: break
                    if (after.state != WorkInfo.State.ENQUEUED || after.nextScheduleTimeMillis > now) break
                }
            }
        }
    }

    fun startServers() {
        end()
        AndroidKeyStoreStandIn.install()
        StubServer.start()
    }

    private val closers = mutableListOf<() -> Unit>()

    /** Something that ends with the process: a screen, a service. */
    fun onEnd(close: () -> Unit) {
        closers += close
    }

    /** The app's services the system runs: one instance each, created by its first start or by a bind that may create it. */
    private val services = HashMap<ComponentName, ServiceController<out Service>>()
    private val binders = HashMap<Intent.FilterComparison, IBinder?>()

    /**
     * The app's service [component], created once, as the system does; created in the middle of the
     * caller's work (a bind in a screen's onStart), it lets no other work of the main thread run
     * meanwhile (Robolectric's create() would run it).
     */
    fun service(component: ComponentName): ServiceController<out Service> = services.getOrPut(component) {
        Robolectric.buildService(Class.forName(component.className).asSubclass(Service::class.java)).also { it.get().onCreate() }
    }

    /** The binder that a bind to [component] gets: the service's own, which it gives once for each intent. */
    fun bind(intent: Intent, component: ComponentName): IBinder? =
        binders.getOrPut(Intent.FilterComparison(intent)) { service(component).get().onBind(intent) }

    /**
     * The process ends and the next test starts as a new install would: the screens, services and
     * work stop, the answers of its network calls arrive, the popup queue empties, and what
     * Robolectric keeps from one test to the next goes: the screens listening for account events,
     * the account SDK's signed-in user, the MFA SDK's session, the crash SDK's state, the app's kept
     * context, the saved settings and the touch mode.
     */
    fun end() {
        closers.asReversed().forEach { runCatching(it) }
        closers.clear()
        services.values.forEach { runCatching { it.destroy() } }
        services.clear()
        binders.clear()
        started?.let { runCatching { WorkManager.getInstance(it).cancelAllWork().result.get() } }
        started = null
        awaitCalls()
        ManagedViewDisplayCoordinator.clear()
        // the screens of the ended process that listen for the account SDK's events
        CamSdkEventHandler.uiEventsListeners.clear()
        CamSdkEventHandler.onboardingRouter = null
        runCatching { CommonAccountManager.getInstance().logout() }
        AccountTestSupport.endMfaSdk()
        // what the app keeps in memory of the signed-in user, as its own logout drops it
        runCatching { UserRepo.getInstance().clearCacheOnLogout() }
        ApiCacheProvider.getInstance().subscriptionCacheLoader.invalidateCache()
        AppArchitecture.setAuthorizationToken("")
        // the context the app keeps for the process (its first wins): the next process sets its own
        AppArchitecture::class.java.getDeclaredField("applicationContext").apply { isAccessible = true }.set(null, null)
        PingIDSdkManager._pingIDSdkManager = null
        endCrashSdk()
        runCatching {
            val app = ApplicationProvider.getApplicationContext<Application>()
            File(app.applicationInfo.dataDir, "shared_prefs").listFiles().orEmpty().forEach {
                app.getSharedPreferences(it.name.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().commit()
            }
        }
        runCatching { InstrumentationRegistry.getInstrumentation().setInTouchMode(false) }
        ArloLog.removeLoggers()
        ArloLog.addLogger(afterlife)
        TrustKit::class.java.getDeclaredField("trustKitInstance").apply { isAccessible = true }.set(null, null)
        TrustManagerBuilder::class.java.getDeclaredField("baselineTrustManager").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The crash SDK's state in memory, which a new process starts without: its instance and the
     * singletons that hold the ended process's context, stores, work manager and receivers, the
     * settings it caches, the services it counts as started and its unwritten log lines.
     */
    private fun endCrashSdk() {
        fun set(field: String, value: Any? = null) = Class.forName("com.gallevo.sdk." + field.substringBeforeLast('.'))
            .getDeclaredField(field.substringAfterLast('.')).apply { isAccessible = true }.set(null, value)
        for (singleton in listOf("internal.GallevoImpl2.instance", "internal.DataStore.instance", "services.PreferentialJobScheduler.instance",
                "internal.LocalBroadcastManager.instance", "internal.WakeupAlarmManager.instance", "internal.BlockingHandlerDispatcher.instance",
                "internal.SdkDispatcher.delegate", "internal.HandlerFactory.appContext", "manager.CollisionUploader.inst")) set(singleton)
        set("internal.GallevoServiceManager.serviceStarted", false)
        set("internal.GallevoServiceManager.notificationEnabled", true)
        set("services.TripService._foreground", false)
        val prefs = GallevoSharedPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null)
        GallevoSharedPreferences::class.java.getDeclaredField("sharedPreferences").apply { isAccessible = true }.set(prefs, null)
        GallevoSharedPreferences.clearCachedValues()
        DriveInfoMap.DriveInfoStore.clear()
        for (buffer in LogBufferLevel.values()) {
            synchronized(buffer.logList) { buffer.logList.clear() }
            buffer.currentFileLogHeader = null
        }
    }

    /** Where the ended process's late answers log (their threads outlive it here, not on a phone); the next start drops it. */
    private val afterlife = object : Logger {
        override fun log(level: Int, context: ArloContext, tag: String, message: String?, throwable: Throwable?) {}
    }

    /** The calls the app's HTTP clients are making (OkHttp names its thread after the call), their answers handed over. */
    private fun awaitCalls() {
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") }) Thread.sleep(20)
        runCatching { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** A device has one; Robolectric's is unset. */
    fun setAndroidId(id: String = "0123456789abcdef") = Settings.Secure.putString(
        ApplicationProvider.getApplicationContext<Application>().contentResolver, Settings.Secure.ANDROID_ID, id)

    /**
     * Signs a user in on the login screen (a new account unless [email] has one), as the launcher's
     * routing then checks the session; returns the user id.
     */
    fun signIn(email: String, password: String = "Secret1pass"): String {
        start()
        if (AccountApi.account(email) == null) AccountApi.addAccount(email, password, "Ann", "Lee", true)
        val cam = CommonAccountManager.getInstance()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        AccountTestSupport.nameNetworks(login.get())
        login.get().findViewById<EditText>(R.id.email).setText(email)
        login.get().findViewById<EditText>(R.id.password).setText(password)
        login.get().findViewById<Button>(R.id.action_sign_in).performClick()
        AccountTestSupport.waitFor("the login") { cam.userInfo?.email.equals(email, ignoreCase = true) }
        login.pause().stop().destroy()
        BackendApi.openSession(cam.accessToken, cam.userInfo.id, cam.userInfo.firstName, cam.userInfo.lastName, email, password)
        var valid: Boolean? = null
        CamSdkTokenValidator.checkTokenIsValid({ valid = true }, { valid = false })
        AccountTestSupport.waitFor("the session check") { valid != null }
        assertTrue(valid!!)
        return cam.userInfo.id
    }
}
