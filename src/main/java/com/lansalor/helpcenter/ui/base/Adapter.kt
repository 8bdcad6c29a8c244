/*
 * Declares a one-way conversion from an input of type V to T.
 */
package com.lansalor.helpcenter.ui.base

internal interface Adapter<V, T> {

    fun convert(input: V): T
}
