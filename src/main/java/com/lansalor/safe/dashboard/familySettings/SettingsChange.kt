/*
 * Closed set of outcomes a family settings change can report, with singleton objects for each
 * success and separate objects for failures.
 */
package com.lansalor.safe.dashboard.familySettings

sealed class SettingsChange {
    object LeftFamily : SettingsChange()
    object CancelledInvite : SettingsChange()
    object ResentInvite : SettingsChange()
    object RemovedUser : SettingsChange()
    object ChangeFailed : SettingsChange()

    object UpdatedAdminPermissions : SettingsChange()
    object UpdateAdminPermissionsFailed : SettingsChange()
}
