/*
 * Small helpers that set a View's visibility or enabled state.
 */
package com.lansalor.commonaccount.presentation.extensions.view

import android.view.View

fun View.visible() {
    this.visibility = View.VISIBLE
}

fun View.gone() {
    this.visibility = View.GONE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

fun View.enable() {
    this.isEnabled = true
}

fun View.disable() {
    this.isEnabled = false
}

inline fun <reified T : View> T.applyOrGone(
    visibilityPredicate: Boolean,
    block: T.() -> Unit,
) {
    // The view is made visible before block runs, and block is skipped when the view is hidden.
    if (visibilityPredicate) {
        this.visible()
        block()
    } else {
        this.gone()
    }
}
