/*
 * Reduces a PinValidator result to a boolean, true only for Valid. The Invalid error message is
 * discarded.
 */
package com.lansalor.commonaccount.pinentry

import com.lansalor.commonaccount.pinentry.PinValidator.ValidationResult.Invalid
import com.lansalor.commonaccount.pinentry.PinValidator.ValidationResult.Valid

fun isPinValid(pin: String, validator: PinValidator): Boolean {

    // This when is exhaustive over the sealed result, so adding a result subclass makes it fail to
    // compile until it is handled.
    return when (validator.validatePin(pin)) {
        is Valid -> {
            true
        }
        is Invalid -> {
            false
        }
    }
}
