/*
 * Size and content type of a thumbnail, held in MediaMetadataDTO.thumbnail.
 */
package com.lansalor.data.datasources.models.media

data class ThumbnailMetadataDTO(
        val size: Long,
        val contentType: String
)
