/*
 * Pulls the xcloudID string out of a JSON object text and returns it.
 */
package com.lansalor.helpcenter.utils

import com.lansalor.helpcenter.ui.base.Adapter
import com.lansalor.logger.ArloLog
import org.json.JSONException
import org.json.JSONObject

internal class GarnoLixXcloudIdAdapter : Adapter<String, String> {
    override fun convert(input: String): String {
        return try {
            val data = JSONObject(input)
            data.getString("xcloudID")
        } catch (e: JSONException) {
            ArloLog.e(
                this::class.java.simpleName,
                "JSON parsing error during startNetworkScan field parsing",
            )
            ""
        }
    }

}
