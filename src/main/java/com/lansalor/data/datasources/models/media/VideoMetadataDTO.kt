/*
 * Size and content type of a video, held in MediaMetadataDTO.video.
 */
package com.lansalor.data.datasources.models.media

data class VideoMetadataDTO(
        val size: Long,
        val contentType: String
)
