/*
 * Gson fills these nullable fields from the JSON keys "loc-args", "pn-loc-key" and "loc-key".
 */
package com.lansalor.domain.usecases.notifications

import com.google.gson.annotations.SerializedName

data class Alert(
    @SerializedName("loc-args") val arguments: List<String>?,
    @SerializedName("pn-loc-key") val type: String?,
    @SerializedName("loc-key") val tmpMessage: String?
)
