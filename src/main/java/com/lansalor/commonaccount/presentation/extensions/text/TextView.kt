/*
 * Sets a single start or end compound drawable on a TextView and clears the other three sides.
 */
package com.lansalor.commonaccount.presentation.extensions.text

import android.content.res.Resources
import android.widget.TextView
import androidx.annotation.IdRes

fun TextView.setStartDrawable(@IdRes drawableId: Int) {
    // ID_NULL is 0, which removes the drawable on that side.
    setCompoundDrawablesWithIntrinsicBounds(drawableId, Resources.ID_NULL, Resources.ID_NULL, Resources.ID_NULL)
}

fun TextView.setEndDrawable(@IdRes drawableId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(Resources.ID_NULL, Resources.ID_NULL, drawableId, Resources.ID_NULL)
}
