package com.lansalor.safe.dashboard.deleteAccount

/**
 * Outcomes the delete screen can show; the view model maps every API failure onto one of these.
 */
sealed class DeleteAccountError {
    object InvalidCredentials : DeleteAccountError() //was wrong email or password
    object NoConnection : DeleteAccountError() //couldn't reach the server at all
    object DeleteFailed : DeleteAccountError() //some other error
}
