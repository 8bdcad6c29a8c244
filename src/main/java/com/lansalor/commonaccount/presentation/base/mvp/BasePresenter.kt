package com.lansalor.commonaccount.presentation.base.mvp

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

/**
 * Presenters hold a nullable view and a scope that lives as long as the presenter; bind and unbind
 * frame one view lifetime.
 */
abstract class BasePresenter<V : BaseView> {

    var view: V? = null
        private set

    // lazy initialize coroutine scope on the main dispatcher
    val presenterScope by lazy {
        CoroutineScope(
            Dispatchers.Main + SupervisorJob() // a failing child doesn't cancel the other coroutines
        )
    }

    open fun onViewInvisible() {}
    open fun onViewVisible() {}

    /**
     * Convenience method from executing a call on doing background while showing the loader
     */
    open fun executeWithProgress(block: suspend () -> Unit) {
        presenterScope.launch {
            val loadingView = view
            loadingView?.startLoading()
            try {
                block()
            } catch (e: Exception) {
                ArloLog.e(TAG, "Error during interactor execution", e)
            }
            // Runs after the catch as well, so the loader stops even when the block throws or is
            // cancelled by unbind; the view that started the loader is the one told to stop it.
            loadingView?.stopLoading()
        }
    }

    /**
     * Convenience method from executing a call on doing background while showing the loader
     */
    open fun executeWithProgress(block: suspend () -> Unit, error: () -> Unit) {
        presenterScope.launch {
            view?.startLoading()
            try {
                block()
            } catch (e: Exception) {
                ArloLog.e(TAG, "Error during interactor execution", e)
                // Runs only on failure, after logging and before the loader is stopped.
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

    /**
     * Waits for the given time in the background, then runs the action on the main thread
     */
    fun executeWithOnTimeoutExpiry(
        timeoutMillis: Long = 0L,
        expiryAction: () -> Unit
    ): Job {
        // With the default of 0 the action still waits one dispatch before running; the returned
        // Job lets the caller cancel before expiry.
        return presenterScope.launch(Dispatchers.Default) {
            delay(timeoutMillis)
            withContext(Dispatchers.Main) {
                expiryAction()
            }
        }
    }

    /**
     * Bind hosting view to each presenter.
     */
    open fun bind(view: V) {
        this.view = view
    }

    /**
     * Remove hosting view from presenter and stop all background processing
     */
    open fun unbind() {
        // Only children are cancelled, not the scope's job, so the same scope can launch again
        // after a later bind.
        presenterScope.coroutineContext.cancelChildren() // cancel all running coroutines anchored to this presenter
        this.view = null
    }
}
