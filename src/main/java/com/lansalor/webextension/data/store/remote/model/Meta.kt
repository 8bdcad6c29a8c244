/*
 * Status block carried in each WebResponse: a numeric code plus optional error code and message.
 */
package com.lansalor.webextension.data.store.remote.model

import com.google.gson.annotations.SerializedName

data class Meta(
    @SerializedName("code") val code: Int,
    @SerializedName("error") val errorCode: String?,
    @SerializedName("message") val errorMessage: String?
)
