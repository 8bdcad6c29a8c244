/*
 * Closed set of device failures: cases with no detail are singleton objects, while backend, claim,
 * verify and alarm failures are classes carrying a reason.
 */
package com.lansalor.ble.domain.entities

sealed class BleDeviceError {
    object NoConnectPermission : BleDeviceError()

    /**
     * The reason is nullable, so code that shows it needs a fallback for null.
     */
    class BackendRemoveFailed(val reason: String?) : BleDeviceError()
    class BackendUpdateFailed(val reason: String?) : BleDeviceError()
    class ClaimFailed(val reason: String?) : BleDeviceError()
    class VerifyClaimFailed(val reason: String?) : BleDeviceError()
    class CreateAlarmError(val reason: String?) : BleDeviceError()

    object OperationFailedDeviceDisconnected : BleDeviceError()
}
