/*
 * Holds one alarm's data and flattens it into an Android Parcel so it can be passed between
 * components. The Parcel constructor reads values in exactly the order writeToParcel writes them:
 * ids, status name, two longs, trigger name, a count-prefixed list of service names, an inline
 * AlarmLocation, then userName. Any field change must update both sides together.
 */
package com.lansalor.domain.usecases.alarms

import android.os.Parcel
import android.os.Parcelable

data class ActiveAlarmEntity(
    val alarmId: String,
    val userId: String,
    val alarmStatus: AlarmStatusType,
    val statusUpdatedOn: Long,
    val fireOffTime: Long,
    val triggeredBy: AlarmTriggeredType,
    val triggeredById: String,
    val serviceTypes: List<ServiceType>,
    val locationCoordinates: AlarmLocation,
    var userName: String? = null,
) : Parcelable {

    /**
     * valueOf throws if a stored name matches no enum constant, and each !! throws on a null
     * string; only userName may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        AlarmStatusType.valueOf(parcel.readString()!!),
        parcel.readLong(),
        parcel.readLong(),
        AlarmTriggeredType.valueOf(parcel.readString()!!),
        parcel.readString()!!,
        List(parcel.readInt()) { ServiceType.valueOf(parcel.readString()!!) },
        AlarmLocation.CREATOR.createFromParcel(parcel),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(alarmId)
        parcel.writeString(userId)
        parcel.writeString(alarmStatus.name)
        parcel.writeLong(statusUpdatedOn)
        parcel.writeLong(fireOffTime)
        parcel.writeString(triggeredBy.name)
        parcel.writeString(triggeredById)
        // The size goes first so the reader knows how many names follow, e.g. 2 then two names.
        parcel.writeInt(serviceTypes.size)
        serviceTypes.forEach {
            parcel.writeString(it.name)
        }
        // The location is written inline with no class marker, which is why reading calls
        // AlarmLocation.CREATOR directly.
        locationCoordinates.writeToParcel(parcel, flags)
        parcel.writeString(userName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActiveAlarmEntity> {
        override fun createFromParcel(parcel: Parcel): ActiveAlarmEntity {
            return ActiveAlarmEntity(parcel)
        }

        override fun newArray(size: Int): Array<ActiveAlarmEntity?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * True when the alarm's userId equals the id of whoever triggered it.
 */
fun ActiveAlarmEntity.isActiveAlarmForMe(): Boolean = userId == triggeredById

/**
 * Checks if this instance has an outdated status compared to the latest instance of the same class
 */
fun ActiveAlarmEntity.isOldStatus(latestActiveAlarmEntity: ActiveAlarmEntity): Boolean =
    alarmStatus != latestActiveAlarmEntity.alarmStatus
