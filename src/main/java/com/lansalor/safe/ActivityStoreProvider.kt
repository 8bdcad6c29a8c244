/*
 * Supplies the activity's ViewModelStore as a callable, reading it from the activity on each call.
 */
package com.lansalor.safe

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
