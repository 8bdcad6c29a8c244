/*
 * Emergency contact record that Android can pass through a Parcel. The private constructor reads
 * fields in exactly the order writeToParcel writes them, and CREATOR hands that constructor to the
 * framework. Changing either order alone corrupts every later field.
 */
package com.lansalor.domain.usecases.contacts

import android.os.Parcel
import android.os.Parcelable

data class ContactEntity(
    val contactId: String = "",
    val firstName: String,
    val lastName: String,
    val phone: String,
    val photoUri: String?,
    val isAdmin: Boolean?,
    val trackingMode: TrackingModeType?
) : Parcelable{
  /**
   * Arguments are evaluated left to right, so the reads follow the write order. A missing required
   * string throws on !!, and each nullable field is read behind a presence flag.
   */
  private constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readString(),
    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
    if (parcel.readInt() == 0) null else TrackingModeType.valueOf(parcel.readString()!!)
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(contactId)
    parcel.writeString(firstName)
    parcel.writeString(lastName)
    parcel.writeString(phone)
    parcel.writeString(photoUri)
    // A presence flag comes first, then the value: null writes 0, true writes 1,1 and false writes
    // 1,0, so the reader can tell null from false.
    if (isAdmin == null) parcel.writeInt(0) else {parcel.writeInt(1) ;parcel.writeInt(if (isAdmin) 1 else 0)}
    // The enum name is written, so renaming a constant breaks valueOf on read.
    if (trackingMode == null) parcel.writeInt(0) else {parcel.writeInt(1) ;parcel.writeString(trackingMode.name)}
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<ContactEntity> {
      override fun createFromParcel(parcel: Parcel): ContactEntity {
        return ContactEntity(parcel)
      }

      override fun newArray(size: Int): Array<ContactEntity?> {
        return arrayOfNulls(size)
      }
    }
  }
}
