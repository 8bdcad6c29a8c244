/*
 * Builds notification payloads from push data. convertRemoteMessageDataToJsonObject turns raw
 * string pairs into a Gson object. convertNotificationDataToAlertPayload fills the alert's message
 * template with its arguments, gets a title from AlertMapper and picks a notification id. The id
 * comes from the user id, else the first argument, else the current time of day.
 */
package com.lansalor.data.mappers

import com.lansalor.domain.usecases.notifications.AlertPayload
import com.lansalor.domain.usecases.notifications.NotificationData
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object NotificationMapper {

    fun convertNotificationDataToAlertPayload(
        notificationData: NotificationData
    ): AlertPayload? {
        // The title is computed before the null-type check, but whenever the type is null the
        // function returns null anyway.
        with(notificationData) {
            val alertType = alert.type
            val title = alertType?.let {
                AlertMapper.mapTitle(it)
            } ?: ""

            var message = alert.tmpMessage
            // Each argument replaces the next "%@" in order. For example, "%@ sent %@" with ["A",
            // "B"] gives "A sent B". Extra arguments change nothing, and unused placeholders stay
            // as they are.
            alert.arguments?.forEach {
                message = message?.replaceFirst("%@", it)
            }

            val type = alert.type ?: return null

            return AlertPayload(
                args = alert.arguments,
                type = type,
                title = title,
                message = message ?: "",
                latitude = latitude,
                longitude = longitude,
                userId = userId,
                address = address,
                updateTime = updateTime,
                batteryLevel = batteryLevel,
                notificationId = this@NotificationMapper.getNotificationId(userId, alert.arguments)
            )
        }
    }

    /**
     * Each value is parsed as JSON so that nested objects and arrays stay structured. A value that
     * fails to parse is added as a plain string property instead.
     */
    fun convertRemoteMessageDataToJsonObject(
        data: Map<String, String>
    ): JsonObject {
        val jsonData = JsonObject()
        for (s in data.keys) {
            val dataValue = data[s]
            try {
                jsonData.add(s, JsonParser.parseString(dataValue))
            } catch (e: JsonParseException) {
                jsonData.addProperty(s, dataValue)
            }
        }

        return jsonData
    }

    // Derives the notification id from the user id, else the first argument, else the current time
    private fun getNotificationId(userId: String?, argumentsInfo: List<String>?): Int {
        // The same user id always gives the same id. Distinct strings can share a hash code.
        return when {
            !userId.isNullOrBlank() -> {
                userId.hashCode()
            }

            (argumentsInfo != null
                    && argumentsInfo.isNotEmpty()
                    && !argumentsInfo[0].isNullOrBlank()) -> {
                argumentsInfo[0].hashCode()
            }

            else -> {
                generateNotificationId()
            }
        }
    }

    private fun generateNotificationId(): Int {
        // The time of day at millisecond resolution gives up to nine digits, so it fits in an Int.
        // For example, 14:03:07.250 becomes 140307250. Ids therefore repeat each day and within
        // the same millisecond.
        val simpleDateFormat = SimpleDateFormat("HHmmssSSS", Locale.US)
        return simpleDateFormat.format(Date()).toInt()
    }
}
