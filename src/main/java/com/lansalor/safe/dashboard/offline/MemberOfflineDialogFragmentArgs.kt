/*
 * Carries the one required member id for the member-offline dialog and converts it to and from a
 * Bundle or SavedStateHandle under the key member_id. The to* methods write that key, and the
 * from* factories read it back. Both factories throw IllegalArgumentException when the key is
 * absent or holds null, so every instance holds a non-null id.
 */
package com.lansalor.safe.dashboard.offline

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class MemberOfflineDialogFragmentArgs(
  val memberId: String
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // This key must match the one both factories read.
    result.putString("member_id", this.memberId)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("member_id", this.memberId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MemberOfflineDialogFragmentArgs {
      // The class loader is set before any read, because Bundle uses it when unparcelling stored
      // values.
      bundle.setClassLoader(MemberOfflineDialogFragmentArgs::class.java.classLoader)
      val __memberId : String?
      if (bundle.containsKey("member_id")) {
        __memberId = bundle.getString("member_id")
        if (__memberId == null) {
          throw IllegalArgumentException("Argument \"member_id\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"member_id\" is missing and does not have an android:defaultValue")
      }
      return MemberOfflineDialogFragmentArgs(__memberId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MemberOfflineDialogFragmentArgs {
      val __memberId : String?
      if (savedStateHandle.contains("member_id")) {
        // A stored null comes back as null here and is rejected just as in the Bundle path.
        __memberId = savedStateHandle["member_id"]
        if (__memberId == null) {
          throw IllegalArgumentException("Argument \"member_id\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"member_id\" is missing and does not have an android:defaultValue")
      }
      return MemberOfflineDialogFragmentArgs(__memberId)
    }
  }
}
