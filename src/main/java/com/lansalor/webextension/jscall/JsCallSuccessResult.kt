/*
 * Success reply carrying the call's return value under the value key.
 */
package com.lansalor.webextension.jscall

import com.google.gson.annotations.SerializedName

internal data class JsCallSuccessResult(@SerializedName("value") val value: Any?) :
    JsCallResult(Result.SUCCESS)
