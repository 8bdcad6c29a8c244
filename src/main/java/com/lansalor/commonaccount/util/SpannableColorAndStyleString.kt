/*
 * Wraps a string so that the first occurrence of a given substring is colored and, optionally,
 * bolded.
 */
package com.lansalor.commonaccount.util

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

class SpannableColorAndStyleString constructor(source: String, substring: String,
                                               color: Int, boldStyle: Boolean) : SpannableString(source) {


    init {
        val startIndexOfSpan = source.indexOf(substring)

        // indexOf returns -1 when the substring is absent, which leaves the text unstyled; for
        // example, "Tap Save" with "Save" gets spans from 4 to 8.
        if (startIndexOfSpan > -1) {
            setSpan(ForegroundColorSpan(color), startIndexOfSpan, startIndexOfSpan + substring.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (boldStyle) {
                setSpan(StyleSpan(Typeface.BOLD), startIndexOfSpan, startIndexOfSpan + substring.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
