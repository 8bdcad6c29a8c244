/*
 * Base class that holds a SharedPreferences instance for subclasses, with a helper that returns an
 * empty set instead of null for string sets.
 */
package com.lansalor.helpcenter.utils.preferences

import android.content.SharedPreferences

open class PreferencesManager(
    protected val sharedPreferences: SharedPreferences
) {
    protected fun SharedPreferences.getStringSetSafe(
        key: String
    ): Set<String> = getStringSet(key, emptySet()).orEmpty()
}
