package com.lansalor.webextension.ui

import android.net.Uri

import com.lansalor.webextension.ui.base.BaseView

import kotlin.reflect.KCallable

/**
 * The presenter calls init once per bind, before any auth callback fires.
 */
interface WebExtensionView : BaseView {

    /**
     * Hide web view from being seen by user
     */
    fun hideWebView()

    /**
     * Show web view previously hidden
     */
    fun showWebView()

    /**
     * Map keys are bridge names the page calls; the predicate decides which URLs the web view may
     * open.
     */
    fun init(
        listener: ActionsListener,
        getPropertyActions: Map<String, KCallable<Any>>,
        setPropertyActions: Map<String, KCallable<Unit>>,
        functionActions: Map<String, KCallable<Any>>,
        isUrlAllowedPredicate: (Uri) -> Boolean
    )

    /**
     * Load main page url
     */
    fun loadMainWebPage()

    interface ActionsListener {
        fun onLocaleChanged()
    }
}
