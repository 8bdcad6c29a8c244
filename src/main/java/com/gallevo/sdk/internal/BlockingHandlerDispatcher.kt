/*
 * Lets a designated worker thread run a callable on the ZdHandlers looper and wait for its result.
 * runBlocking captures the driver ID, launches the callable in a coroutine on a handler-backed
 * dispatcher, then parks the caller until the coroutine unparks it. The companion holds one shared
 * instance, and failures in the callable are logged, not rethrown.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.os.Handler
import com.gallevo.sdk.database.GallevoSharedPreferences
import java.util.concurrent.Callable
import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Runs callables on the ZdHandlers looper's handler while parking the calling thread until the
 * callable finishes; one shared instance comes from fromContext.
 */
class BlockingHandlerDispatcher private constructor(private val preferences: GallevoSharedPreferences) {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later runBlocking calls
     * can still launch.
     */
    private val job = SupervisorJob()
    private val dispatcher = Handler(ZdHandlers.getLooper()).asCoroutineDispatcher("Gallevo Handler Dispatcher")
    /**
     * Catches throwables from block.call; the caller then gets null because result was never
     * assigned.
     */
    private val exceptionHandler = DispatcherExceptionHandler()
    private val scope = object : CoroutineScope {
        override val coroutineContext = job + dispatcher + exceptionHandler
    }

    /**
     * Set by runBlocking before launch so the coroutine knows which thread to unpark; shared
     * across calls, so each call overwrites it.
     */
    private var blockingThread: Thread? = null

    fun <T> runBlocking(block: Callable<T>): T? {
        val currentThreadName = Thread.currentThread().name
        // Only threads whose name starts with ZDExecService1 may block here; any other caller gets
        // null at once and nothing is launched.
        if (!(Thread.currentThread()?.name?.startsWith("ZDExecService1") ?: true)) {
            GallevoLogger.debugTagged(
                TAG,
                "runBlocking",
                "Unexpected blocking call made from thread: $currentThreadName."
            )
            return null
        }

        var result: T? = null
        // Read before launch and compared again on the handler thread: if the driver ID changed
        // meanwhile, the block is skipped and null is returned.
        val driverId = preferences.getDriverId()

        // Save the current Thread
        blockingThread = Thread.currentThread()

        // Launch a coroutine and wake up this thread once it's done.
        // Important note, the blockingThread is already saved before calling launch
        scope.launch {
            ThreadAssertions.assertOnMainThread()
            try {
                // if driver IDs have changed, the execution should be aborted, otherwise the block
                // would end up running for incorrect driver.
                if (driverId == preferences.getDriverId()) {
                    result = block.call()
                }
            } finally {
                // In finally so the parked caller wakes even when the block throws.
                LockSupport.unpark(blockingThread)
            }
        }
        GallevoLogger.debugTagged(TAG, "runBlocking", "Blocking thread: ${blockingThread?.name}")

        // Block
        LockSupport.parkNanos(Long.MAX_VALUE)

        // If the coroutine finishes before parkNanos runs, LockSupport keeps the unpark permit and
        // park returns at once, so no wakeup is lost.
        GallevoLogger.debugTagged(TAG, "runBlocking", "Un-parked, returning result: $result")

        return result
    }

    fun getBlockingThread(): Thread? = blockingThread

    fun getJob(): Job = job

    fun shutdown() = DispatcherShutdownAction(this).shutdown()

    companion object {
        private const val TAG = "GallevoHandlerDispatcher"

        private var instance: BlockingHandlerDispatcher? = null

        @JvmStatic
        fun setInstance(dispatcher: BlockingHandlerDispatcher?) {
            instance = dispatcher
        }

        @JvmStatic
        fun fromContext(context: Context): BlockingHandlerDispatcher {
            if (instance == null) {
                instance = BlockingHandlerDispatcher(
                    GallevoSharedPreferences.getInstance(context)
                )
            }
            return instance!!
        }
    }

    private class DispatcherExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

        override fun handleException(
            context: CoroutineContext,
            exception: Throwable
        ) = GallevoLogger.debugWithException(
            "GallevoHandlerDispatcher\$special\$\$inlined\$CoroutineExceptionHandler\$1",
            "handleException",
            exception,
            "Error in GallevoHandlerDispatcher: ${exception.message}"
        )
    }
}
