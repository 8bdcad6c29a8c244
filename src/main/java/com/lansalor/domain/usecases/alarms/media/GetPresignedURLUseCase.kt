/*
 * Fetches a presigned upload target for a media type by delegating to AlarmActions. The result is
 * returned as is, so null reaches the caller unchanged.
 */
package com.lansalor.domain.usecases.alarms.media

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.alarms.AlarmActions

class GetPresignedURLUseCase(
    private val alarmActions: AlarmActions
) : BaseUseCase<MediaType, MediaEntity?>() {

    override suspend fun run(params: MediaType): MediaEntity? {
        return alarmActions.getPresignedURLToUploadMedia(params)
    }
}
