/*
 * Runs presenter work as coroutines on the main thread, in one scope that lasts as long as the
 * presenter. bind stores the view, and the launch helpers show loading on it and log any caught
 * Exception. unbind cancels running children and clears the view, so later launches still run but
 * find no view.
 */
package com.lansalor.webextension.ui.base

import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BasePresenter<V : BaseView> {
    protected var view: V? = null
        private set

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings or the scope itself.
     */
    val presenterScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Main + SupervisorJob())
    }

    open fun executeWithProgress(block: suspend () -> Unit) {
        presenterScope.launch {
            view?.startLoading()
            try {
                block()
            } catch (e: Exception) {
                ArloLog.e(TAG, "Error during interactor execution", e)
            }
            view?.stopLoading()
        }
    }

    open fun executeWithProgress(block: suspend () -> Unit, error: () -> Unit) {
        presenterScope.launch {
            view?.startLoading()
            try {
                block()
            } catch (e: Exception) {
                ArloLog.e(TAG, "Error during interactor execution", e)
                // Runs on the main thread before stopLoading, so the loading indicator is still
                // shown while error runs.
                error.invoke()
            }
            view?.stopLoading()
        }
    }

    open fun execute(block: suspend () -> Unit) {
        presenterScope.launch {
            try {
                block()
            } catch (e: Exception) {
                ArloLog.e(TAG, "Error during block execution", e)
            }
        }
    }

    /**
     * The returned Job lets the caller cancel before expiry; with timeoutMillis 0, expiryAction is
     * still dispatched to Main.
     */
    fun executeWithOnTimeoutExpiry(timeoutMillis: Long = 0, expiryAction: () -> Unit): Job =
        presenterScope.launch(Dispatchers.Default) {
            delay(timeoutMillis)
            withContext(Dispatchers.Main) { expiryAction() }
        }

    open fun bind(view: V) {
        this.view = view
    }

    open fun unbind() {
        // Cancels the children but not the scope's own job, so the presenter can launch again
        // after a later bind.
        presenterScope.coroutineContext.cancelChildren()
        view = null
    }

    open fun onViewVisible() {
    }

    open fun onViewInvisible() {
    }
}
