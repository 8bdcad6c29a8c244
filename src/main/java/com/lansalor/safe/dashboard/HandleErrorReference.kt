/*
 * An error callback that forwards each throwable to the shared view model's handleError.
 */
package com.lansalor.safe.dashboard

class HandleErrorReference(private val viewModel: SharedViewModel) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        viewModel.handleError(throwable)
    }
}
