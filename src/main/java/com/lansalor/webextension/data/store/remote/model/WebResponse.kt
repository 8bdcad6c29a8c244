/*
 * Generic envelope pairing a Meta with a typed payload from the "meta" and "data" keys. Subclasses
 * fix T.
 */
package com.lansalor.webextension.data.store.remote.model

import com.google.gson.annotations.SerializedName

open class WebResponse<T>(
    @SerializedName("meta")
    val meta: Meta,
    @SerializedName("data")
    val data : T
) {

    override fun toString() = "WebResponseResponse(meta=$meta, data=$data)"
}
