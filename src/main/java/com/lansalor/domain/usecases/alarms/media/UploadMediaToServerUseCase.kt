/*
 * Sends a local file to a presigned URL by delegating to AlarmActions and returning its Boolean
 * result. Params pairs the destination URL with the Uri of the file to send.
 */
package com.lansalor.domain.usecases.alarms.media

import android.net.Uri
import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.alarms.AlarmActions

class UploadMediaToServerUseCase(
    private val alarmActions: AlarmActions
) : BaseUseCase<UploadMediaToServerUseCase.Params, Boolean>() {

    override suspend fun run(params: Params): Boolean {
        return alarmActions.uploadMediaToServer(
            presignedURL = params.presignedURL,
            fileUri = params.fileUri
        )
    }

    data class Params(
        val presignedURL: String,
        val fileUri: Uri,
    )
}
