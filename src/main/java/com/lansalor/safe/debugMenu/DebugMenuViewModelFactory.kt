/*
 * Builds DebugMenuViewModel for a ViewModelProvider, passing in the DebugPreferenceManager
 * instance obtained from the given Context; any other requested class throws
 * IllegalArgumentException.
 */
package com.lansalor.safe.debugMenu

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lansalor.data.datasources.local.DebugPreferenceManager

class DebugMenuViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DebugMenuViewModel::class.java)) {
            return DebugMenuViewModel(DebugPreferenceManager.getInstance(context)) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
