/*
 * Holds the context, data store, snapshot and coroutine job shared by subclasses; all but the job
 * are reassignable.
 */
package com.gallevo.sdk.internal

import android.content.Context
import com.gallevo.sdk.data.ClientSnapshot
import kotlinx.coroutines.Job

abstract class ComponentBase(
        var context: Context,
        var dataStore: DataStore,
        var snapshot: ClientSnapshot,
        val coroutineJob: Job
)
