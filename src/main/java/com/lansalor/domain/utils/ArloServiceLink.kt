package com.lansalor.domain.utils

import android.net.Uri

object ArloServiceLink {
    const val PARAMETER_TIME = "t"

    /**
     * Builds a URI from the given base URL, appending the route as a path segment
     * when it is not empty and each entry of params as a query parameter.
     */
    fun buildUri(baseUrl: String, route: String = "", params: Map<String, String> = emptyMap()): Uri {
        // Existing path and query of baseUrl are kept; route and params are appended after them.
        val uri = Uri.parse(baseUrl).buildUpon()

        if (route.isNotEmpty()) {
            // appendPath encodes the route as one segment, so a slash inside it is escaped, not
            // split.
            uri.appendPath(route)
        }

        if (params.isNotEmpty()) {
            params.forEach { uri.appendQueryParameter(it.key, it.value) }
        }

        return uri.build()
    }

}
