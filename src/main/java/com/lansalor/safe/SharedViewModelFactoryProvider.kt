/*
 * Builds a new BaseViewModelFactory on each call, using the application module's widget data
 * actions.
 */
package com.lansalor.safe

import androidx.lifecycle.ViewModelProvider
import com.lansalor.safe.base.BaseViewModelFactory

internal object SharedViewModelFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return BaseViewModelFactory(ArloSafeApplication.appModule.widgetDataActions)
    }
}
