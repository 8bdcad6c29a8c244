/*
 * Declares a suspending conversion from an input of type V to T.
 */
package com.lansalor.helpcenter.ui.base

internal interface SuspendAdapter<V, T> {

    suspend fun convert(input: V): T
}
