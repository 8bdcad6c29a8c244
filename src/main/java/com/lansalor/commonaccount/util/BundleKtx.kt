/*
 * Typed Bundle getters: API 33 and later use the class-taking overloads, and older versions use
 * the deprecated untyped ones with a safe cast that turns a mismatch into null.
 */
package com.lansalor.commonaccount.util

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

inline fun <reified T : Serializable> Bundle.getSerializableExt(key: String) =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    getSerializable(key, T::class.java)
  else
    @Suppress("DEPRECATION")
    getSerializable(key) as? T

inline fun <reified T : Parcelable> Bundle.getParcelableExt(key: String) =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    getParcelable(key, T::class.java)
  else
    @Suppress("DEPRECATION")
    getParcelable(key) as? T
