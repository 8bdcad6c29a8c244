/*
 * Holds one check-in entry as list display data; the default adapterItemId concatenates uuid and
 * timestamp, so uuid "a1" with timestamp 1700 gives "a11700", and a null uuid gives "null1700".
 */
package com.lansalor.safe.dashboard.checkIn.models

import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.safe.adapterDelegation.models.RawType

data class CheckInLocationUiModel(
    val uuid: String?,
    val timestamp: Long,
    val latitude: Double?,
    val longitude: Double?,
    val address: String?,
    val checkInType: CheckInType,
    val message: String?,
    val geoLocationName: String?,
    val geoLocationId: String?,
    val geoLocationEventType: String?,
    val showCheckInReceived: Boolean = false,
    override val type: String = "CHECK_IN_ITEM",
    override val adapterItemId: String = "$uuid$timestamp"
) : RawType()
