package com.lansalor.safe

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Bundle
import androidx.work.Configuration
import androidx.work.DelegatingWorkerFactory
import com.lansalor.commonaccount.di.inverse.CamSdkInverseComponentHolder
import com.lansalor.commondi.component.app.ApplicationComponentHolder
import com.lansalor.data.configuration.SafeConfiguration
import com.lansalor.data.configuration.getSavedOrDefaultConfiguration
import com.lansalor.data.datasources.cache.ApiCacheProvider
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.logger.ArloLog
import com.lansalor.logger.initializeBaseLoggers
import com.lansalor.logger.utils.getLogDir
import com.lansalor.safe.cam.CamSdkDependenciesImpl
import com.lansalor.safe.cam.CamSdkEventHandler
import com.lansalor.safe.di.ApplicationComponentDependenciesImpl
import com.lansalor.safe.newLocationTracking.worker.factory.AlarmLocationForegroundWorkerFactory
import com.lansalor.safe.newLocationTracking.worker.factory.LocationForegroundWorkerFactory
import com.lansalor.safe.newLocationTracking.worker.factory.UpdateAlarmWorkerFactory
import com.lansalor.safe.newLocationTracking.worker.factory.UpdateCheckInWorkerFactory
import com.lansalor.safe.onboarding.OnboardingActivity
import com.lansalor.safe.widgets.UpdateWidgetWorker
import com.lansalor.safe.widgets.WidgetDataManager
import com.datatheorem.android.trustkit.TrustKit
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.swrve.sdk.SwrveNotificationConfig
import com.swrve.sdk.SwrveSDK
import com.swrve.sdk.config.SwrveConfig
import java.lang.ref.WeakReference

class ArloSafeApplication : Application(), Configuration.Provider {

    companion object {
        /**
         * Assigned first thing in onCreate; reading it before Application.onCreate runs throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appModule : AppModule
    }

    override fun onCreate() {
        super.onCreate()

        appModule = AppModule(this)

        // Loggers start before the setup steps below, so their ArloLog calls have a destination.
        initializeLoggers()

        // Preferences are initialised before getSavedOrDefaultConfiguration and the CamSdk setup,
        // which run later in this method.
        PreferencesRepo.getInstance().init(this)
        AppArchitecture.setContext(this)

        ApplicationComponentHolder.init(ApplicationComponentDependenciesImpl(this))

        // Set TrustKit based on xml configuration
        TrustKit.initializeWithNetworkSecurityConfiguration(applicationContext, com.lansalor.safe.R.xml.network_security_config)

        // One configuration instance feeds both Swrve and the CamSdk handler, so they see the same
        // settings.
        val configuration = getSavedOrDefaultConfiguration()

        setupSwrve(configuration)

        CamSdkEventHandler.initialize(configuration, this)

        // Touching notificationHandlerAction here builds the NotificationHandler eagerly instead
        // of on first notification.
        appModule.notificationHandlerAction.createBleChannel()
        registerActivityLifecycleCallback()

        CamSdkInverseComponentHolder.init(CamSdkDependenciesImpl())
    }

    /**
     * WorkManager builds the workers through these factories: the location and alarm workers
     * take more than a context and parameters. Any other worker falls back to the default factory.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(DelegatingWorkerFactory().apply {
                addFactory(LocationForegroundWorkerFactory(this@ArloSafeApplication))
                addFactory(AlarmLocationForegroundWorkerFactory(this@ArloSafeApplication))
                addFactory(UpdateAlarmWorkerFactory())
                addFactory(UpdateCheckInWorkerFactory())
            })
            .build()

    private fun initializeLoggers() {
        initializeBaseLoggers(ArloLog, 1, getLogDir(this))
    }

    private fun setupSwrve(configuration: SafeConfiguration) {
        try {
            ArloLog.d("Swrve-Analytics", "Initialize Swrve")
            val config = SwrveConfig()

            val notificationManager = applicationContext
                .getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            // Creating a channel with an existing ID does not duplicate it, so repeating this each
            // launch is harmless.
            val analyticsChannel = NotificationChannel(
                "com.lansalor.safe.CHANNEL_ANALYTICS_ID",
                applicationContext.getString(com.lansalor.safe.resources.R.string.notification_name),
                NotificationManager.IMPORTANCE_HIGH
            )

            notificationManager.createNotificationChannel(analyticsChannel)

            val notificationConfig = SwrveNotificationConfig
                .Builder(R.drawable.arlo_logo_small, R.drawable.arlo_logo_small, analyticsChannel)
                .activityClass(OnboardingActivity::class.java)
                .largeIconDrawableId(R.drawable.arlo_logo_small)
                .build()
            config.notificationConfig = notificationConfig

            SwrveSDK.createInstance(
                this,
                configuration.swrveAppId.toIntOrNull() ?: 0,
                configuration.swrveApiKey,
                config
            )
        } catch (e: IllegalArgumentException) {
            ArloLog.e("Swrve-Analytics", "Could not initialize the Swrve SDK $e")
            FirebaseCrashlytics.getInstance().log("Error initializing Swrve: $e")
        }
    }

    fun setActivityContext(context: Activity) {
        // Weak reference lets the Activity be garbage collected; callers may get null after it is
        // destroyed.
        activityContext = WeakReference(context)
    }

    fun getActivityContext(): Activity? {
        // Returns null when no activity was ever set, rather than throwing on the uninitialised
        // lateinit.
        return if (::activityContext.isInitialized) {
            activityContext.get()
        } else {
            null
        }
    }

    lateinit var activityContext: WeakReference<Activity>

    private fun registerActivityLifecycleCallback() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {
                val repo: ApiCacheProvider = ApiCacheProvider.getInstance()
                // Subscription data is reloaded whenever any activity returns to the foreground.
                repo.subscriptionCacheLoader.invalidateCache()
                // Schedules a widget refresh with a 13000 ms value, on both resume and pause.
                UpdateWidgetWorker.update(applicationContext, 13000L)
            }

            override fun onActivityPaused(activity: Activity) {
                // Widget data is written as the activity leaves the foreground, then a refresh is
                // scheduled.
                WidgetDataManager.getInstance().updateWidgetData(applicationContext)
                UpdateWidgetWorker.update(applicationContext, 13000L)
            }

            override fun onActivityStopped(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {

            }
        })
    }
}
