/*
 * Passes JWT and new-content requests on to a WebAuthRemoteDataStore built from the same
 * configuration. Results and errors come back through the caller's callbacks, not through return
 * values.
 */
package com.lansalor.webextension.data

import com.lansalor.webextension.data.store.remote.Cancellable
import com.lansalor.webextension.data.store.remote.WebAuthRemoteDataStore
import com.lansalor.webextension.data.store.remote.WebHttpException
import com.lansalor.webextension.domain.WebExtensionConfiguration

internal class WebExtensionInfoRepository(private val configuration: WebExtensionConfiguration) {

    private val remoteDataStore = WebAuthRemoteDataStore(configuration)

    fun getJwt(
        accessToken: String,
        fingerprintId: String,
        processResult: (jwt: String) -> Unit,
        processError: (WebHttpException) -> Unit
    ) {
        // The resource id is not a parameter here, so every JWT request uses
        // configuration.apiResourceId.
        remoteDataStore.getJwt(
            accessToken,
            configuration.apiResourceId,
            fingerprintId,
            processResult,
            processError
        )
    }

    /**
     * Only this call returns a Cancellable, so getJwt gives the caller no way to stop its request.
     */
    fun isNewContentAvailable(
        accessToken: String,
        processResult: (isNewContentAvailable: Boolean) -> Unit,
        processError: (WebHttpException) -> Unit
    ): Cancellable =
        remoteDataStore.isNewContentAvailable(accessToken, processResult, processError)

}
