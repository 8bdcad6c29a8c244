/*
 * Builds the navigation requests the app hands to the navigation library: each companion factory
 * returns a NavDirections that pairs a generated action id with the arguments the destination
 * reads. Destinations that take nothing get a plain ActionOnlyNavDirections, while those with
 * arguments get a private data class whose arguments getter copies its properties into a new
 * Bundle under fixed string keys. The navigation controller reads actionId and arguments from
 * whatever a factory returns, so callers never see the concrete classes. No state is shared
 * between the factories, and they can be called in any order.
 */
package com.lansalor.safe

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lansalor.domain.usecases.notifications.AlertPayload
import java.io.Serializable

/**
 * The private constructor means the class is never instantiated; all access goes through the
 * companion's functions.
 */
public class NavGraphDirections private constructor() {
    public companion object {
        /**
         * Argument-free directions wrap only the action id, so the destination receives an empty
         * argument set.
         */
        public fun actionToHomePage(): NavDirections = ActionOnlyNavDirections(R.id.action_to_homePage)

        public fun actionToFamilySafety(): NavDirections =
                ActionOnlyNavDirections(R.id.action_to_familySafety)

        /**
         * The member id is non-null here, but the same "member_id" key is also written by the
         * location-disabled and member-offline directions, so a screen reading that key works with
         * any of them.
         */
        public fun actionToMemberDetails(memberId: String): NavDirections =
                ActionToMemberDetails(memberId)

        public fun actionToCarSafety(): NavDirections = ActionOnlyNavDirections(R.id.action_to_carSafety)

        /**
         * The payload is not checked on this call; whether it can be stored is only decided when
         * the arguments getter of the returned object runs.
         */
        public fun actionToCheckInOverlay(checkInAction: String, payload: AlertPayload): NavDirections
                = ActionToCheckInOverlay(checkInAction, payload)

        public fun actionToSwipeDispatch(serviceType: Int): NavDirections =
                ActionToSwipeDispatch(serviceType)

        /**
         * Every string is nullable and is stored as given, so a null becomes a present key with a
         * null value rather than a missing key. Coordinates travel as strings, not numbers, and
         * shouldRecord is true unless the caller passes false.
         */
        public fun actionToExistingAlarm(
            alertId: String?,
            alarmForUserID: String?,
            latitude: String?,
            longitude: String?,
            name: String?,
            shouldRecord: Boolean = true
        ): NavDirections = ActionToExistingAlarm(alertId, alarmForUserID, latitude, longitude, name,
                shouldRecord)

        public fun actionToAlarmCanceled(alarmPersonName: String?): NavDirections =
                ActionToAlarmCanceled(alarmPersonName)

        public fun actionToSubscriptionExpiration(daysRemaining: Int): NavDirections =
                ActionToSubscriptionExpiration(daysRemaining)

        /**
         * All three parameters default to null, so calling this with no arguments still yields a
         * Bundle holding the three keys, each mapped to null.
         */
        public fun actionToSubscriptionStarted(
            subscriptionTitle: String? = null,
            subscriptionDescription: String? = null,
            trialStartType: String? = null
        ): NavDirections = ActionToSubscriptionStarted(subscriptionTitle, subscriptionDescription,
                trialStartType)

        public fun actionToCrashDetection(): NavDirections =
                ActionOnlyNavDirections(R.id.action_to_crashDetection)

        public fun actionToSafetyContactsHint(): NavDirections =
                ActionOnlyNavDirections(R.id.action_to_safetyContactsHint)

        public fun actionToYourAllSet(): NavDirections =
                ActionOnlyNavDirections(R.id.action_to_yourAllSet)

        public fun actionToLocationDisabled(memberId: String): NavDirections =
                ActionToLocationDisabled(memberId)

        public fun actionToMemberOffline(memberId: String): NavDirections =
                ActionToMemberOffline(memberId)

        /**
         * This takes the same path and checksum pair as the firmware-update-graph factory below
         * and writes the same two keys; only the action id differs, which selects the overlay
         * rather than the nested graph.
         */
        public fun actionToFirmwareUpdateOverlay(updateFilePath: String, md5Sum: String): NavDirections
                = ActionToFirmwareUpdateOverlay(updateFilePath, md5Sum)

        public fun actionToButtonLowBatteryOverlay(): NavDirections =
                ActionOnlyNavDirections(R.id.action_to_buttonLowBatteryOverlay)

        public fun actionToFirmwareUpdateGraph(updateFilePath: String, md5Sum: String): NavDirections =
            ActionToFirmwareUpdateGraph(updateFilePath, md5Sum)

        /**
         * With both defaults, the destination receives settings_access_required=false and
         * request_code=0.
         */
        public fun actionToEnableActivityRecognition(
            settingsAccessRequired: Boolean = false,
            requestCode: Int = 0
        ): NavDirections = ActionToEnableActivityRecognition(settingsAccessRequired, requestCode)

        public fun actionToEnableLocation(): NavDirections =
                ActionOnlyNavDirections(R.id.action_to_enableLocation)

        public fun actionToEnableBluetooth(): NavDirections =
                ActionOnlyNavDirections(R.id.action_to_enableBluetooth)

        public fun actionToEnableNotifications(): NavDirections =
                ActionOnlyNavDirections(R.id.action_to_enableNotifications)

        /**
         * Source is required while subscriptionExpired defaults to false, so
         * actionTopBarFragmentToDispatchHelpFragment(2) carries source=2 and
         * subscriptionExpired=false.
         */
        public fun actionTopBarFragmentToDispatchHelpFragment(source: Int,
                subscriptionExpired: Boolean = false): NavDirections =
                ActionTopBarFragmentToDispatchHelpFragment(source, subscriptionExpired)

        public fun actionTopBarFragmentToProfileGraph(): NavDirections =
                ActionOnlyNavDirections(R.id.action_topBarFragment_to_profile_graph)

        public fun actionGlobalSafetyAddContactDialog(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_safetyAddContactDialog)

        public fun actionGlobalAddFamilyMemberInfoDialog(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_addFamilyMemberInfoDialog)
    }

    /**
     * Being a data class, two instances with equal member ids compare equal and share a hash code,
     * which matters if directions are compared or stored in sets.
     */
    private data class ActionToMemberDetails(
        public val memberId: String
    ) : NavDirections {
        /**
         * The action id is fixed per class and never depends on the constructor arguments.
         */
        public override val actionId: Int = R.id.action_to_memberDetails

        public override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                // A new Bundle is built on every read of arguments, so changes a caller makes to
                // one returned Bundle do not affect later reads.
                val result = Bundle()
                result.putString("member_id", this.memberId)
                return result
            }
    }

    private data class ActionToCheckInOverlay(
        public val checkInAction: String,
        public val payload: AlertPayload
    ) : NavDirections {
        public override val actionId: Int = R.id.action_to_checkInOverlay

        public override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                val result = Bundle()
                result.putString("checkInAction", this.checkInAction)
                // The check is made against the AlertPayload class itself, not the runtime value,
                // so every call takes the same branch. Parcelable is tested first, so a type
                // implementing both interfaces is stored with putParcelable.
                if (Parcelable::class.java.isAssignableFrom(AlertPayload::class.java)) {
                    result.putParcelable("payload", this.payload as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(AlertPayload::class.java)) {
                    result.putSerializable("payload", this.payload as Serializable)
                } else {
                    // If AlertPayload implements neither interface, this throws at the moment
                    // arguments is read, which is typically during navigation rather than when the
                    // factory was called.
                    throw UnsupportedOperationException(AlertPayload::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    private data class ActionToSwipeDispatch(
        public val serviceType: Int
    ) : NavDirections {
        public override val actionId: Int = R.id.action_to_swipeDispatch

        public override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                val result = Bundle()
                // The service type is stored under the camel-case key "serviceType", which the
                // receiving screen must match exactly.
                result.putInt("serviceType", this.serviceType)
                return result
            }
    }

    private data class ActionToExistingAlarm(
        public val alertId: String?,
        public val alarmForUserID: String?,
        public val latitude: String?,
        public val longitude: String?,
        public val name: String?,
        public val shouldRecord: Boolean = true
    ) : NavDirections {
        public override val actionId: Int = R.id.action_to_existingAlarm

        public override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                val result = Bundle()
                result.putString("alertId", this.alertId)
                result.putString("alarmForUserID", this.alarmForUserID)
                result.putString("latitude", this.latitude)
                result.putString("longitude", this.longitude)
                result.putString("name", this.name)
                // shouldRecord is a primitive Boolean, so unlike the five strings above it is
                // always present with a concrete value.
                result.putBoolean("shouldRecord", this.shouldRecord)
                return result
            }
    }

    private data class ActionToAlarmCanceled(
        public val alarmPersonName: String?
    ) : NavDirections {
        public override val actionId: Int = R.id.action_to_alarmCanceled

        public override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                val result = Bundle()
                // A null name is stored as a null entry, so the receiver must handle a
                // present-but-null key.
                result.putString("alarmPersonName", this.alarmPersonName)
                return result
            }
    }

    private data class ActionToSubscriptionExpiration(
        public val daysRemaining: Int
    ) : NavDirections {
        public override val actionId: Int = R.id.action_to_subscriptionExpiration

        public override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                val result = Bundle()
                // This key is snake case while most other directions use camel case, so a reader
                // must use "days_remaining" exactly; a mismatched key would silently return the
                // Bundle default.
                result.putInt("days_remaining", this.daysRemaining)
                return result
            }
    }

    private data class ActionToSubscriptionStarted(
        public val subscriptionTitle: String? = null,
        public val subscriptionDescription: String? = null,
        public val trialStartType: String? = null
    ) : NavDirections {
        public override val actionId: Int = R.id.action_to_subscriptionStarted

        public override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                val result = Bundle()
                // The three keys are written even when their values are null, which is the default
                // for all of them.
                result.putString("subscription_title", this.subscriptionTitle)
                result.putString("subscription_description", this.subscriptionDescription)
                result.putString("trial_start_type", this.trialStartType)
                return result
            }
    }

    private data class ActionToLocationDisabled(
        public val memberId: String
    ) : NavDirections {
        public override val actionId: Int = R.id.action_to_locationDisabled

        public override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                val result = Bundle()
                // The key matches the one used by the member-details direction, so the receiving
                // screens can share the same argument-reading code.
                result.putString("member_id", this.memberId)
                return result
            }
    }

    private data class ActionToMemberOffline(
        public val memberId: String
    ) : NavDirections {
        public override val actionId: Int = R.id.action_to_memberOffline

        public override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                val result = Bundle()
                result.putString("member_id", this.memberId)
                return result
            }
    }

    private data class ActionToFirmwareUpdateOverlay(
        public val updateFilePath: String,
        public val md5Sum: String
    ) : NavDirections {
        public override val actionId: Int = R.id.action_to_firmwareUpdateOverlay

        public override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                val result = Bundle()
                result.putString("updateFilePath", this.updateFilePath)
                // The checksum is passed through as given; nothing here checks its format or
                // length.
                result.putString("md5Sum", this.md5Sum)
                return result
            }
    }

    private data class ActionToFirmwareUpdateGraph(
        public val updateFilePath: String,
        public val md5Sum: String
    ) : NavDirections {
        public override val actionId: Int = R.id.action_to_firmware_update_graph

        public override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                val result = Bundle()
                result.putString("updateFilePath", this.updateFilePath)
                // This writes the same keys as the overlay direction above, so either destination
                // can read both values the same way.
                result.putString("md5Sum", this.md5Sum)
                return result
            }
    }

    private data class ActionToEnableActivityRecognition(
        public val settingsAccessRequired: Boolean = false,
        public val requestCode: Int = 0
    ) : NavDirections {
        public override val actionId: Int = R.id.action_to_enableActivityRecognition

        public override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                val result = Bundle()
                // The Boolean and Int are primitives, so the defaults false and 0 are written as
                // real entries rather than being left out.
                result.putBoolean("settings_access_required", this.settingsAccessRequired)
                result.putInt("request_code", this.requestCode)
                return result
            }
    }

    private data class ActionTopBarFragmentToDispatchHelpFragment(
        public val source: Int,
        public val subscriptionExpired: Boolean = false
    ) : NavDirections {
        public override val actionId: Int = R.id.action_topBarFragment_to_dispatchHelpFragment

        public override val arguments: Bundle
            @SuppressWarnings("CheckResult")
            get() {
                val result = Bundle()
                // Key order in a Bundle carries no meaning, so writing subscriptionExpired before
                // source has no effect on the receiver.
                result.putBoolean("subscriptionExpired", this.subscriptionExpired)
                result.putInt("source", this.source)
                return result
            }
    }
}
