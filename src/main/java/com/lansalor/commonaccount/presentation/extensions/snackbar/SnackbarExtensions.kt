/*
 * Shows a short Snackbar with a colored background and bold, colored message text. The
 * string-resource overload resolves the text and delegates to the String version. Colors are color
 * resource ids resolved through ContextCompat.
 */
package com.lansalor.commonaccount.presentation.extensions.snackbar

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.lansalor.commonaccount.R
import com.google.android.material.snackbar.Snackbar

/**
 * JvmOverloads gives Java callers a variant without textColor.
 */
@JvmOverloads
fun View.showSnackbar(
    text: String,
    background: Int,
    textColor: Int = R.color.cam_arlo_white
) {
    Snackbar.make(this, text, Snackbar.LENGTH_SHORT).apply {
        view.setBackgroundColor(ContextCompat.getColor(this@showSnackbar.context, background))
        view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).apply {
            setTextColor(ContextCompat.getColor(context, textColor))
            // Keeps the current typeface and only adds bold.
            setTypeface(typeface, Typeface.BOLD)
        }
    }.show()
}

@JvmOverloads
fun View.showSnackbar(
    @StringRes text: Int,
    background: Int,
    textColor: Int = R.color.cam_arlo_white
) {
    showSnackbar(this.resources.getString(text), background, textColor)
}
