package com.lansalor.helpcenter.utils

/**
 * Interface that represents tasks that can be canceled.
 */
internal fun interface Cancellable {

    /**
     * Called to cancel task.
     */
    fun cancel()
}
