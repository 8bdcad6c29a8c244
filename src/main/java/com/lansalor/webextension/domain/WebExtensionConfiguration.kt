/*
 * Serializable web extension settings, from the API endpoint and key to the page URL, trust
 * checker and bridge executor; the JWT repository receives them whole.
 */
package com.lansalor.webextension.domain

import java.io.Serializable

interface WebExtensionConfiguration : Serializable {
    val userAgent: String
    val apiKey: String
    val baseUrl: String
    val apiResourceId: String
    val webPageUrl: String
    val urlTrustChecker: UrlTrustChecker
    val isProdBuild: Boolean
    val jsBridgeActionsExecutor: JsBridgeCommonActionsExecutor
}
