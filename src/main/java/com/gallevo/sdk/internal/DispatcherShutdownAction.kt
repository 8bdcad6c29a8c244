/*
 * Stops a BlockingHandlerDispatcher after the main-thread assertion. It wakes the thread the
 * dispatcher reports as blocking, if there is one, then cancels the dispatcher's job. Last, it
 * clears the shared instance, so later lookups get null.
 */
package com.gallevo.sdk.internal

import java.util.concurrent.locks.LockSupport

/**
 * Shuts down a [GallevoHandlerDispatcher]: wakes its parked thread, cancels its job
 * and clears the shared instance.
 */
internal class DispatcherShutdownAction(
    private val dispatcher: BlockingHandlerDispatcher,
) {
    fun shutdown() {
        ThreadAssertions.assertOnMainThread()

        GallevoLogger.debug(
            "GallevoHandlerDispatcher\$shutdown\$1",
            "invokeSuspend",
            "Shutting down GallevoHandlerDispatcher",
        )

        dispatcher.getBlockingThread()?.let { thread ->
            GallevoLogger.debug(
                "GallevoHandlerDispatcher\$shutdown\$1",
                "invokeSuspend",
                "Un-parking thread: ${thread.name}",
            )
            // The thread is woken before the job is cancelled, so a parked thread can return and
            // see the cancellation.
            LockSupport.unpark(thread)
        }
        dispatcher.getJob().cancel()

        BlockingHandlerDispatcher.setInstance(null)
    }
}
