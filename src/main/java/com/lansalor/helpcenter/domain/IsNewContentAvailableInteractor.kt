/*
 * Checks whether new web extension content is available for an access token, building a fresh
 * repository on each call and wrapping its errors in IsNewContentAvailableObtainException before
 * they reach processError.
 */
package com.lansalor.helpcenter.domain

import com.lansalor.webextension.data.WebExtensionInfoRepository
import com.lansalor.webextension.data.store.remote.Cancellable
import com.lansalor.webextension.domain.WebExtensionConfiguration

class IsNewContentAvailableInteractor(
    private val accessToken: String,
    private val configuration: WebExtensionConfiguration,
    private val processResult: (result: Boolean) -> Unit,
    private val processError: (error: IsNewContentAvailableObtainException) -> Unit
) {
    operator fun invoke(): Cancellable {
        val store = WebExtensionInfoRepository(configuration)

        // The returned Cancellable lets the caller stop the pending check.
        return store.isNewContentAvailable(
            accessToken,
            processResult,
            { error ->
                processError(IsNewContentAvailableObtainException(error))
            }
        )
    }
}
