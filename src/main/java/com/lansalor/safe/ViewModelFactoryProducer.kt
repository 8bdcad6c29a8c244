/*
 * Supplies the activity's default ViewModelProvider.Factory, read each time it is invoked rather
 * than at construction.
 */
package com.lansalor.safe

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProducer(private val viewModels: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return viewModels.defaultViewModelProviderFactory
    }
}
