/*
 * Hosts the main signed-in screen: it wires the navigation graph and bottom bar, then turns
 * view-model streams, push-notification intents, permission results and SDK callbacks into
 * dialogs, popups and tab changes. onCreate sets up navigation before anything that routes,
 * because topLevelRouter and navController are only assigned there. Location permission drives a
 * chain: its result starts the location and geofence workers, then asks for notification
 * permission, and that result may show the rating dialog. Family invites from intents and from the
 * view model are deduplicated through viewModel.invitees until their dialog is dismissed.
 * Receivers and subscriptions are paired across lifecycle callbacks: EventBus and the GPS receiver
 * in onResume/onPause/onDestroy, alarm events in onStart/onStop.
 */
package com.lansalor.safe

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.lansalor.ble.data.BleStateRepo
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.data.repositories.WidgetDataRepository
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.alarms.AlarmCreationError
import com.lansalor.domain.usecases.alarms.AlarmTrigger
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.domain.usecases.notifications.NotificationHandlerActions
import com.lansalor.domain.usecases.remoteconfig.models.AppUpdateData
import com.lansalor.domain.utils.runInCoroutine
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.logger.utils.getLogDir
import com.lansalor.safe.base.NavEvent
import com.lansalor.safe.base.NavViewModel
import com.lansalor.safe.cam.CamSdkEventHandler
import com.lansalor.safe.dashboard.AlarmUiState
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.carSafety.gallevo.ZenManager
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.dashboard.popups.observeDisplayQueue
import com.lansalor.safe.dashboard.support.HelpCenterNavigator
import com.lansalor.safe.dashboard.support.provideHelpCenterConfiguration
import com.lansalor.safe.firebase.ForceUpdateManager
import com.lansalor.safe.geofencing.AddGeofencesWorker
import com.lansalor.safe.logger.LogCatUtils
import com.lansalor.safe.newLocationTracking.worker.AlarmLocationForegroundWorker
import com.lansalor.safe.newLocationTracking.worker.LocationForegroundWorker
import com.lansalor.safe.onboarding.OnboardingActivity
import com.lansalor.safe.utils.AnimationUtil
import com.lansalor.safe.utils.ContentResolverUtil
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.InfoDialogCenter
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.isWriteContactsEnabled
import com.lansalor.safe.utils.extension.requestOSAppropriateLocationPermission
import com.lansalor.safe.utils.extension.isActivityRecognitionEnabled
import com.lansalor.safe.utils.extension.isFullLocationPermissionEnabled
import com.lansalor.safe.utils.extension.showEnableLocationDialog
import com.lansalor.safe.utils.extension.showWarningSnackbar
import com.lansalor.safe.utils.extension.nav.setupWithNavController
import com.lansalor.safe.widgets.EmergencyButtonWidget
import com.lansalor.safe.widgets.WidgetManager
import com.google.android.libraries.places.api.Places
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.gallevo.sdk.GallevoOperationCallback
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives session callbacks from CamSdkEventHandler; it registers itself in onCreate and removes
 * itself in onDestroy.
 */
class MainActivity : AppCompatActivity(), CamSdkEventHandler.UiEventsListener
{
    companion object
    {
        // These action strings are matched against intent.action in checkIntentPushNotifications
        // to pick a screen or dialog.
        const val INVITE_RECEIVED = "invite_received"
        const val ALERT_PAYLOAD_INVITE = "alert_payload_invite"
        const val MEMBER_LEFT = "alertMemberLeftFamily"
        const val OUTSIDE_SERVICE_AREA = "outside_service_area"
        const val ALARM_CREATED = "alarm_created"

        // Member accepted invitation to join a family
        const val MEMBER_ACCEPTED = "alertFamilyInviteAccepted"

        // Extra set to true on the intent that restartActivity sends to OnboardingActivity.
        const val IS_RESTART = "isRestart"
        // Request code for the POST_NOTIFICATIONS request; the same value routes the result
        // through performPermissionResultAction.
        const val NOTIFICATION_REQUEST_CODE = 112
        // Used as the duration for both the fade-in and the fade-out of the bottom bar.
        const val BOTTOM_BAR_ANIM_DURATION_MS = 1000L

        // Returns without doing anything if the SDK already reports itself initialized or no
        // configuration is available, so repeated calls are harmless. Both the check and the
        // initialization use the application context rather than the caller's context.
        fun initializeGallevo(context: Context, callback: GallevoOperationCallback)
        {
            context.applicationContext?.let {
                if (ZenManager.getInstance().isSdkInitialized(context.applicationContext)) {
                    return
                }
                val gallevoConfigurations = ZenManager.getInstance().getGallevoConfigurations() ?: return
                ZenManager.getInstance().initializeGallevoSDK(gallevoConfigurations, context.applicationContext, callback)
            }
        }
    }

    // Built lazily on first access; MainViewModel's factory reads it, so touching viewModel also
    // creates this one.
    val sharedViewModel: SharedViewModel by viewModels {
        SharedViewModelFactoryProvider()
    }

    internal val navViewModel: NavViewModel by viewModels()

    internal val viewModel: MainViewModel by viewModels {
        MainViewModelFactory(
            sharedViewModel,
            WidgetDataRepository(this),
            WidgetManager(this),
            ArloSafeApplication.appModule.notificationHandlerAction,
            ArloSafeApplication.appModule.silentNotificationHandlerActions
        )
    }

    // Assigned in onCreate from the app module; invite dialogs and observeMembersNotifications
    // read it, so they must not run earlier.
    lateinit var notificationHandlerActions: NotificationHandlerActions

    // Only assigned in setupNavigation once both the nav host and the bottom bar are found; if
    // either lookup fails, any later routing call throws UninitializedPropertyAccessException.
    lateinit var topLevelRouter: TopLevelRouter
        private set

    // Set by both showInviteDialog overloads: true when the active user already belongs to two or
    // more families, otherwise false.
    var isUserAlreadyPartOfAnotherFamily: Boolean = false

    // Lets the outside-US dialog from the location observer show at most once per activity
    // instance.
    private var shouldShowOutsideUSDialog = true

    // Holds a check-in request until GPS is on; onResume sends it to the check-in overlay and then
    // clears it.
    private var delayedCheckInRequester: AlertPayload? = null

    private var menuBottom: BottomNavigationView? = null

    lateinit var navController: NavController
        private set

    private var forceUpdateWasShown: Boolean = false

    private var bleEventsJob: Job? = null
    private var permissionsEventJob: Job? = null

    // Registered in onResume and unregistered in onPause, so GPS toggles only refresh the user
    // location while the activity is in the foreground.
    private val gpsSwitchStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val action = intent.action
            if (action != null) {
                when (action) {
                    LocationManager.PROVIDERS_CHANGED_ACTION -> {
                        sharedViewModel.getUserLocation()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null means the framework restores no saved fragment state, so the nav host
        // always starts from a fresh graph.
        super.onCreate(null)

        // Must come before setupNavigation, because the nav host fragment and bottom bar are
        // looked up in this layout.
        setContentView(R.layout.activity_main)

        notificationHandlerActions = ArloSafeApplication.appModule.notificationHandlerAction
        // Registers the app-update observer first, so update data that arrives during the rest of
        // setup is shown.
        checkForceUpdate()
        setupNavigation()
        Utils.setupStatusBar(window)

        CamSdkEventHandler.registerUiEventsListener(this)
        (applicationContext as? ArloSafeApplication)?.setActivityContext(this)

        loadInitialData()

        // Places is process-wide, so it is initialized only on the first activity creation.
        if (!Places.isInitialized()) {
            Places.initialize(applicationContext, Utils.getGcpKey(applicationContext))
        }

        observeBleEvents()

        OnCreateLocationCheck(this).invoke()

        // When an invite has been accepted, the subscription requirement is checked and a dialog
        // is shown; closing it moves to the family tab.
        viewModel.accepted.observe(this) {
            if (it) {
                sharedViewModel.checkSubscriptionPlanRequirement()
                InfoDialogCenter.showFamilyInviteAcceptedDialog(this) {
                    topLevelRouter.navigateToFamilySafetyTab()
                }
            }
        }

        viewModel.error.observe(this) { (title, message) ->
            Dialog.showGenericPopup(context = this, title = title, message = message, positiveButtonText = getString(R.string.dialog_okay), positiveClickListener = { _, _ -> })
        }

        // Only a true value triggers the settings check; false is ignored.
        viewModel.hasZenWarningsOrErrors.observe(this) { hasZenErrorsOrWarnings ->
            if(hasZenErrorsOrWarnings)
            {
                ZenManager.getInstance().checkGallevoSettings(this)
            }
        }

        forceUpdateWidget()

        observeNavEvents()

        observeDisplayQueue()

        observeAlarmUiState()

        observeBottomNavState()

        observeDispatchPhoneNumbers()

        observeMembersNotifications()
    }

    // Returns early if no NavHostFragment exists, which leaves navController and topLevelRouter
    // unset. The help-center navigator is added before setGraph so the graph can contain
    // destinations of that navigator type.
    private fun setupNavigation() {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
            ?: return

        navController = navHostFragment.navController

        navController.navigatorProvider.addNavigator(
            HelpCenterNavigator(
                this,
                { provideHelpCenterConfiguration(resources) },
                HelpCenterAuthTokenGetter(AppArchitecture)
            )
        )
        navController.setGraph(R.navigation.nav_graph)

        // If the bottom bar is missing, the bar is not bound and no router is created, while
        // navController stays set.
        menuBottom = findViewById<BottomNavigationView>(R.id.menuBottom) ?: return

        menuBottom?.setupWithNavController(navController)
        topLevelRouter = TopLevelRouter(navController, this, menuBottom!!)
        // Reports every destination change to the shared view model, so it always knows which
        // screen is current.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            sharedViewModel.updateCurrentScreen(destination.id)
        }
    }

    /**
     * The nav channel hands each event to one collector only, so a single collection passes every
     * event to both the navigation and the permission collectors.
     */
    private fun observeNavEvents() {
        // Cancels any earlier collection, so calling this again never leaves two collectors
        // competing for events.
        permissionsEventJob?.cancel()
        permissionsEventJob = lifecycleScope.launch {
            val navEventCollector = NavEventCollector(this, this@MainActivity)
            val permissionEventCollector = PermissionNavEventCollector(this@MainActivity)
            navViewModel.navState.collect { event ->
                navEventCollector.emit(event)
                permissionEventCollector.emit(event)
            }
        }
    }

    // collectLatest cancels handling of the previous alarm state if it is still suspended when a
    // newer state arrives.
    private fun observeAlarmUiState() {
        val alarmUiStateHandler = AlarmUiStateHandler(this)
        lifecycleScope.launch {
            sharedViewModel.alarmUiState.collectLatest { alarmUiState ->
                alarmUiStateHandler.handle(alarmUiState)
            }
        }
    }

    // Dismisses the get-help view first, then queues the cancelled sheet, so both are not on
    // screen together.
    fun showAlarmCancelledSheet(memberName: String?) {
        ManagedViewDisplayCoordinator.send(ManagedEvent.DismissUiEvent(ViewType.AlarmGetHelp, null))
        ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.AlarmCancelledData(memberName)))
    }

    // AlarmNotCreated navigates up before switching to personal safety. The two outside-US errors
    // show their own dialog and only change tab when the alarm came from the widget or the app
    // button. Any other error shows the generic not-created dialog and then goes to personal
    // safety.
    fun processAlarmErrorState(alarmUiState: AlarmUiState.Error) {
        when (alarmUiState.creationError) {
            is AlarmCreationError.AlarmNotCreated -> {
                InfoDialogCenter.showAlarmNotCreatedError(this, error = getAlarmCreationErrorMessage(alarmUiState.creationError)) {
                    navController.navigateUp()
                    topLevelRouter.navigateToPersonalSafety()
                }
            }

            AlarmCreationError.AlarmOutsideUSCannotSend -> {
                InfoDialogCenter.showHelpCannotBeSendDialog(this)
                processAlarmTrigger(alarmUiState.creationError)
            }

            AlarmCreationError.AlarmOutsideUSNotAllowed -> {
                InfoDialogCenter.showSendHelpNotAllowedDialog(this)
                processAlarmTrigger(alarmUiState.creationError)
            }

            else -> {
                InfoDialogCenter.showAlarmNotCreatedError(this, error = getAlarmCreationErrorMessage(alarmUiState.creationError)) {
                    topLevelRouter.navigateToPersonalSafety()
                }
            }
        }
    }

    // Alarms started from any trigger other than the widget or the app button leave the user on
    // the current screen.
    private fun processAlarmTrigger(creationError: AlarmCreationError) {
        when (creationError.alarmTrigger) {
            AlarmTrigger.Widget, AlarmTrigger.AppButton -> topLevelRouter.navigateToPersonalSafety()
            else -> return
        }
    }

    // Picks the message in this order: string resource id, then default text, then the generic
    // resource. For example, an error with a null stringErrorId and defaultErrorMessage "Timeout"
    // gives "Timeout". A null creationError or a null createAlarmError also gives the generic
    // text.
    private fun getAlarmCreationErrorMessage(creationError: AlarmCreationError?): String {
        var message = creationError?.let { error ->
            error.createAlarmError?.let {
                when {
                    it.stringErrorId != null -> getString(it.stringErrorId!!)
                    it.defaultErrorMessage != null -> it.defaultErrorMessage!!
                    else -> getString(R.string.alert_not_created_message)
                }
            }
        }

        if (message == null) {
            message = getString(R.string.alert_not_created_message)
        }
        return message
    }

    // Alpha is reset to 1 on every visibility change, so an alpha left by an earlier fade does not
    // carry over when the bar is shown again.
    private fun observeBottomNavState() {
        sharedViewModel.isBottomMenuVisible.observe(this) { selected ->
            menuBottom?.alpha = 1f
            menuBottom?.visibility = if (selected) View.VISIBLE else View.GONE
        }
        sharedViewModel.shouldAnimateBottomMenu.observe(this) { fadeIn ->
            if (fadeIn) {
                AnimationUtil.fadeIn(menuBottom, BOTTOM_BAR_ANIM_DURATION_MS)
            } else {
                AnimationUtil.fadeOut(menuBottom, BOTTOM_BAR_ANIM_DURATION_MS)
            }
        }
        sharedViewModel.isCrashDetectionSupported.observe(this) { }
    }

    private fun observeBleEvents() {
        val bleEventHandler = BleEventHandler(this)
        // The job is kept so stopObservingBleEvents can cancel it in onDestroy. collectLatest
        // drops handling of an older BLE event if it is still suspended when a new one arrives.
        bleEventsJob = lifecycleScope.runInCoroutine {
            BleStateRepo.instance.bleEvents.collectLatest {
                bleEventHandler.handle(it)
            }
        }
    }

    private fun stopObservingBleEvents() {
        bleEventsJob?.cancel()
        bleEventsJob = null
    }

    private fun observeDispatchPhoneNumbers() {
        // Null values are skipped; each non-null value writes the dispatch service name and its
        // numbers to the device contacts.
        sharedViewModel.saveDispatchPhoneNumbers.observe(this) { dispatchPhoneNumbers ->
            dispatchPhoneNumbers?.let {
                ContentResolverUtil.addContactList(this, it.dispatchServiceName, it.dispatchNumbers)
            }
        }
    }

    // Intents delivered to the running activity go through the same routing as the intent that
    // created it.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        checkIntentPushNotifications(intent)
    }

    /**
     * Add the navigation logic to work as a deeplink receiver
     */
    private fun checkIntentPushNotifications(intent: Intent?) {
        // A deep link matched by the nav graph takes precedence over the custom notification
        // actions.
        if (navController.handleDeepLink(intent)) return

        // Each recognised action returns right after it is handled, so the location observer below
        // is only attached when the intent had no recognised action.
        when (intent?.action) {
            INVITE_RECEIVED -> {
                intent.getParcelableExtra<AlertPayload>(ALERT_PAYLOAD_INVITE)?.let { notification ->
                    inviteReceived(notification)
                }
                return
            }

            MEMBER_LEFT, MEMBER_ACCEPTED -> {
                topLevelRouter.navigateToFamilySafetyTab()
                return
            }

            OUTSIDE_SERVICE_AREA -> {
                showOutsideServiceAreaDialog()
                return
            }

            ALARM_CREATED -> {
                topLevelRouter.navigateToPersonalSafety()
                return
            }

            else -> {}
        }

        // The dialog appears only when a known location is outside the US, and only while
        // shouldShowOutsideUSDialog is still true.
        viewModel.currentLocation.observe(this) {
            if (shouldShowOutsideUSDialog && it != null && !viewModel.isUserInUS(it.first, it.second)) {
                shouldShowOutsideUSDialog = false
                InfoDialogCenter.showHelpCannotBeSendDialog(this)
            }
        }
    }

    private fun observeMembersNotifications() {
        lifecycleScope.launch {
            notificationHandlerActions.getFamilyMembersNotifications()
                .collect(MembersNotificationCollector(this, this@MainActivity))
        }
    }

    // The first payload argument is the dedupe key. Alerts without arguments are ignored, and an
    // argument already in invitees means its dialog is still open, so no second dialog is shown.
    fun inviteReceived(alert: AlertPayload) {
        val phoneNumber = alert.args?.getOrNull(0) ?: return

        if (!viewModel.invitees.contains(phoneNumber)) {
            viewModel.invitees.add(phoneNumber)
            showInviteDialog(alert)
        }
    }

    // Registration needs no action from this screen.
    override fun onRegistrationSuccess() {
        // nothing to do in MainActivity
    }

    override fun onLoginSuccess() {
        // Records that a login has happened before in persistent preferences.
        PreferencesRepo.instance.userAlreadyLogInBefore = true
    }

    private fun loadInitialData() {
        // Here the dedupe key is inviterName, the same key that the dialog's dismiss listener
        // removes.
        viewModel.getFamilyInvite { familyId, inviterName, phoneNumber ->
            // have invite
            if (!viewModel.invitees.contains(inviterName)) {
                viewModel.invitees.add(inviterName)
                showInviteDialog(inviterName, familyId, phoneNumber)
            }
        }

        // Relies on setupNavigation having run first, because the routing uses navController and
        // topLevelRouter.
        checkIntentPushNotifications(intent)
    }

    // Log files are deleted on every logout, but shared data is cleared only when the callback
    // runs on the main thread.
    override fun onLogout() {
        LogCatUtils.deleteAllLogFiles(getLogDir(this))
        ArloLog.d("CamSdk", "onLogout; activity: $this")
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sharedViewModel.clearData()
        }
    }

    override fun onRestartRequired() {
        restartActivity()
    }

    // For each branch, the grant result is found at the index where the permission appears in the
    // permissions array, not assumed to be at index 0. super is called after the app's own
    // handling.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when {
            // Getting location permission
            requestCode == 105 && permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) -> {
                val isLocationPermissionGranted =
                    grantResults[permissions.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)] == PackageManager.PERMISSION_GRANTED
                performPermissionResultAction(requestCode, isLocationPermissionGranted)
            }

            // Getting notification permission
            requestCode == NOTIFICATION_REQUEST_CODE && grantResults.isNotEmpty() -> {
                val permissionsName = Manifest.permission.POST_NOTIFICATIONS
                val permissionGranted =
                    grantResults[permissions.indexOf(permissionsName)] == PackageManager.PERMISSION_GRANTED

                if (!permissionGranted) {
                    if (shouldShowRequestPermissionRationale(permissionsName)) {
                        val title = getString(R.string.notifications_warning_message)
                        showWarningSnackbar(message = title)
                    } else {
                        ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.EnableNotificationsData))
                    }
                }
                performPermissionResultAction(requestCode, permissionGranted)
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // When the permission is already granted, the result goes to the 108 branch, which acts only
    // on denial, so nothing further happens.
    fun checkForActivityRecognitionPermission() {
        if (!isActivityRecognitionEnabled()) {
            ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.EnableActivityRecognitionData(false, 10)))
        } else {
            performPermissionResultAction(108, true)
        }
    }

    /**
     * Depend on permission result
     */
    fun performPermissionResultAction(requestCode: Int, isGranted: Boolean) {
        when (requestCode) {
            // Workers start only when the permission is granted. Device settings are sent and
            // notification permission is requested either way, so the notification step always
            // follows the location result.
            105 -> {
                if (isGranted) {
                    LocationForegroundWorker.start(this, true)
                    AlarmLocationForegroundWorker.start(this, true)
                    if (!PreferencesRepo.instance.isGeofenceAdded) {
                        AddGeofencesWorker.start(applicationContext)
                    }
                    sharedViewModel.getUserLocation()
                }
                SendDeviceSettingsWorker.start(this)
                if (isWriteContactsEnabled()) {
                    sharedViewModel.fetchAndSaveDispatchServiceContacts()
                }

                requestNotificationsPermission()
            }
            108 -> {
                if (!isGranted) {
                    shouldShowRequestActivityRecognitionPermissionRationale()
                }
            }
            NOTIFICATION_REQUEST_CODE -> {
                // The rating dialog appears only when the usage count is exactly 2, not at 2 or
                // more.
                if (PreferencesRepo.instance.appUsageCount == 2) {
                    InfoDialogCenter.showRatingDialog(this)
                }
            }
        }

    }

    // Shows a snackbar when the OS wants a rationale, otherwise the enable-activity-recognition
    // popup.
    private fun shouldShowRequestActivityRecognitionPermissionRationale() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACTIVITY_RECOGNITION)) {
            val message = getString(R.string.permissions_activity_recognition_should_be_turned_on_for_tracking)
            showWarningSnackbar(message)
        } else {
            ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.EnableActivityRecognitionData(false)))
        }
    }

    private fun showOutsideServiceAreaDialog() {
        Dialog.showGenericPopup(
            context = this,
            title = getString(R.string.outside_service_area_dialog_title),
            message = getString(R.string.outside_service_area_dialog_message),
            positiveButtonText = getString(R.string.dialog_okay),
        )
    }

    private fun showInviteDialog(alert: AlertPayload) {
        // A payload with no arguments yields an empty name instead of failing.
        val inviterName = alert.args?.get(0) ?: ""

        // With two or more families the alternate message is used and
        // isUserAlreadyPartOfAnotherFamily is set to true. For example, a user in families A and B
        // gets invite_dialog_message_2.
        val message = if (viewModel.userRepo.getActiveUser() != null && viewModel.userRepo.getActiveUser()!!.families.size >= 2) {
            isUserAlreadyPartOfAnotherFamily = true
            String.format(getString(R.string.invite_dialog_message_2), inviterName)
        } else {
            isUserAlreadyPartOfAnotherFamily = false
            String.format(getString(R.string.invite_dialog_message), inviterName)
        }

        // Accepting or rejecting also cancels the system notification identified by
        // alert.notificationId. Any way the dialog closes removes the key from invitees, so the
        // same invite can be shown again later.
        Dialog.showGenericPopup(
            context = this,
            title = getString(R.string.invite_dialog_title),
            message = message,
            positiveButtonText = getString(R.string.invite_dialog_accept),
            negativeButtonText = getString(R.string.invite_dialog_reject),
            positiveClickListener = { _, _ ->
                viewModel.acceptInvite(inviterName)
                notificationHandlerActions.cancelNotification(alert.notificationId)
            },
            negativeClickListener = { _, _ ->
                viewModel.rejectInvite(inviterName)
                notificationHandlerActions.cancelNotification(alert.notificationId)
            },
            dismissListener = {
                viewModel.invitees.remove(inviterName)
            }
        )
    }

    // Same as the payload-based overload, except that accept and reject carry familyId and
    // phoneNumber, and no notification is cancelled.
    private fun showInviteDialog(inviterName: String, familyId: String, phoneNumber: String?) {
        val message = if (viewModel.userRepo.getActiveUser() != null && viewModel.userRepo.getActiveUser()!!.families.size >= 2) {
            isUserAlreadyPartOfAnotherFamily = true
            String.format(getString(R.string.invite_dialog_message_2), inviterName)
        } else {
            isUserAlreadyPartOfAnotherFamily = false
            String.format(getString(R.string.invite_dialog_message), inviterName)
        }

        Dialog.showGenericPopup(
            context = this,
            title = getString(R.string.invite_dialog_title),
            message = message,
            positiveButtonText = getString(R.string.invite_dialog_accept),
            negativeButtonText = getString(R.string.invite_dialog_reject),
            positiveClickListener = { _, _ ->
                viewModel.acceptInvite(inviterName, familyId, phoneNumber)
            },
            negativeClickListener = { _, _ ->
                viewModel.rejectInvite(inviterName, familyId, phoneNumber)
            },
            dismissListener = {
                viewModel.invitees.remove(inviterName)
            }
        )
    }

    private fun requestNotificationsPermission() {
        // Below API 33 there is no runtime notification permission, so the code goes straight to
        // the result handling as if it were granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), NOTIFICATION_REQUEST_CODE)
        } else {
            performPermissionResultAction(NOTIFICATION_REQUEST_CODE , true)
        }
    }

    fun showMemberLocationUpdate() {
        sharedViewModel.refreshFamilyMembersAndLocations()
    }

    /**
     * Makes a delayed check in request after the user enable his location
     */
    fun delayedCheckInRequest(alert: AlertPayload) {
        // The alert is stored before the dialog opens, so onResume can deliver it once GPS is
        // enabled.
        delayedCheckInRequester = alert
        showEnableLocationDialog {
            viewModel.gpsDisabled()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UnauthorizedResponseEvent) {
        // Unregisters before expiring the session, so repeated unauthorized responses do not fire
        // it again until onResume registers the activity once more.
        EventBus.getDefault().unregister(this)
        CamSdkEventHandler.onSessionExpire(false)
    }

    override fun onResume() {
        super.onResume()

        // The isRegistered check is needed because onResume runs many times while the activity is
        // still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        sharedViewModel.initialChecks()

        ArloLog.d(TAG, "OnResume; activity: $this")

        viewModel.getZenErrorsOrWarnings()

        // Invite lookup and analytics run only when an auth token exists and no logout is in
        // progress.
        val isLoggedIn = AppArchitecture.isAuthTokenInitialized() && !CamSdkEventHandler.isLogoutInProgress

        if (isLoggedIn) {
            viewModel.sendUserPropertiesInAnalytics()
            viewModel.getFamilyInvite { familyId, inviterName, phoneNumber ->
                // have invite
                if (!viewModel.invitees.contains(inviterName)) {
                    viewModel.invitees.add(inviterName)
                    showInviteDialog(inviterName, familyId, phoneNumber)
                }
            }
        }

        // The pending check-in is consumed only once GPS is on; otherwise it is kept for a later
        // resume.
        if (delayedCheckInRequester != null && com.lansalor.domain.utils.Utils.isGpsLocationEnabled()) {
            delayedCheckInRequester?.let {
                topLevelRouter.navigateToCheckInOverlay("checkInRequestReceived", it)
            }
            delayedCheckInRequester = null
        }

        registerReceiver(gpsSwitchStateReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        viewModel.logMessage("Dashboard registered GPS State receiver")

        // Shows the current update data again on every resume, using forceUpdateWasShown from any
        // earlier display.
        viewModel.appUpdateData.value?.let {
            showUpdateDialogIfNeeded(it)
        }
    }

    override fun onPause() {
        // Pairs with the registration in onResume; each pause removes the receiver that resume
        // added.
        unregisterReceiver(gpsSwitchStateReceiver)
        viewModel.logMessage("Dashboard unregistered GPS State receiver")
        super.onPause()
    }

    override fun onStart() {
        super.onStart()

        // Alarm event subscription spans onStart to onStop.
        sharedViewModel.subscribeToAlarmEvents()

        // With full location permission the 105 chain runs directly, so the workers start and
        // notification permission is requested on every start.
        if (isFullLocationPermissionEnabled()) {
            performPermissionResultAction(105, true)
        } else {
            requestOSAppropriateLocationPermission()
        }
    }

    override fun onStop() {
        sharedViewModel.unsubscribeFromAlarmEvents()
        // BLE training mode is turned off whenever the activity stops.
        PreferencesRepo.instance.bleTrainingMode = false
        super.onStop()
    }

    override fun onDestroy() {
        // The popup queue and the SDK listener are cleared before the framework teardown. BLE
        // collection and the EventBus registration are released after it.
        ManagedViewDisplayCoordinator.clear()
        CamSdkEventHandler.removeUiEventsListener(this)
        super.onDestroy()

        stopObservingBleEvents()
        EventBus.getDefault().unregister(this)
    }

    // The current task is finished and removed before onboarding is started in a new task, with
    // IS_RESTART set so onboarding can tell this launch apart.
    private fun restartActivity() {
        val intent = Intent(this, OnboardingActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.action = Intent.ACTION_MAIN
        intent.putExtra(IS_RESTART, true)
        finishAndRemoveTask()
        startActivity(intent)
    }

    /**
     * Force update the emergency button widget
     */
    private fun forceUpdateWidget() {
        // An explicit broadcast to the widget provider with the standard update action asks the
        // widget to redraw when the activity is created.
        val intent = Intent(this, EmergencyButtonWidget::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        }
        sendBroadcast(intent)
    }

    private fun checkForceUpdate() {
        // After the first value is shown, forceUpdateWasShown stays true for later displays,
        // including those from onResume.
        viewModel.appUpdateData.observe(this) {
            showUpdateDialogIfNeeded(it)
            forceUpdateWasShown = true
        }
    }

    private fun showUpdateDialogIfNeeded(versionData: List<AppUpdateData>) {
        ForceUpdateManager.showUpdate(versionData, context = this, forceUpdateWasShown)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For this request code the log zip archive is deleted, whatever the result code.
        if (requestCode == 778) {
            LogCatUtils.deleteZipArchive(this)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    // Back presses reported by the camera SDK need no action here.
    override fun onCamSDKBackpress() {
        // nothing to do in MainActivity
    }
}
