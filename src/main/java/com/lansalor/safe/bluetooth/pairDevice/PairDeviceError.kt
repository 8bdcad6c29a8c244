/*
 * A closed set of pairing failures: a missing permission or a failed claim.
 */
package com.lansalor.safe.bluetooth.pairDevice

sealed class PairDeviceError {
    object NoPermission : PairDeviceError()
    object ClaimFailed: PairDeviceError()
}
