package com.gallevo.sdk.receiver

import android.content.Intent
import com.gallevo.sdk.data.RecognizedActivity
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.internal.GallevoImpl2

/**
 * Receives the activities Huawei Mobile Services recognises; the HMS plug-in reads them from the
 * intent. They are handled like the Google ones but kept apart as the last HMS activity.
 */
class HmsActivityReceiver : UserActivityReceiver() {

    /**
     * Null when no plug-in is on the class path. handleIntent then drops the intent.
     */
    override fun parseActivity(intent: Intent): RecognizedActivity? =
        GallevoImpl2.getServiceManagerFactory()?.hmsActivityService?.getRecognizedActivity(intent)

    override fun lastActivity(preferences: GallevoSharedPreferences): RecognizedActivity? =
        preferences.getLastHmsActivity()

    /**
     * Kept apart from the Google activity, so trip-start detection compares each source only with
     * its own previous activity.
     */
    override fun saveLastActivity(preferences: GallevoSharedPreferences, activity: RecognizedActivity) =
        preferences.setLastHmsActivity(activity)

    override val source: String = "hms"
}
