/*
 * Connects the shared account SDK to the app. initialize stores the application, sets up
 * CommonAccountManager with TrustKit pinning, and registers this singleton as both its event sink
 * and its logout-request listener, so the SDK's callbacks arrive at the overrides below. A
 * successful login runs a background session use case and then starts the location workers.
 * Session expiry and logout clear tokens, preferences, geofences, workers, analytics tracking and
 * widget state. Screens subscribe through registerUiEventsListener and hear each outcome on the
 * main looper, and initialize must run first because getContext reads a lateinit field.
 */
package com.lansalor.safe.cam

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.work.WorkManager
import com.lansalor.commonaccount.Activity.UserAccountStubManager
import com.lansalor.commonaccount.CamConsumerType
import com.lansalor.commonaccount.CamSdkEvents
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.di.component.CamSdkApiComponentHolder
import com.lansalor.commonaccount.singleton.MfaFactorsSingleton
import com.lansalor.commonaccount.singleton.PreferenceManager
import com.lansalor.data.configuration.SafeConfiguration
import com.lansalor.data.datasources.cache.ApiCacheProvider
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.architecture.async
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.usecases.analytics.IdentifyAnalyticsUserUseCase
import com.lansalor.domain.usecases.preferences.WriteWidgetDataUseCase
import com.lansalor.domain.usecases.user.DeletePushTokenUseCase
import com.lansalor.domain.usecases.widgets.WidgetData
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.ArloSafeApplication
import com.lansalor.safe.GeofenceBroadcastReceiver
import com.lansalor.safe.OnboardingRouter
import com.lansalor.safe.R
import com.lansalor.safe.logger.LogCatUtils
import com.lansalor.safe.newLocationTracking.worker.AlarmLocationForegroundWorker
import com.lansalor.safe.newLocationTracking.worker.LocationForegroundWorker
import com.lansalor.safe.onboarding.DeveloperMenuDialogFragment
import com.lansalor.safe.utils.SwrveAnalyticsHelper
import com.lansalor.safe.utils.runOnMainLooper
import com.lansalor.safe.widgets.EmergencyButtonWidget
import com.lansalor.safe.widgets.WidgetDataManager
import com.datatheorem.android.trustkit.TrustKit
import com.google.android.gms.location.LocationServices
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.swrve.sdk.SwrveSDK
import com.gallevo.sdk.Gallevo
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object CamSdkEventHandler : CamSdkEvents,
    CommonAccountManager.OnLogoutRequestListener {

    /**
     * Set from outside this object and may be null, in which case onCamSDKBackpress skips
     * finishAll.
     */
    var onboardingRouter: OnboardingRouter? = null

    private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter()

    /**
     * Assigned only in initialize; calling getContext or any member that uses it before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var application: ArloSafeApplication

    /**
     * Created on first use and shared by every background job here; the SupervisorJob keeps one
     * failing child from cancelling the others.
     */
    private val ioScope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    }

    /**
     * Readable anywhere but written only by onLogoutRequest: true when it starts, false once its
     * background cleanup ends or fails.
     */
    var isLogoutInProgress = false
        private set


    /**
     * Every callback is delivered through runOnMainLooper, so implementations may touch UI
     * directly.
     */
    interface UiEventsListener {

        fun onLoginSuccess()

        fun onRegistrationSuccess()

        fun onLogout()

        fun onCamSDKBackpress()

        fun onRestartRequired()
    }


    // Weak references so registered listeners are not kept alive by this object
    internal val uiEventsListeners = mutableListOf<WeakReference<UiEventsListener>>()


    internal fun getContext(): Context {
        return application.applicationContext
    }

    override fun onSessionExpire(performBackgroundReinitialization: Boolean) {
        ArloLog.d(TAG, "onSessionExpire")

        // When the SDK reinitializes in the background (true), nothing happens beyond the log
        // line; only false triggers the soft logout below.
        if (!performBackgroundReinitialization) {
            // This flag is later set back to false by onLogoutRequest.
            PreferenceManager.getInstance(getContext()).softLogout = true

            CommonAccountManager.getInstance()
                .accessTokenRepository.resetAccessToken(getContext())

            // Clears the API authorization; onSaveFullyBakedToken never stores a blank value, so
            // only the logout paths here set it to empty.
            AppArchitecture.setAuthorizationToken("")
            DeletePushTokenUseCase(UserRepo.getInstance())

            updateWidgetState()
            stopServicesAndWorkers()

            // Listeners whose referents were collected return null from get and are skipped.
            runOnMainLooper {
                uiEventsListeners.forEach { it.get()?.onRestartRequired() }
            }
        }
    }

    fun registerUiEventsListener(listener: UiEventsListener) {
        // Registering the same listener twice adds two entries, so it would be called twice per
        // event.
        uiEventsListeners.add(WeakReference(listener))
    }

    fun removeUiEventsListener(listener: UiEventsListener) {
        // Removes every entry equal to the listener, duplicates included; entries already cleared
        // by the collector stay in the list but are ignored when events are sent.
        uiEventsListeners.removeIf { it.get() == listener }
    }


    fun initialize(safeConfiguration: SafeConfiguration, application: ArloSafeApplication) {
        ArloLog.d(TAG, "Initializing CAM SDK with $this")

        // Must be stored first, since getContext below and every later callback read it.
        this.application = application


        val baseUrl = safeConfiguration.baseCamUrl
        val apiKey = safeConfiguration.apiKey

        ArloLog.d(TAG, "Initializing CAM SDK")
        val url = Uri.parse(baseUrl)
        // If baseCamUrl has no host, host is null, CommonAccountManager.initialize is skipped, and
        // setupCamSdk still runs; otherwise the host picks TrustKit's socket factory and trust
        // manager for that domain.
        val domain = url.host

        domain?.let {
            CommonAccountManager.getInstance().initialize(
                getContext(), apiKey, baseUrl,
                TrustKit.getInstance()
                    .getSSLSocketFactory(domain),
                TrustKit.getInstance()
                    .getTrustManager(domain)
            )
        }

        setupCamSdk(safeConfiguration, application)
    }

    private fun setupCamSdk(
        safeConfiguration: SafeConfiguration,
        application: ArloSafeApplication
    ) {
        // Inside this block "this" is the manager, so the handler itself has to be passed as
        // this@CamSdkEventHandler.
        with(CommonAccountManager.getInstance()) {
            setCamSDKEvents(this@CamSdkEventHandler)
            setConsumerType(CamConsumerType.SAFE)
            setUX4Enabled(true)
            setOnLogoutRequestListener(this@CamSdkEventHandler)
            setChangeEmailInSettingsMenuEnabled(false)
            setLogoutButtonEnabled(true)
            setAlexaPinEnabled(false)
            setVerisureCountriesList(emptyList())

            ArloLog.d(TAG, "Environment source")
            // The environment source and whether it may be changed come from SafeConfiguration,
            // not from constants here.
            setEnviromentSource(safeConfiguration.envSource)
            setTestingEnvironmentConfiguration(safeConfiguration.isEnvChangeAllowed())

            // Turns on multi-factor authentication using the app and the ping IDs from
            // SafeConfiguration.
            setMultiFactorAuthEnabled(
                true, application,
                safeConfiguration.pingIdAppId,
                safeConfiguration.pingIdSenderId
            )

            isMfaEnforcementEnabled = true

            setTouchIdEnabled(true)
            setEnableAPILogs(true)
            setAppContextId(getContext().getString(R.string.app_name))
            setDreamFactorySesssion(
                safeConfiguration.dreamFactoryUsername,
                safeConfiguration.dreamFactoryPassword,
                safeConfiguration.dreamFactorySessionDuration
            )
            setMfaReminderTimeStamp(1)
            setPrivacyPolicyUrl("https://web.example/hmsweb/")
            setTermsnConditionUrl("https://web.example/hmsweb/")
            setLearnMoreUrl("https://support.example/000044725/What-Alexa-commands-can-I-use-with-Amazon-devices-to-view-my-cameras")
            setTwoStepVerificationInfoUrl("https://support.example/000062288/What-is-two-step-verification-and-how-do-I-set-it-up?")
        }
    }

    override fun onLoginSuccess() {

        ArloLog.d(TAG, "onLoginSuccess")


        // An empty token means the SDK reported success without credentials, so the login is
        // treated as failed and the login UI is shown again with the generic error string.
        val accessToken: String = CommonAccountManager.getInstance().accessToken
        if (accessToken.isEmpty()) {
            ArloLog.d(TAG, "Access token is empty on login success. Failing the login.")

            CommonAccountManager.getInstance().showLoginUI(
                getContext().getString(
                    com.lansalor.commonaccount.R.string.cam_common_error
                )
            )

            return
        }

        // Reached only with a non-empty access token.
        initUserSession()
    }

    private fun initUserSession() {
        val initializeUserSessionUseCase = InitializeUserSessionUseCaseFactory.create()
        // The use case runs on ioScope; the workers start only on success, but listeners get
        // onLoginSuccess on both paths, so a failed session setup does not block entering the app.
        useCaseRunner(ioScope, {
            initializeUserSessionUseCase.invoke()
        }, onSuccess = {
            startForegroundWorkers()

            runOnMainLooper {
                uiEventsListeners.forEach { it.get()?.onLoginSuccess() }
            }
        }, onError = { error ->
            ArloLog.d(TAG, "Error ${error.localizedMessage}")

            //no retry

            runOnMainLooper {
                uiEventsListeners.forEach { it.get()?.onLoginSuccess() }
            }
        })
    }


    internal fun startForegroundWorkers() {
        // Stops any running location worker first, so starting it below does not stack on one from
        // an earlier session.
        stopLocationUpdates()
        LocationForegroundWorker.start(getContext(), true)
        AlarmLocationForegroundWorker.start(getContext(), true)
    }

    override fun onRegistrationSuccess() {
        // Runs in the background and is not awaited; listeners are notified below right away.
        useCaseRunner(ioScope, {
            IdentifyAnalyticsUserUseCase(
                CamSdkApiComponentHolder.get()
                    .provideGetUserInfoInteractor(), SwrveAnalyticsHelper
            ).invoke()
            // Reset only if the identify call did not throw, because both steps share the same
            // block.
            PreferencesRepo.getInstance().shownSafetyHint = false
        }, onError = {
            ArloLog.d(TAG, "swrve identify user error: $it")
        })


        ArloLog.d(TAG, "onRegistrationSuccess")

        runOnMainLooper {
            uiEventsListeners.forEach { it.get()?.onRegistrationSuccess() }
        }
    }

    override fun onLogout() {
        runOnMainLooper {
            uiEventsListeners.forEach { it.get()?.onLogout() }
        }
    }

    override fun onLogoutRequest() {
        // Set before any cleanup so other code can see a logout is under way while the steps below
        // run.
        isLogoutInProgress = true

        ArloLog.d(TAG, "onLogoutRequest; activity: $this")

        val preferenceManager = PreferenceManager.getInstance(getContext())

        // The forced-logout wipe is skipped after a password change; the general
        // deleteAllPreferences below runs either way.
        if (!preferenceManager.passwordChanged) {
            preferenceManager.deleteAllPreferencesForceLogout()
        }

        UserAccountStubManager.getInstance().clearUserDetail()
        // Clears the flag set by onSessionExpire so the next start is not treated as a soft
        // logout.
        preferenceManager.softLogout = false
        preferenceManager.deleteAllPreferences()

        MfaFactorsSingleton.getInstance().clearFactorsData()

        updateWidgetState()


        // The handler runs only if the logout cleanup or token deletion throws; it calls
        // onRestartRequired via runOnMainLooper, and still
        // clears isLogoutInProgress so the flag is reset on both paths.
        ioScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
            ArloLog.d(TAG, "couldn't delete push token $throwable")

            isLogoutInProgress = false

            runOnMainLooper {
                uiEventsListeners.forEach { listener ->
                    listener.get()?.onRestartRequired()
                }
            }
        }) {
            // Waits for the whole cleanup, including push token deletion, before telling listeners
            // to restart.
            val isDeleted = doLogoutCleanupAsync().await()
            ArloLog.d(TAG, "token deleted: $isDeleted")

            isLogoutInProgress = false

            runOnMainLooper {
                uiEventsListeners.forEach { listener ->
                    listener.get()?.onRestartRequired()
                }
            }
        }
    }

    override fun onNetworkError(t: Throwable) {
        ArloLog.d(TAG, "onNetworkError")
        // Network errors are only recorded in the Crashlytics log; no listener is told.
        FirebaseCrashlytics.getInstance().log("CamSdkEvents onNetworkError: $t")
    }

    override fun onMailProgramSwitchedOff() {
    }

    override fun onDeveloperMenuRequested() {
        ArloLog.d(TAG, "onDeveloperMenuRequested")

        val currentActivity = CommonAccountManager.getInstance().currentActivity
        currentActivity?.let {
            // Only an AppCompatActivity has the supportFragmentManager the dialog needs; any other
            // current activity, or none, means nothing is shown.
            if (it is AppCompatActivity) {
                DeveloperMenuDialogFragment.show(it.supportFragmentManager)
            }
        }
    }

    override fun onLoggerRequested() {
        ArloLog.d(TAG, "onLoggerRequested")

        val currentActivity = CommonAccountManager.getInstance().currentActivity
        currentActivity?.let {
            if (it is AppCompatActivity) {
                // Same activity check as the developer menu; the log file is shared from the
                // current screen.
                LogCatUtils().shareLogCatFile(it)
            }
        }
    }

    override fun disconnectUserOnForcedLogout() {
        ArloLog.d(TAG, "disconnectUserOnForcedLogout")

    }

    override fun onCamSDKBackpress() {
        ArloLog.d(TAG, "onCamSDKBackpress")

        runOnMainLooper {
            uiEventsListeners.forEach { it.get()?.onCamSDKBackpress() }
        }

        // Called directly, not through the main looper, and skipped when onboardingRouter is null.
        onboardingRouter?.finishAll()
    }

    override fun onRegistrationFlowStartRequested() {
    }

    override fun onChangePasswordSuccess() {
        ArloLog.d(TAG, "onChangePasswordSuccess")

        // After a password change the user is sent back to the login screen to sign in again.
        CommonAccountManager.getInstance().showLoginUI()
    }

    override fun onChangeEmailSuccess() {
        ArloLog.d(TAG, "onChangeEmailSuccess")
    }

    override fun onDeviceUntrusted() {
        ArloLog.d(TAG, "onDeviceUntrusted")

        ArloLog.w(TAG, "Device became untrusted!")
        // An untrusted device is logged out and its prefilled login details are cleared.
        CommonAccountManager.getInstance().logoutAndClearPrepopulateInfo()
    }

    override fun onSaveFullyBakedToken(token: String?) {
        ArloLog.d(TAG, "onSaveFullyBakedToken -")

        // Null, empty or whitespace-only tokens such as "  " are ignored, so the previous
        // authorization token stays in place.
        if (!token.isNullOrBlank()) {
            AppArchitecture.setAuthorizationToken(token)
        }
    }

    /**
     * The cleanup steps run in order on the calling coroutine; only the push token deletion is
     * returned as a Deferred, and the caller awaits it.
     */
    internal suspend fun doLogoutCleanupAsync(): Deferred<Boolean> {
        UserRepo.getInstance().clearCacheOnLogout()
        PreferencesRepo.getInstance().resetPreferences()
        removeGeofences()
        stopServicesAndWorkers()

        // Invalidates cached subscription data so the next user does not see it.
        ApiCacheProvider.getInstance().subscriptionCacheLoader.invalidateCache()

        CommonAccountManager.getInstance().logout()

        // The authorization token is cleared after the SDK logout and before the push token
        // deletion is started.
        AppArchitecture.setAuthorizationToken("")

        return (DeletePushTokenUseCase(UserRepo.getInstance())).async()
    }


    /**
     * Shared by session expiry and logout; each step stops one background activity of the
     * signed-in session.
     */
    private fun stopServicesAndWorkers() {
        stopLocationUpdates()
        stopAlarmWorker()
        stopWorker()
        tearDownGalleVo()

        // Stops the analytics SDK's tracking for the ended session.
        SwrveSDK.stopTracking()
    }


    private fun removeGeofences() {
        val geofenceIntent = Intent(getContext(), GeofenceBroadcastReceiver::class.java)
        // Geofences are removed by PendingIntent, so this one is built with the receiver class and
        // request code 0 to form an equal PendingIntent.
        val geofencePendingIntent = PendingIntent.getBroadcast(
            getContext(), 0,
            geofenceIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val geofencingClient = LocationServices.getGeofencingClient(getContext())
        // Removal completes asynchronously; success and failure are only logged, and this method
        // returns before either listener runs.
        geofencingClient.removeGeofences(geofencePendingIntent).run {
            addOnSuccessListener {
                ArloLog.d(TAG, "Successfully remove geofences")
            }
            addOnFailureListener {
                ArloLog.d(TAG, "Failed to remove geofences: ${it.localizedMessage}")
            }
        }
    }

    private fun stopLocationUpdates() {
        ArloLog.d(TAG, "stopLocationUpdates")

        LocationForegroundWorker.stop(getContext())
    }

    private fun stopWorker() {
        // Cancels every job tagged "tag_send_update"; if none exist, nothing happens.
        WorkManager.getInstance(getContext()).cancelAllWorkByTag("tag_send_update")
    }

    private fun stopAlarmWorker() {
        AlarmLocationForegroundWorker.stop(getContext())
    }

    private fun tearDownGalleVo() {
        // The result arrives in a callback; a failure with a null message is reported with an
        // empty one.
        Gallevo.teardown(
            getContext()
        ) { result ->
            if (result.isSuccess) {
                ArloLog.d(TAG, "GalleVo tear down successful")
                exceptionReporter.logMessage("MainViewModel: GalleVo tear down successful")
            } else {
                val errorMessage = result.errorMessage ?: ""
                ArloLog.w(TAG, "GalleVo tear down failed: $errorMessage")
                exceptionReporter.logMessage("MainViewModel: GalleVo tear down failed: $errorMessage")
            }
        }
    }

    private fun updateWidgetState() {
        // Used by both logout paths, so the widget is always marked as logged out.
        val widgetDataActions = ArloSafeApplication.appModule.widgetDataActions

        val writeWidgetDataUseCaseInvoker = WriteWidgetDataUseCase(widgetDataActions)

        // The write runs on ioScope and is not awaited; the refresh below starts right away.
        useCaseRunner(ioScope, {
            writeWidgetDataUseCaseInvoker.invoke(WidgetData(userLoggedOut = true))
        })


        WidgetDataManager.getInstance().updateWidgetData(getContext())
        forceUpdateWidget();
    }

    private fun forceUpdateWidget() {
        runOnMainLooper {
            // An explicit broadcast to the widget provider with the standard update action makes
            // it redraw without waiting for the system's update interval.
            val intent = Intent(getContext(), EmergencyButtonWidget::class.java)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            getContext().sendBroadcast(intent)
        }
    }

}
