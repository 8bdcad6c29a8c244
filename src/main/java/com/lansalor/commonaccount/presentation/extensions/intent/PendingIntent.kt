package com.lansalor.commonaccount.presentation.extensions.intent

import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_MUTABLE
import android.os.Build
import android.os.Build.VERSION.SDK_INT

/**
 * Adds FLAG_MUTABLE only on API 31 and above; on older levels the flags are returned unchanged.
 */
fun Int.withMutability() = if (SDK_INT >= Build.VERSION_CODES.S) {
    this or FLAG_MUTABLE
} else {
    this
}

/**
 * FLAG_IMMUTABLE is added at every API level.
 */
fun Int.withImmutability() = this or FLAG_IMMUTABLE
