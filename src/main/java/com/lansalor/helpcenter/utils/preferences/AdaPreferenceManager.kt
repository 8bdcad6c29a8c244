/*
 * Stores a timestamp, a product name and a visited flag in one private SharedPreferences file,
 * each as a read/write property. Missing keys read as 0, an empty string or false. Setters write
 * through apply(), which updates the in-memory copy at once and saves to disk in the background.
 */
package com.lansalor.helpcenter.utils.preferences

import android.content.Context
import android.content.SharedPreferences

class AdaPreferenceManager(context: Context) : PreferencesManager(
    context.getSharedPreferences(
        HELP_CENTER_PREFERENCES_NAME,
        Context.MODE_PRIVATE
    )
) {
    var adaInitTimestamp: Long
        get() = sharedPreferences.getLong(ADA_INIT_TIMESTAMP, 0)
        set(value) {
            with(sharedPreferences.edit()) {
                putLong(ADA_INIT_TIMESTAMP, value)
                apply()
            }
        }

    /**
     * orEmpty() turns a null from getString into an empty string, so callers always get a non-null
     * String.
     */
    var adaProductName: String
        get() = sharedPreferences.getString(ADA_PRODUCT_NAME, "").orEmpty()
        set(value) {
            with(sharedPreferences.edit()) {
                putString(ADA_PRODUCT_NAME, value)
                apply()
            }
        }

    var isAdaVisitedAtLeastOnce: Boolean
        get() = sharedPreferences.getBoolean(ADA_IS_VISITED_AT_LEAST_ONCE, false)
        set(value) {
            with(sharedPreferences.edit()) {
                putBoolean(ADA_IS_VISITED_AT_LEAST_ONCE, value)
                apply()
            }
        }
    companion object {
        private const val HELP_CENTER_PREFERENCES_NAME = "HELP_CENTER_PREFERENCES_NAME"
        private const val ADA_IS_VISITED_AT_LEAST_ONCE = "adaIsVisitedAtLeastOnce"
        private const val ADA_INIT_TIMESTAMP = "adaInitTimestamp"
        private const val ADA_PRODUCT_NAME = "adaProductName"
    }
}
