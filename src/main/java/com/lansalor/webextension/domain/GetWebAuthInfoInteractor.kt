/*
 * Obtains a JWT for an access token under a fresh random fingerprint id, then passes either an
 * AuthInfo or an ObtainJwtException to the supplied callbacks.
 */
package com.lansalor.webextension.domain

import com.lansalor.webextension.data.WebExtensionInfoRepository
import java.util.UUID

internal class GetWebAuthInfoInteractor(
    private val accessToken: String,
    private val configuration: WebExtensionConfiguration,
    private val processResult: (AuthInfo) -> Unit,
    private val processError: (ObtainJwtException) -> Unit
) {

    operator fun invoke() {
        // The same id goes into the request and into the resulting AuthInfo.
        val fingerprintId = generateFingerprintId()
        WebExtensionInfoRepository(configuration)
            .getJwt(accessToken, fingerprintId, {
                processResult(AuthInfo(it, fingerprintId))
            }, {
                processError(ObtainJwtException(it))
            })
    }

    private fun generateFingerprintId(): String {
        return UUID.randomUUID().toString()
    }
}
