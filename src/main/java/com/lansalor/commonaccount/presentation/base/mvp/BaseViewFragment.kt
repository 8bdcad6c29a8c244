package com.lansalor.commonaccount.presentation.base.mvp

import android.os.Bundle
import android.view.View

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG

/**
 * Base class of all [Fragment]'s [BasePresenter] can expect to have
 */
abstract class BaseViewFragment<V : BaseView, P : BasePresenter<V>> constructor(@LayoutRes layoutId: Int = 0) :
    Fragment(layoutId), BaseView {

    /**
     * Stays uninitialized when createPresenter returns null, so lifecycle callbacks check
     * isPresenterInitialized first.
     */
    protected lateinit var presenter: P

    /**
     * Return a created presenter for this fragment
     */
    abstract fun createPresenter(): P?

    protected val isPresenterInitialized: Boolean
        get() = ::presenter.isInitialized

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        createPresenter()?.let {
            presenter = it
            // The cast is unchecked; a subclass must itself implement V.
            presenter.bind(this as V)
        }
    }

    /**
     * Signals the view should start displaying a loading screen
     * Keeping a default no op
     */
    override fun startLoading() {
    }

    /**
     * Signals the loading is finished and the view can stop display the loading screen
     * Keeping a default no op
     */
    override fun stopLoading() {
    }

    /**
     * Signals the view should finish itself, typically by finish its host activity
     */
    override fun finish() {
        activity?.onBackPressed()
    }

    override fun post(runnable: () -> Unit): Boolean {
        val localView = view
        // Returns false when no view exists, so nothing is queued.
        return if (localView != null)
            localView.post {
                val localThis = this
                // Re-checked inside the posted block because the view may be destroyed between
                // posting and running.
                if (view != null && localThis.viewLifecycleOwner.lifecycle.currentState.isAtLeast(
                        Lifecycle.State.INITIALIZED
                    )
                )
                    runnable()
                else
                    ArloLog.w(TAG, "post called after view destroyed")

            } else
            false
    }

    override fun onStart() {
        super.onStart()
        if (isPresenterInitialized) {
            presenter.onViewVisible()
        }
    }

    override fun onStop() {
        super.onStop()
        if (isPresenterInitialized) {
            presenter.onViewInvisible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (isPresenterInitialized) {
            // Cancels presenter work when the view is destroyed, while the fragment itself may
            // still exist and create a new view.
            presenter.unbind()
        }
    }

}
