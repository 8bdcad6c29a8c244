/*
 * Decides whether a given URL string is treated as trusted.
 */
package com.lansalor.webextension.domain

interface UrlTrustChecker {

    fun isUrlTrusted(url: String): Boolean
}
