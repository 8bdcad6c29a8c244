/*
 * Picks one startup step from the activity's other-family flag.
 */
package com.lansalor.safe

internal class OnCreateLocationCheck(
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        if (activity.isUserAlreadyPartOfAnotherFamily) {
            // The flag is reset before fetching user details, so later calls do the location
            // check-in instead.
            activity.isUserAlreadyPartOfAnotherFamily = false
            activity.sharedViewModel.fetchUserDetail()
        } else {
            activity.viewModel.performInitialLocationCheckInForCurrentUser()
        }
    }
}
