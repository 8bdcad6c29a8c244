/*
 * Pairs a permission request code with whether it was granted, as a navigation event.
 */
package com.lansalor.safe.base

data class PermissionNavEvent(
    val permissionRequestCode: Int,
    val permissionGranted: Boolean,
) : NavEvent
