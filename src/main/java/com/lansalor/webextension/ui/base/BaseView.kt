package com.lansalor.webextension.ui.base

/**
 * Indicates the contract for view layer implementation
 */
interface BaseView {

    /**
     * Ends the screen this view belongs to.
     */
    fun finish()

    /**
     * This is starting displaying a generic loading indicator
     */
    fun startLoading()

    /**
     * This is stopping a generic loading indicator
     */
    fun stopLoading()

    /**
     * To post an action on the view
     * @param runnable action to execute
     */
    fun post(runnable: () -> (Unit)): Boolean
}
