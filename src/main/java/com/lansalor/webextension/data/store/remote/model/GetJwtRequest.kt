/*
 * Request body holding the resource and fingerprint ids, serialized by Gson under the same keys.
 */
package com.lansalor.webextension.data.store.remote.model

import com.google.gson.annotations.SerializedName

data class GetJwtRequest(
    @SerializedName("resourceId")
    val resourceId: String,
    @SerializedName("fingerprintId")
    val fingerprintId: String
)
