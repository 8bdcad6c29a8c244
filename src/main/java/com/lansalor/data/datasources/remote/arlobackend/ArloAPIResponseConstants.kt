/*
 * HTTP status codes checked against backend responses, plus fallback code and reason strings for
 * errors that cannot be identified.
 */
package com.lansalor.data.datasources.remote.arlobackend

object ArloAPIResponseConstants {
    const val OK = 200
    const val OK_201 = 201
    const val BAD_REQUEST = 400
    const val UNAUTHORIZED = 401
    const val FORBIDDEN = 403
    const val SERVER_ERROR = 500

    const val DEFAULT_UNKNOWN_ERROR_CODE = "999999"
    const val DEFAULT_UNKNOWN_ERROR_REASON = "Unknown endpoint error has occurred"
}
