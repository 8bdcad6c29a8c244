/*
 * Gson model that holds the jwt string from a response's data.
 */
package com.lansalor.webextension.data.store.model

import com.google.gson.annotations.SerializedName

internal data class Data(
    @SerializedName("jwt") val jwt: String
)
