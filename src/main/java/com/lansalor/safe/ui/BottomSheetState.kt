/*
 * Carries a view's parent saved state together with the bottom sheet's integer state across
 * instance-state saving. writeToParcel writes the parent state and then the int, and Creator reads
 * them back in that same order. CREATOR is exposed as a static field so the platform can rebuild
 * the object from a parcel.
 */
package com.lansalor.safe.ui

import android.os.Parcel
import android.os.Parcelable
import android.view.View

data class BottomSheetState(val parentState: Parcelable?, val state: Int) : View.BaseSavedState(parentState),
    Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeParcelable(parentState, flags)
            writeInt(state)
        }
    }

    class Creator : Parcelable.Creator<BottomSheetState> {
        override fun createFromParcel(parcel: Parcel): BottomSheetState {
            // This class's loader is passed so the nested parent state can be unmarshalled.
            val parentState = parcel.readParcelable<Parcelable>(
                BottomSheetState::class.java.classLoader
            )
            val sheetState = parcel.readInt()
            return BottomSheetState(parentState, sheetState)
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
