/*
 * Base for bridge replies; the result field tags success or error in JSON.
 */
package com.lansalor.webextension.jscall

import com.google.gson.annotations.SerializedName

sealed class JsCallResult(@SerializedName("result") val result: Result)
