package com.lansalor.safe.dashboard.support

import com.lansalor.logger.ArloLog
import com.lansalor.webextension.domain.UrlTrustChecker
import java.net.MalformedURLException
import java.net.URL

/**
 * Consider urls with "https" scheme and the help center's domain (HelpCenterEnvironment) as trusted urls
 */
class ArloUrlTrustChecker : UrlTrustChecker {

    private companion object {
        const val ARLO_DOMAIN = "camvendor.example"
        val TAG = ArloUrlTrustChecker::class.simpleName!!
    }

    override fun isUrlTrusted(url: String): Boolean {
        return try {
            val domain = URL(url)
            // Both the https scheme and the help center's domain must match, ignoring case.
            domain.protocol?.equals("https", ignoreCase = true) == true &&
                    getDomain(domain)?.equals(ARLO_DOMAIN, ignoreCase = true) == true
        } catch (e: MalformedURLException) {
            ArloLog.w(TAG, "url($url) is malformed", e)
            false
        }
    }

    private fun getDomain(domain: URL): String? {
        // Keeps the last two host labels, so "helpcenter.camvendor.example" yields "camvendor.example"; an address without
        // a host gives null and is untrusted.
        return domain.host?.split('.')?.takeLast(2)?.joinToString(".")
    }
}
