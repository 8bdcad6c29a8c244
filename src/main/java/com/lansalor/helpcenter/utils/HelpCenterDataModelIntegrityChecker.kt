/*
 * Reports the help center data model as usable only once HelpCenterWebConfiguration.current can be
 * read.
 */
package com.lansalor.helpcenter.utils

import android.content.Context
import com.lansalor.helpcenter.data.integrity.DataModelIntegrityChecker
import com.lansalor.helpcenter.model.HelpCenterWebConfiguration
import kotlin.UninitializedPropertyAccessException

internal class HelpCenterDataModelIntegrityChecker(
    context: Context,
) : DataModelIntegrityChecker(context) {

    override fun isDataModelSolid(): Boolean {
        return try {
            // Only the read matters; an UninitializedPropertyAccessException from it means the
            // configuration is not set yet.
            HelpCenterWebConfiguration.current
            true
        } catch (e: UninitializedPropertyAccessException) {
            false
        }
    }
}
