/*
 * Reports night mode by masking the configuration's uiMode with UI_MODE_NIGHT_MASK.
 */
package com.lansalor.safe.utils

import android.content.Context
import android.content.res.Configuration

object MarkerUtil {

    fun Context.isDarkThemeOn(): Boolean =
        resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
