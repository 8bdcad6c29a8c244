/*
 * Forwards a family locations error to the shared view model's handler.
 */
package com.lansalor.safe.dashboard

class FamilyLocationsErrorHandler(private val viewModel: SharedViewModel) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        viewModel.handleFamilyLocationsError(error)
    }
}
