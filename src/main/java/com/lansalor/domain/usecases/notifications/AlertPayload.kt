/*
 * Parcelable alert data: type, title, message and notificationId are always set, while args,
 * coordinates, userId, address, updateTime and batteryLevel may be null.
 */
package com.lansalor.domain.usecases.notifications

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AlertPayload(
    val args: List<String>?,
    val type: String,
    val title: String,
    val message: String,
    val latitude: Double?,
    val longitude: Double?,
    val userId: String?,
    val address: String?,
    val updateTime: Long?,
    val batteryLevel: Int?,
    val notificationId: Int
) : Parcelable
