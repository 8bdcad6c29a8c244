/*
 * Parsed form of a bridge call from the page: an action name, its named arguments and a
 * transaction id, checked by validate after Gson parsing.
 */
package com.lansalor.webextension.jscall

import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName

data class JsCallPayload(
    @SerializedName("action") val action: String,
    @SerializedName("message") val message: Map<String, Any?>,
    @SerializedName("transactionId") val transactionId: String
) {
    fun validate(): JsCallPayload {
        // Gson fills fields reflectively and can leave these non-null properties null, so each one
        // is checked here.
        if (action == null || message == null || transactionId == null) {
            throw JsonParseException("Lack of required fields")
        }
        return this
    }
}
