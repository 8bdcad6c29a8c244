package com.lansalor.commonaccount.presentation.base.mvp

/**
 * Base view class other view's must extend from
 */
interface BaseView {

    /**
     * Post a runnable to the view's message queue
     */
    fun post(runnable: () -> Unit): Boolean

    /**
     * Signals the view should start displaying a loading screen
     */
    fun startLoading()

    /**
     * Signals the loading is finished and the view can stop display the loading screen
     */
    fun stopLoading()

    /**
     * Signals the view should finish itself, typically by finish its host activity
     */
    fun finish()
}
