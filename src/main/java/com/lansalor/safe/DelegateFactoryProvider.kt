/*
 * Supplies the activity's default ViewModel factory as a callable function object, read again on
 * each call.
 */
package com.lansalor.safe

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DelegateFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }

}
