/*
 * Gson request body for the JWT call, serialized as the resourceId and fingerprintId fields.
 */
package com.lansalor.webextension.data.store.model

import com.google.gson.annotations.SerializedName

internal data class GetJwtRequest(
    @SerializedName("resourceId") val resourceId: String,
    @SerializedName("fingerprintId") val fingerprintId: String
)
