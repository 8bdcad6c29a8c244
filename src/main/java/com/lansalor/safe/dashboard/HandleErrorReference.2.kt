/*
 * Passes each error straight to the view model's general handler.
 */
package com.lansalor.safe.dashboard

class HandleErrorReference(private val viewModel: SharedViewModel) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = viewModel.handleError(error)
}
