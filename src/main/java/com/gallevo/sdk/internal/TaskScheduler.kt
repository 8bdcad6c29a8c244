package com.gallevo.sdk.internal

import java.util.concurrent.Executors
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import com.gallevo.sdk.internal.ThreadAssertions.assertOnLooper
import com.gallevo.sdk.database.GallevoSharedPreferences
import com.gallevo.sdk.receiver.SdkStartCallback

/**
 * Runs every launched coroutine on one named thread, so tasks never run in parallel with each
 * other, under a supervisor so one failing child does not cancel its siblings.
 */
class TaskScheduler {

  private val supervisorJob = SupervisorJob()
  private val threadFactory = NamedThreadFactory("ZDExecService1")
  private val dispatcher = Executors.newSingleThreadExecutor(threadFactory).asCoroutineDispatcher()
  private val scope = object: CoroutineScope {
    // Uncaught child exceptions reach ExceptionLogger and are logged instead of propagating.
    override val coroutineContext: CoroutineContext =
      supervisorJob + dispatcher + ExceptionLogger()
  }

  /**
   * Launches a coroutine in the scheduler.
   *
   * @param func Function to execute. A cancellable job object is passed to the function.
   * @return The coroutine object.
   */
  fun launch(func: Callback<Job>) = scope.launch {
    // The coroutine's own Job is passed in, so the callback can check or cancel its own
    // cancellation.
    func.accept(coroutineContext[Job])
  }

  /**
   * Authenticates again on the scheduler's thread, so the server's current SdkConfig replaces the
   * stored one (a refused authentication leaves it as it is), then runs the start callback.
   */
  fun refresh(callback: SdkStartCallback) = scope.launch {
    val database = GallevoSharedPreferences.getInstance(callback.appContext)
    val configuration = database.getGallevoConfiguration()
    if (configuration != null) {
      database.saveAuthenticateResponse(SdkUtils.authenticate(callback.appContext, configuration,
        DeviceIdProvider.getDeviceId(callback.appContext)))
    }
    callback.run()
  }

  fun getCoroutineContext(): CoroutineContext {
    return scope.coroutineContext
  }

  /**
   * Tears down the coroutine scheduler.
   *
   * Cancels the supervisor job then waits for it to fully shut down.
   *
   * @param timeoutMillis Maximum wait time, in milliseconds.
   */
  @Throws(InterruptedException::class)
  fun shutdown(timeoutMillis: Long) {
    assertOnLooper(ZdHandlers.getLooper())
    GallevoLogger.debug("Tearing down scheduler.")
    try {
      // Blocks the calling looper thread until every child finishes cancelling or the timeout
      // expires.
      runBlocking {
        // Timeout to prevent rogue coroutines from hanging teardown calls
        withTimeout(timeoutMillis) {
          supervisorJob.cancelAndJoin()
        }
      }
    } catch(exception: TimeoutCancellationException) {
      GallevoLogger.debug("Failed to cancel scheduler on teardown.")
      // On timeout, the scheduler thread's stacks are logged to show which coroutine did not
      // finish.
      GallevoLogger.debug("Thread dump: ${threadFactory.dumpThreadStacks()}")
    } finally {
      // The executor is closed even after a timeout, so later launches cannot run on it.
      dispatcher.close()
    }
  }

  class ExceptionLogger : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
      GallevoLogger.debugWithException(
          "GallevoScheduler\$special\$\$inlined\$CoroutineExceptionHandler\$1", "handleException",
          exception, "Error in gallevo scheduler: ${exception.message}")
    }
  }

}
