/*
 * Flattens a JSON object string into a map from each top-level key to the string text of its
 * value; convert parses the input and passes a fresh map to processDataFields to fill.
 */
package com.lansalor.helpcenter.utils

import com.lansalor.helpcenter.ui.base.Adapter
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import org.json.JSONException
import org.json.JSONObject

internal class ChatMetaFieldAdapter : Adapter<String, Map<String, String>> {

    override fun convert(input: String): Map<String, String> {
        val metaFields = mutableMapOf<String, String>()
        try {
            val dataObject = JSONObject(input)
            processDataFields(dataObject, metaFields)
        } catch (e: JSONException) {
            ArloLog.e(TAG, "JSON parsing error during Chat metafield parsing")
        }
        return metaFields
    }


    private fun processDataFields(dataObject: JSONObject, metaFields: MutableMap<String, String>) {
        for (key in dataObject.keys()) {
            // Nested objects and arrays become their JSON text, and a JSON null becomes the string
            // null.
            metaFields[key] = dataObject[key].toString()
        }
    }

}
