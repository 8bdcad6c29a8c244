package com.lansalor.safe.dashboard

/**
 * Forwards every throwable to the view model's handleError.
 */
class HandleErrorReference(private val viewModel: SharedViewModel) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        viewModel.handleError(p1)
    }
}
