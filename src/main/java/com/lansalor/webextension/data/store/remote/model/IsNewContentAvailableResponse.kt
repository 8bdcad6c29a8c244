/*
 * Response envelope whose optional data maps the JSON "notification" flag onto
 * isNewContentAvailable.
 */
package com.lansalor.webextension.data.store.remote.model

import com.google.gson.annotations.SerializedName

class IsNewContentAvailableResponse(
    meta: Meta,
    data: Data?
) :
    WebResponse<IsNewContentAvailableResponse.Data?>(meta, data) {

    data class Data(@SerializedName("notification") val isNewContentAvailable: Boolean)
}
