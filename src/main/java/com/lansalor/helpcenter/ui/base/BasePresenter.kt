/*
 * Gives presenters a main-thread coroutine scope and a view reference for running suspend work.
 * bind stores the view; unbind cancels running jobs and then clears it. The execute helpers launch
 * blocks on the scope and log any Exception they catch. The progress variants show loading before
 * the block and hide it after.
 */
package com.lansalor.helpcenter.ui.base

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

    val presenterScope: CoroutineScope by lazy {
        // SupervisorJob keeps one failed child from cancelling the scope. unbind cancels only the
        // children, so the scope stays usable after rebinding.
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
            // Runs after the catch, so loading stops whether the block succeeds or throws a caught
            // Exception.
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
                error()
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

    fun executeWithOnTimeoutExpiry(
        timeoutMillis: Long = 0L,
        expiryAction: () -> Unit
    ): Job = presenterScope.launch(Dispatchers.Default) {
        // With the default 0L timeout, expiryAction still runs asynchronously on Main, and
        // cancelling the returned Job first prevents it.
        delay(timeoutMillis)
        withContext(Dispatchers.Main) {
            expiryAction()
        }
    }

    open fun bind(view: V) {
        this.view = view
    }

    open fun unbind() {
        presenterScope.coroutineContext.cancelChildren()
        this.view = null
    }

    open fun onViewVisible() = Unit
    open fun onViewInvisible() = Unit

}
