/*
 * Accepts a PIN only when its length is exactly six characters, without checking digits, so
 * "abcdef" is Valid and "12345" gives Invalid(null).
 */
package com.lansalor.commonaccount.util.otp

import com.lansalor.commonaccount.pinentry.PinValidator

class OtpValidator : PinValidator {

    override fun validatePin(pin: String): PinValidator.ValidationResult {
        return if (pin.length == OTP_PIN_LENGTH) PinValidator.ValidationResult.Valid else PinValidator.ValidationResult.Invalid(null)
    }

    private companion object {

        @Deprecated("Reference embedded PinValidator instead of this")
        const val OTP_PIN_LENGTH = 6
    }
}
