/*
 * PIN validation contract: validatePin returns the Valid singleton, or Invalid with an optional
 * error message.
 */
package com.lansalor.commonaccount.pinentry

interface PinValidator {
    sealed class ValidationResult {
        object Valid : ValidationResult()
        class Invalid(val error: String?) : ValidationResult()
    }
    fun validatePin(pin: String): ValidationResult
}
