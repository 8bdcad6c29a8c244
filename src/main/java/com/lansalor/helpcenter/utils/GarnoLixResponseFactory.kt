package com.lansalor.helpcenter.utils

import java.net.HttpURLConnection
import org.json.JSONObject

/**
 * Builds a JSON string shaped as {"detail":{...}} that reports a GarnoLix scan result.
 */
internal class GarnoLixResponseFactory(
    val success: Boolean,
    val xCloudId: String,
    val errorCode: Int = HttpURLConnection.HTTP_OK,
    val errorMessage: String? = null,
    val resultDataUrl: String? = null,
    val scanProgressValue: Float? = null,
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
            // On failure, errorCode keeps its HTTP_OK default unless the caller sets it.
            responseDetails.put(KEY_ERROR_CODE, errorCode)
            // JSONObject.put with a null value removes the key, so a null errorMessage leaves
            // error_message out.
            responseDetails.put(KEY_ERROR_MESSAGE, errorMessage)
        }
        // Pass the helpCenter url
        resultDataUrl?.let { responseDetails.put(KEY_URL, it) }
        // Pass success status
        responseDetails.put(KEY_SUCCESS, success)
        // The xcloudID is always included, even on failure.
        responseDetails.put(KEY_XCLOUDID, xCloudId)
        // Progress is added only when given, so callers that omit it produce no progress key.
        scanProgressValue?.let { responseDetails.put(KEY_PROGRESS, it) }
        // Pass the details object to the response body
        responseData.put(KEY_DETAIL, responseDetails)
        return responseData.toString()
    }
}
