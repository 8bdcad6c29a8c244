/*
 * Configuration item that carries a map of default headers and names the user device id header.
 */
package com.lansalor.webextension.data.store.remote

internal data class DefaultHeadersConfigurationItem(
    val headers: Map<String, String>
) : NetworkClientConfigurationItem {

    companion object {
        const val X_USER_DEVICE_ID_HEADER = "X-USER-DEVICE-ID"
    }

}
