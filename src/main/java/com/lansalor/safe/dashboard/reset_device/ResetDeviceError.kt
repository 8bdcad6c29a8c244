/*
 * Closed set of reset failures: a missing permission or a failed reset.
 */
package com.lansalor.safe.dashboard.reset_device

sealed class ResetDeviceError {
    object NoPermission: ResetDeviceError()

    object ResetFailed: ResetDeviceError()
}
