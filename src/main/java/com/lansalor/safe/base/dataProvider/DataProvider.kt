package com.lansalor.safe.base.dataProvider

import android.os.Bundle
import android.os.Parcelable

import java.util.ArrayList

/**
 * Class providing encapsulated activity arguments and allow receiving it values.
 */
class DataProvider(private val args: Bundle?) {

    /**
     * Obtain value from the inner bundle by provided [key].
     */
    operator fun <T : Any> get(key: String): T? {
        // The cast is unchecked because T is erased at runtime, so a wrong T does not fail here; a
        // ClassCastException surfaces later where the caller uses the value. A null bundle or
        // missing key gives null.
        return args?.get(key)?.let { it as T }
    }

    /**
     * Retrieves an Parcelable object from the inner bundle by key.
     *
     * @param key the String key that maps to the desired [Parcelable] object
     * @return the Parcelable object value, or null if one does not exist or the
     *         value mapped by key is of a different type
     */
    fun <T : Parcelable?> getParcelable(key: String): T? {
        // A null inner bundle yields null rather than throwing, so callers must handle null for
        // both a missing bundle and a missing key.
        return args?.getParcelable(key)
    }

    /**
     * Retrieves a list of Parcelable objects from the inner bundle by key.
     *
     * @param key the String key that maps to the desired ArrayList object of Parcelable objects
     * @return the ArrayList value, or null if one does not exist or the value mapped
     *         by key is of a different type
     */
    fun <T : Parcelable?> getParcelableArrayList(key: String): ArrayList<T>? {
        return args?.getParcelableArrayList(key)
    }
}
