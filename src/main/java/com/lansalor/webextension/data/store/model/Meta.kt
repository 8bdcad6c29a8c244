/*
 * Gson status block of a response, with a numeric code and an optional error code and message.
 */
package com.lansalor.webextension.data.store.model

import com.google.gson.annotations.SerializedName

internal data class Meta(
    @SerializedName("code") val code: Int,
    @SerializedName("error") val errorCode: String?,
    @SerializedName("message") val errorMessage: String?
)
