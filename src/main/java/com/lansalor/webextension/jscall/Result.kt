/*
 * Outcome tag, written to JSON as lowercase success or error.
 */
package com.lansalor.webextension.jscall

import com.google.gson.annotations.SerializedName

enum class Result {
    @SerializedName("success")
    SUCCESS,

    @SerializedName("error")
    ERROR
}
