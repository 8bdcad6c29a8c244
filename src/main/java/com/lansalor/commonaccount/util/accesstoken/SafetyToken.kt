/*
 * Holds an in-memory token value and its half-baked flag. The setter logs an error and stores null
 * or empty input as an empty string, so value is never null.
 */
package com.lansalor.commonaccount.util.accesstoken

import com.lansalor.logger.ArloLog

data class SafetyToken(var isHalfBaked: Boolean = true) {

    var value: String? = ""
        set(value) {
            field = when {
                value == null -> {
                    ArloLog.e(SafetyToken::class.simpleName!!, "Attempted to save a null value as token")
                    ""
                }
                value == "" -> {
                    ArloLog.e(SafetyToken::class.simpleName!!, "Saved an empty value as token")
                    ""
                }
                else -> value
            }
        }

}
