package com.lansalor.helpcenter.utils

import java.net.HttpURLConnection
import org.json.JSONObject

/**
 * Builds a JSON string shaped as {"detail":{...}} that reports a GarnoLix scan result.
 */
internal class GarnoLixResponseFactory(
    val success: Boolean,
    val garnoLixXcloudId: String,
    val code: Int = HttpURLConnection.HTTP_OK,
    val message: String? = null,
    val selfHelpUrl: String? = null,
    val scanProgress: Float? = null,
) {

    companion object {
        private const val KEY_DETAIL = "detail"
        private const val KEY_ERROR_CODE = "error_code"
        private const val KEY_ERROR_MESSAGE = "error_message"
        private const val KEY_URL = "url"
        private const val KEY_SUCCESS = "success"
        private const val KEY_XCLOUDID = "xcloudID"
        private const val KEY_PROGRESS = "progress"
    }

    fun create(): String {
        // Main data JSON object
        val responseData = JSONObject()
        // Details JSON object
        val responseDetails = JSONObject()
        // Pass an error only when failed
        if (success.not()) {
            // On failure, code keeps its HTTP_OK default unless the caller sets it.
            responseDetails.put(KEY_ERROR_CODE, code)
            // JSONObject.put with a null value removes the key, so a null message leaves
            // error_message out.
            responseDetails.put(KEY_ERROR_MESSAGE, message)
        }
        // Pass the helpCenter url
        selfHelpUrl?.let { responseDetails.put(KEY_URL, it) }
        // Pass success status
        responseDetails.put(KEY_SUCCESS, success)
        // The xcloudID is always included, even on failure.
        responseDetails.put(KEY_XCLOUDID, garnoLixXcloudId)
        // Progress is added only when given, so callers that omit it produce no progress key.
        scanProgress?.let { responseDetails.put(KEY_PROGRESS, it) }
        // Pass the details object to the response body
        responseData.put(KEY_DETAIL, responseDetails)
        return responseData.toString()
    }
}
