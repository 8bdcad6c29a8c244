package com.lansalor.safe.ui

import android.os.Parcel
import android.os.Parcelable
import android.view.View

/**
 * Saved view state holding the parent state plus the sheet state int. The field order in
 * writeToParcel must match createFromParcel.
 */
data class BottomSheetState(val state1: Parcelable?, val state: Int) : View.BaseSavedState(state1),
    Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            // Written as a nested parcelable, so reading needs this class's loader to resolve the
            // superclass state type.
            writeParcelable(state1, flags)
            writeInt(state)
        }
    }

    class Creator : Parcelable.Creator<BottomSheetState> {
        override fun createFromParcel(parcel: Parcel): BottomSheetState {
            val parcelable1 = parcel.readParcelable<Parcelable>(
                BottomSheetState::class.java.classLoader
            )
            val int = parcel.readInt()
            return BottomSheetState(parcelable1, int)
        }

        override fun newArray(size: Int): Array<BottomSheetState?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BottomSheetState> = Creator()
    }
}
