/*
 * Gson JWT response with a required meta block and a nullable data payload.
 */
package com.lansalor.webextension.data.store.model

import com.google.gson.annotations.SerializedName

internal data class GetJwtResponse(
    @SerializedName("meta") val meta: Meta,
    @SerializedName("data") val data: Data?
)
