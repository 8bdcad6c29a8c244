/*
 * Returns the activity's ViewModelStore, read on each call rather than at construction.
 */
package com.lansalor.safe

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(private val viewModels: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke() = viewModels.viewModelStore
}
