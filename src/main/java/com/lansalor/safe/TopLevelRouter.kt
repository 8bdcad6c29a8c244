/*
 * Drives navigation for the main activity: top-level screens, member details, alarm and check-in
 * overlays, and popups described by DisplayRequest. Most routes build a NavGraphDirections action
 * and hand it to the activity's navigate extension, while family safety is reached by selecting
 * its bottom-navigation item. processUiRequest is the popup entry: it decides whether a request
 * may show from the current screen, moves to the request's first required destination when needed,
 * then opens the overlay chosen by toNavDirections and returns the navigate extension's result.
 */
package com.lansalor.safe

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.alarms.ActiveAlarmEntity
import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.safe.dashboard.popups.DisplayPriority
import com.lansalor.safe.dashboard.popups.DisplayRequest
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.utils.extension.navigate
import com.lansalor.safe.utils.extension.navigateToAction
import com.lansalor.safe.utils.extension.popBackTo
import com.google.android.material.bottomnavigation.BottomNavigationView

class TopLevelRouter(
    private val navController: NavController,
    private val activity: MainActivity,
    private val menuBottom: BottomNavigationView,
) {

    companion object {
        /**
         * Bundle key under which processDisplayRequest sends the view type's id together with the
         * overlay's directions.
         */
        const val KEY_DISPLAY_REQUEST_ID = "displayRequestId"

        /**
         * Required destination ids in this list go through navToTopLevelDestination; any other
         * required id is opened with navigateToAction instead.
         */
        private val topLevelDestinations = listOf(
            R.id.navPersonalSafety,
            R.id.navFamilySafety,
            R.id.navCarSafety,
        )
    }

    /* Top level routes */
    fun navigateToFamilySafety() {
        (activity as AppCompatActivity).navigate(directions = NavGraphDirections.actionToFamilySafety())
    }

    fun navigateToFamilySafetyTab() {
        // Setting selectedItemId acts like tapping the bottom bar item, so the tab switch runs
        // through the bar's own selection handling rather than a direct navigate call.
        menuBottom.selectedItemId = R.id.navFamilySafety
    }

    fun navigateToMemberDetails(memberId: String) {
        // The current entry is popped and the family tab selected before the details action runs,
        // so member details is opened from the family safety tab instead of from whatever screen
        // was showing.
        navController.popBackStack()
        navigateToFamilySafetyTab()
        val destination = NavGraphDirections.actionToMemberDetails(memberId)
        (activity as AppCompatActivity).navigate(
            directions = destination,
        )
    }

    /**
     * The action string is forwarded unchanged; toNavDirections reaches the same overlay with
     * either checkInRequestReceived or memberCheckedIn.
     */
    fun navigateToCheckInOverlay(action: String, alertPayload: AlertPayload) {
        val destination = NavGraphDirections.actionToCheckInOverlay(action, alertPayload)
        (activity as AppCompatActivity).navigate(
            directions = destination,
        )
    }

    fun navigateToPersonalSafety() {
        (activity as AppCompatActivity).navigate(NavGraphDirections.actionToHomePage())
    }

    /**
     * Coordinates are passed as strings, for example a latitude of 51.5 becomes "51.5"; the last
     * flag is true only when the alarm's user also triggered it, the same value toNavDirections
     * passes as shouldRecord.
     */
    fun navigateToExistingAlarm(existingAlarm: ActiveAlarmEntity) {
        (activity as AppCompatActivity).navigate(
            directions = NavGraphDirections.actionToExistingAlarm(
                existingAlarm.alarmId,
                existingAlarm.userId,
                existingAlarm.locationCoordinates.lat.toString(),
                existingAlarm.locationCoordinates.lng.toString(),
                existingAlarm.userName,
                existingAlarm.userId == existingAlarm.triggeredById,
            )
        )
    }

    fun navigateToCarSafety() {
        (activity as AppCompatActivity).navigate(NavGraphDirections.actionToCarSafety())
    }

    fun navigateToStartFirmwareUpdate(updateFilePath: String, md5Sum: String) {
        val destination = NavGraphDirections.actionToFirmwareUpdateGraph(updateFilePath, md5Sum)
        (activity as AppCompatActivity).navigate(destination)
    }

    /**
     * Returns true only when the overlay navigation reports success; a rejected or null request
     * yields false.
     */
    internal fun processUiRequest(
        currentScreenId: Int, displayRequest: DisplayRequest?,
    ): Boolean {
        return processDisplayRequest(currentScreenId, displayRequest)
    }

    private fun processDisplayRequest(
        currentScreenId: Int, displayRequest: DisplayRequest?,
    ): Boolean {
        // A null request or a current screen id of 0 skips all navigation and returns false.
        if (displayRequest != null && currentScreenId != 0) {
            val hasRequiredDestinations = displayRequest.requiredDestinationIds.isNotEmpty()
            // Priorities at NORMAL or above are allowed to pull the user away from the current
            // screen.
            val hasHighPriority = displayRequest.priority >= DisplayPriority.NORMAL
            val isOnRequiredDestination = displayRequest.requiredDestinationIds.contains(currentScreenId)

            // Worked cases: no required ids shows the overlay anywhere; required ids containing
            // the current screen show it in place; required ids elsewhere with priority below
            // NORMAL reject it; required ids elsewhere at NORMAL or above first navigate there,
            // then show it.
            if (hasRequiredDestinations && !isOnRequiredDestination && !hasHighPriority) return false

            if (hasRequiredDestinations && !isOnRequiredDestination) {
                // When several destinations are listed, only the first is used as the target.
                val destinationId = displayRequest.requiredDestinationIds.first()
                if (topLevelDestinations.contains(destinationId))
                    navToTopLevelDestination(destinationId)
                else (activity as AppCompatActivity).navigateToAction(destinationId)
            }
            val destination = toNavDirections(displayRequest.viewType)
            // The return value comes only from this overlay navigation; the earlier move to a
            // required destination does not affect it.
            return (activity as AppCompatActivity).navigate(
                directions = destination,
                bundle = bundleOf(KEY_DISPLAY_REQUEST_ID to displayRequest.viewType.id)
            )
        }

        return false
    }

    private fun navToTopLevelDestination(navId: Int) {
        // Ids outside the three top-level destinations match no branch and do nothing;
        // processDisplayRequest only passes ids taken from topLevelDestinations.
        when (navId) {
            R.id.navPersonalSafety -> navigateToPersonalSafety()
            R.id.navFamilySafety -> {
                navigateToFamilySafetyTab()
                // need to clear previous back stack. if we were on family safety screen beforehand
                // then we just need to select the right tab.
                (activity as AppCompatActivity).popBackTo(R.id.navFamilySafety, false)
            }
            R.id.navCarSafety -> navigateToCarSafety()
        }
    }

    /**
     * The when has no else branch, so it must cover every ViewTypeData case, and each new case
     * needs its own action here.
     */
    private fun toNavDirections(viewTypeData: ViewTypeData): NavDirections {
        return when (viewTypeData) {
            is ViewTypeData.TrialStartedData -> NavGraphDirections.actionToSubscriptionStarted(
                subscriptionTitle = viewTypeData.title,
                subscriptionDescription = viewTypeData.description,
                trialStartType = viewTypeData.trialStartType
            )
            is ViewTypeData.TrialDaysRemainingData -> NavGraphDirections.actionToSubscriptionExpiration(
                daysRemaining = viewTypeData.days
            )
            // Cases matched without is are single objects carrying no data, so their actions take
            // no arguments.
            ViewTypeData.SafetyContactsHintData -> NavGraphDirections.actionToSafetyContactsHint()
            is ViewTypeData.ConfirmAlarmData -> NavGraphDirections.actionToSwipeDispatch(viewTypeData.serviceType)
            is ViewTypeData.AlarmPersonalGetHelpData -> NavGraphDirections.actionToExistingAlarm(
                alertId = viewTypeData.alertId,
                alarmForUserID = viewTypeData.userId,
                latitude = null,
                longitude = null,
                name = viewTypeData.userName
            )
            is ViewTypeData.AlarmGetHelpData -> NavGraphDirections.actionToExistingAlarm(
                alertId = viewTypeData.activeAlarm.alarmId,
                alarmForUserID = viewTypeData.activeAlarm.userId,
                latitude = viewTypeData.activeAlarm.locationCoordinates.lat.toString(),
                longitude = viewTypeData.activeAlarm.locationCoordinates.lng.toString(),
                name = viewTypeData.activeAlarm.userName,
                shouldRecord = viewTypeData.activeAlarm.userId == viewTypeData.activeAlarm.triggeredById
            )
            is ViewTypeData.AlarmCancelledData -> NavGraphDirections.actionToAlarmCanceled(alarmPersonName = viewTypeData.personName)
            is ViewTypeData.CheckInRequestedData -> NavGraphDirections.actionToCheckInOverlay(
                "checkInRequestReceived",
                viewTypeData.payload
            )
            is ViewTypeData.CheckInReceivedData -> NavGraphDirections.actionToCheckInOverlay(
                "memberCheckedIn",
                viewTypeData.payload
            )
            is ViewTypeData.MemberOfflineData -> NavGraphDirections.actionToMemberOffline(
                memberId = viewTypeData.memberId
            )
            is ViewTypeData.LocationDisabledData -> NavGraphDirections.actionToLocationDisabled(
                memberId = viewTypeData.memberId
            )
            ViewTypeData.CrashDetectionInfoData -> NavGraphDirections.actionToCrashDetection()
            ViewTypeData.CrashDetectionAllSetData -> NavGraphDirections.actionToYourAllSet()
            is ViewTypeData.FirmwareUpdateOverlayData ->
                NavGraphDirections.actionToFirmwareUpdateOverlay(
                    viewTypeData.updateFilePath,
                    viewTypeData.md5Sum
                )

            ViewTypeData.ButtonLowBatteryOverlayData ->
                NavGraphDirections.actionToButtonLowBatteryOverlay()

            is ViewTypeData.EnableActivityRecognitionData ->
                NavGraphDirections.actionToEnableActivityRecognition(
                    settingsAccessRequired = viewTypeData.settingsAccessRequired,
                    requestCode = viewTypeData.requestCode
                )

            ViewTypeData.EnableLocationData -> NavGraphDirections.actionToEnableLocation()
            ViewTypeData.EnableBluetoothData -> NavGraphDirections.actionToEnableBluetooth()
            ViewTypeData.EnableNotificationsData -> NavGraphDirections.actionToEnableNotifications()
            ViewTypeData.SafetyAddContactData ->
                NavGraphDirections.actionGlobalSafetyAddContactDialog()

            ViewTypeData.AddFamilyMemberInfoData ->
                NavGraphDirections.actionGlobalAddFamilyMemberInfoDialog()
        }
    }
}
