package com.lansalor.safe.utils.extension

import android.content.res.Resources
import android.util.TypedValue

/**
 * Converts dp to px with the system display metrics, so 10 at density 2.0 gives 20f.
 */
val Number.toPx: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    )
