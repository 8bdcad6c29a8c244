/*
 * Reads boolean theme attributes to build system UI visibility flags for light status and
 * navigation bars. createNavigationAndStatusBarStyleFlags asks getBooleanFromAttr about two
 * attributes and ORs in the matching flag for each one that is true. getBooleanFromAttr resolves
 * the attribute through the theme and only logs an attribute that fails to resolve, without
 * throwing.
 */
package com.lansalor.helpcenter.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
import android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
import com.lansalor.helpcenter.R
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

internal fun Activity.createNavigationAndStatusBarStyleFlags(): Int {
    // SystemUIFlag visibility values
    var flags = 0
    // Apply values based on configuration
    if (this.getBooleanFromAttr(R.attr.sdk23lightStatusBar)) {
        flags = flags or SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
    if (this.getBooleanFromAttr(R.attr.sdk26lightNavigationBar)) {
        flags = flags or SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
    }
    return flags
}

internal fun Context.getBooleanFromAttr(attributeId: Int): Boolean {
    val outValue = TypedValue()
    val theme = theme
    theme.resolveAndCheckAttribute(attributeId, outValue, true)
    // Any nonzero data counts as true. A failed resolve is only logged, so the result then rests
    // on whatever data outValue holds.
    return outValue.data != 0
}

private fun Resources.Theme.resolveAndCheckAttribute(attributeId: Int, outValue: TypedValue, resolveRefs: Boolean) {
    if (this.resolveAttribute(attributeId, outValue, resolveRefs).not()) {
        // The name lookup can fail as well, and then the numeric id is used as the name in the
        // log.
        val attributeName = try {
            resources.getResourceName(attributeId)
        } catch (e: Resources.NotFoundException) {
           attributeId.toString()
        }
        val exception = IllegalStateException("Failed to resolve attribute $attributeId($attributeName)")
        ArloLog.e(this.TAG, "getResourceFromAttr: failed to resolve attribute - $attributeName", exception)
    }
}
