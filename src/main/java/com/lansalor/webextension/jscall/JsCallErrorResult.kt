/*
 * Error reply, serialized with result error and the message under key error.
 */
package com.lansalor.webextension.jscall

import com.google.gson.annotations.SerializedName

internal data class JsCallErrorResult(@SerializedName("error") val message: String) :
    JsCallResult(Result.ERROR)
