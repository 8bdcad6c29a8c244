/*
 * Wraps the single boolean outcome of the register-and-set-primary device flow.
 */
package com.lansalor.domain.usecases.user.smartDevices

data class RegisterAndSetPrimaryDeviceUseCaseResult(val isPrimaryDevice: Boolean)
