/*
 * Wraps WorkManager builders. Each function creates a fresh builder, applies the caller's lambda,
 * and returns the built object.
 */
package com.lansalor.safe.utils.extension

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder

fun buildConstraints(builder: Constraints.Builder.() -> Unit): Constraints {
    return Constraints.Builder().apply(builder).build()
}

/**
 * The reified type parameter lets callers name the worker class as a type argument.
 */
inline fun <reified Worker : ListenableWorker> buildOneTimeWorkRequest(builder: OneTimeWorkRequest.Builder.() -> Unit): OneTimeWorkRequest {
    return OneTimeWorkRequestBuilder<Worker>().apply(builder).build()
}
fun buildData(block: Data.Builder.() -> Unit): Data {
    return Data.Builder().apply(block).build()
}
