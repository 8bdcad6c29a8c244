/*
 * Response envelope whose optional data holds the JWT string read from the "jwt" key.
 */
package com.lansalor.webextension.data.store.remote.model

import com.google.gson.annotations.SerializedName

class GetJwtResponse(meta: Meta, data: Data?) :
    WebResponse<GetJwtResponse.Data?>(meta, data) {

    data class Data(@SerializedName("jwt") val jwt: String)
}
