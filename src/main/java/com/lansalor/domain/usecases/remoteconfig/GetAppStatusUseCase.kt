/*
 * Fetches app update entries from RemoteConfigActions and maps each through AppVersionDataMapper,
 * keeping list order; one unparsable version string in any entry makes the whole call throw.
 */
package com.lansalor.domain.usecases.remoteconfig

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.remoteconfig.models.AppUpdate
import com.lansalor.domain.usecases.remoteconfig.models.AppUpdateData

class GetAppStatusUseCase(private val repository: RemoteConfigActions)
    : BaseUseCase<Unit, List<AppUpdateData>>() {

    override suspend fun run(params: Unit): List<AppUpdateData> {
        val updates: List<AppUpdate> = repository.getAppStatus()

        return updates.map { AppVersionDataMapper.map(it) }
    }
}
