/*
 * Wraps a click listener so that clicks within 200 ms of the last accepted click are dropped. The
 * View extensions install this wrapper for both listener forms.
 */
package com.lansalor.safe.utils

import android.view.View

class OnSingleClickListener(
    listener: View.OnClickListener
) : View.OnClickListener {

    private val onClickListener: View.OnClickListener = listener

    constructor(listener: (View) -> Unit) : this(View.OnClickListener { listener(it) })

    companion object {
        private const val DELAY_MILLIS: Long = 200
        // This lives in the companion, so it is shared by every instance. A click accepted on one
        // view blocks clicks on every other wrapped view for the next 200 ms.
        private var previousClickTimeMillis: Long = 0
    }

    override fun onClick(v: View) {
        val time = System.currentTimeMillis()
        if (time >= previousClickTimeMillis + DELAY_MILLIS) {
            previousClickTimeMillis = time
            onClickListener.onClick(v)
        }
    }
}

fun View.setOnSingleClickListener(l: View.OnClickListener) {
    setOnClickListener(OnSingleClickListener(l))
}

fun View.setOnSingleClickListener(l: (view: View) -> Unit) {
    setOnClickListener(OnSingleClickListener(l))
}
