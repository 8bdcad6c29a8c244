/*
 * Runs the caller's changes on one editor, then saves them with apply.
 */
package com.lansalor.data.ext

import android.content.SharedPreferences

fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
    with(this.edit()) {
        operation(this)
        this.apply()
    }
}
