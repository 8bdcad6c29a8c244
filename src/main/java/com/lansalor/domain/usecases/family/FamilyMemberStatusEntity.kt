/*
 * Holds one member's status within a family and makes it Parcelable so it can move between Android
 * components. writeToParcel writes the fields in a fixed order, and the Parcel constructor reads
 * them back in that same order, so both must change together. Enums travel as their names. The
 * nullable tracking mode and battery level are each preceded by a 0/1 presence flag.
 */
package com.lansalor.domain.usecases.family

import android.os.Parcel
import android.os.Parcelable
import com.lansalor.domain.usecases.contacts.TrackingModeType

data class FamilyMemberStatusEntity (
    var index: Int,
    var familyId: String,
    val userId: String,
    val firstName: String, val lastName: String = "",
    val photoURI: String? = null,
    val phoneNumber: String,
    val invitationStatus: InvitationStatusType, val attentionMessage: UserRequiresAttention = UserRequiresAttention.NONE,
    var status: FamilyMemberState,
    var trackingMode: TrackingModeType? = null,

    var isAdmin: Boolean,
    var isOwner: Boolean,

    val batteryLevel: Int? = null,

    var lastSeenTime: Long = 0L
) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. valueOf throws if a stored
     * name is not a constant of the current enum, and !! throws if a non-null field arrives as
     * null. Only photoURI may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        InvitationStatusType.valueOf(parcel.readString()!!),
        UserRequiresAttention.valueOf(parcel.readString()!!),
        FamilyMemberState.valueOf(parcel.readString()!!),
        if (parcel.readInt() == 0) null else TrackingModeType.valueOf(parcel.readString()!!),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(familyId)
        parcel.writeString(userId)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(photoURI)
        parcel.writeString(phoneNumber)
        parcel.writeString(invitationStatus.name)
        parcel.writeString(attentionMessage.name)
        parcel.writeString(status.name)

        // A lone 0 marks null. Otherwise a 1 is followed by the enum name, which the reader only
        // reads after seeing a nonzero flag.
        if (trackingMode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(trackingMode?.name)
        }

        // The reader treats any nonzero int as true, so 1 and 0 round-trip these booleans.
        parcel.writeInt(if (isAdmin) 1 else 0)
        parcel.writeInt(if (isOwner) 1 else 0)

        if (batteryLevel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(batteryLevel)
        }

        parcel.writeLong(lastSeenTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion through the static CREATOR field when rebuilding instances from
     * a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<FamilyMemberStatusEntity> {
        override fun createFromParcel(parcel: Parcel): FamilyMemberStatusEntity {
            return FamilyMemberStatusEntity(parcel)
        }

        override fun newArray(size: Int): Array<FamilyMemberStatusEntity?> {
            return arrayOfNulls(size)
        }
    }
}
