/*
 * Pairs each media kind with the MIME content type and file extension used for it. The companion
 * parser turns a type word or file extension into a value, and falls back to UNKNOWN.
 */
package com.lansalor.domain.usecases.alarms.media

enum class MediaType(val contentType: String, val extension: String) {
    UNKNOWN(contentType = "unknown", extension = ""),
    VIDEO(contentType = "video/mp4", extension = "mp4"),
    IMAGE(contentType = "image/jpg", extension = "jpg");

    companion object {
        /**
         * Matching is exact, so a string like "PNG" gives UNKNOWN. "png" gives IMAGE, whose
         * extension is jpg.
         */
        fun enumOf(type: String): MediaType {
            return when (type) {
                "image"-> IMAGE
                "video"-> VIDEO
                "jpg" -> IMAGE
                "mp4" -> VIDEO
                "png" -> IMAGE
                else -> UNKNOWN
            }
        }
    }
}
