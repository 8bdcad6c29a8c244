/*
 * Keeps one process-wide LocationPreferenceManager that reads and writes a logged-in flag in a
 * private SharedPreferences file. Callers reach it through getInstance, or through use, which
 * passes the shared instance to a lambda.
 */
package com.lansalor.safe.newLocationTracking.persistence

import android.content.Context
import android.content.SharedPreferences
import com.lansalor.data.ext.saveBoolean

class LocationPreferenceManager private constructor(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(LOCATION_PREFERENCE_NAME, Context.MODE_PRIVATE)

    /**
     * Reads return false until the key has been written; writes go through the saveBoolean
     * extension.
     */
    var isUserLoggedIn: Boolean
        get() = preferences.getBoolean(IS_USER_LOGGED_IN_KEY, false)
        set(value) {
            preferences.saveBoolean(IS_USER_LOGGED_IN_KEY, value)
        }

    companion object {
        private var instance: LocationPreferenceManager? = null
        private const val LOCATION_PREFERENCE_NAME: String = "location_preference_name"
        private val IS_USER_LOGGED_IN_KEY = "IS_USER_LOGGED_IN_KEY"

        @Synchronized
        fun getInstance(context: Context): LocationPreferenceManager {
            // Only the first call builds the instance, so contexts passed later are ignored;
            // @Synchronized keeps two threads from both creating one.
            if (instance == null) {
                instance = LocationPreferenceManager(context)
            }
            return instance!!
        }

        fun use(context: Context, action: (LocationPreferenceManager) -> Unit) {
            action(getInstance(context))
        }
    }
}
