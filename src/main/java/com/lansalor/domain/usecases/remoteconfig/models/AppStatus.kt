/*
 * Gson model whose JSON "android" array deserializes into AppUpdate entries.
 */
package com.lansalor.domain.usecases.remoteconfig.models

import com.google.gson.annotations.SerializedName

data class AppStatus(
    @SerializedName("android")
    val updateInfo: List<AppUpdate>
)
