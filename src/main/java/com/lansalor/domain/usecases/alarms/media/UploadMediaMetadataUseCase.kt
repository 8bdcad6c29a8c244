/*
 * Uploads metadata for an alarm's media by passing the alarm ID, the local file Uri and the
 * MediaEntity to AlarmActions. It returns that call's Boolean result unchanged.
 */
package com.lansalor.domain.usecases.alarms.media

import android.net.Uri
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.alarms.AlarmActions
import java.io.IOException

class UploadMediaMetadataUseCase(
    private val alarmActions: AlarmActions
) : BaseUseCase<UploadMediaMetadataUseCase.Params, Boolean>() {

    /**
     * Declares IOException for Java callers. run adds no handling of its own, so such an exception
     * from uploadMediaMetadata reaches the caller.
     */
    @Throws(IOException::class)
    override suspend fun run(params: Params): Boolean {
        return alarmActions.uploadMediaMetadata(
            alarmId = params.alarmId,
            fileUri = params.fileUri,
            mediaEntity = params.mediaEntity
        )
    }

    data class Params(
        val alarmId: String,
        val mediaEntity: MediaEntity,
        val fileUri: Uri,
    )
}
