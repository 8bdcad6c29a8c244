package com.lansalor.safe.utils.extension

import androidx.fragment.app.Fragment

/**
 * Reads the "displayRequestId" string argument, or null when the fragment has no arguments.
 */
fun Fragment.displayRequestId(): String? =
    this.arguments?.getString("displayRequestId")
