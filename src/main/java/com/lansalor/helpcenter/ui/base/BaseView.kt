/*
 * Callbacks a presenter uses to post work, toggle loading, and finish.
 */
package com.lansalor.helpcenter.ui.base

interface BaseView {

    fun post(runnable: () -> Unit): Boolean

    fun startLoading()

    fun stopLoading()

    fun finish()

}
