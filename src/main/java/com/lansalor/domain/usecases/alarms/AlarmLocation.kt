/*
 * Stores an alarm position with an integer accuracy and parcels it as two doubles then an int,
 * read back in the same order. ActiveAlarmEntity embeds it by calling writeToParcel and CREATOR
 * directly, so changing this layout also changes that class's parcel format.
 */
package com.lansalor.domain.usecases.alarms

import android.os.Parcel
import android.os.Parcelable

data class AlarmLocation(
    val lat: Double,
    val lng: Double,
    val accuracy: Int
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
        parcel.writeInt(accuracy)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AlarmLocation> {
        override fun createFromParcel(parcel: Parcel): AlarmLocation {
            return AlarmLocation(parcel)
        }

        override fun newArray(size: Int): Array<AlarmLocation?> {
            return arrayOfNulls(size)
        }
    }
}
