/*
 * Holds shared string keys and action names for the family safety screens: a member ID key, a
 * result key, check-in action names, a payload key and family-leaving actions.
 */
package com.lansalor.safe.dashboard.familySafety

object FamilySafetyGlobals {
	const val MEMBER_ID = "member_id"
	const val RESULT_BACK_TO_HOME = "backToHome"

	const val ACTION_CHECKIN_REQUEST_RECEIVED = "checkInRequestReceived"
	const val ACTION_MEMBER_CHECKED_IN = "memberCheckedIn"
	const val BUNDLE_NOTIFICATION_PAYLOAD = "payload"
	const val KEY_MEMBER_CHECKIN_ACTION = "checkInAction"
	const val LEAVE_FAMILY = "leaveFamily"
	const val REMOVE_FAMILY_INVITE = "removeFamilyInvite"
}
