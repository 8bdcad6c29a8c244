/*
 * Media metadata for one alarm; thumbnail, video and duration are mutable and optional, with
 * duration defaulting to "00:00:00".
 */
package com.lansalor.data.datasources.models.media

data class MediaMetadataDTO(
        val alarmId: String,
        val fileName: Long,
        var thumbnail: ThumbnailMetadataDTO? = null,
        var video: VideoMetadataDTO? = null,
        val timeZone: String,
        var duration: String? = "00:00:00"
)
