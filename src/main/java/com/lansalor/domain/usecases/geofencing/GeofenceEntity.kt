/*
 * Describes a geofence area by centre and radius and implements Parcelable by hand, with CREATOR
 * rebuilding instances through the Parcel constructor. writeToParcel and that constructor must
 * handle the seven fields in the same order.
 */
package com.lansalor.domain.usecases.geofencing

import android.os.Parcel
import android.os.Parcelable

data class GeofenceEntity(
    val locationId : String = "",
    val familyId : String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val radius: Double
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel wrote them; a null string throws through !!,
     * and reordering either side would shift values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readDouble()) {
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(locationId)
        out.writeString(familyId)
        out.writeString(address)
        out.writeDouble(latitude)
        out.writeDouble(longitude)
        out.writeString(name)
        out.writeDouble(radius)

    }

    companion object CREATOR : Parcelable.Creator<GeofenceEntity> {
        override fun createFromParcel(parcel: Parcel): GeofenceEntity {
            return GeofenceEntity(parcel)
        }

        override fun newArray(size: Int): Array<GeofenceEntity?> {
            return arrayOfNulls(size)
        }
    }
}
