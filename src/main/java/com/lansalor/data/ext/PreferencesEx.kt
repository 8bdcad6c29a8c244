package com.lansalor.data.ext

import android.content.SharedPreferences

/**
 * Saves a boolean value to SharedPreferences.
 */
fun SharedPreferences.saveBoolean(key: String, value: Boolean) {
    // apply() writes asynchronously; the in-memory value is visible at once, the disk write may
    // lag.
    val editor = this.edit()
    editor.putBoolean(key, value)
    editor.apply()
}

/**
 * Saves an integer value to SharedPreferences.
 */
fun SharedPreferences.saveInteger(key: String, value: Int) {
    // Same asynchronous apply() semantics as saveBoolean.
    val editor = this.edit()
    editor.putInt(key, value)
    editor.apply()
}
