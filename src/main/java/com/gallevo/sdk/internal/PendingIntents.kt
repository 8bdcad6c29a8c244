/*
 * Builds broadcast PendingIntents and adds FLAG_MUTABLE to the caller's flags on API 31 and later,
 * where Android requires an explicit mutability flag.
 */
package com.gallevo.sdk.internal

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import kotlin.jvm.JvmStatic

object PendingIntents {
  private const val PENDING_INTENT_REQUEST_CODE = 1

  @JvmStatic
  fun broadcastForClass(
    context: Context,
    targetClass: Class<*>,
    requestCode: Int,
    flags: Int
  ): PendingIntent? {
    val intent = Intent(context, targetClass)
    val pendingFlags = if (AndroidApiHelper.isApi31OrLater) {
      flags or PendingIntent.FLAG_MUTABLE
    } else {
      flags
    }
    return PendingIntent.getBroadcast(context, requestCode, intent, pendingFlags)
  }

  @JvmStatic
  fun broadcastForIntent(
    context: Context,
    intent: Intent,
    flags: Int
  ): PendingIntent? {
    val pendingFlags = if (AndroidApiHelper.isApi31OrLater) {
      flags or PendingIntent.FLAG_MUTABLE
    } else {
      flags
    }
    // The request code is fixed at 1, so calls with intents that match under Intent.filterEquals
    // get back the same PendingIntent, and the caller's flags decide whether its extras are
    // updated.
    return PendingIntent.getBroadcast(context, PENDING_INTENT_REQUEST_CODE, intent, pendingFlags)
  }
}
