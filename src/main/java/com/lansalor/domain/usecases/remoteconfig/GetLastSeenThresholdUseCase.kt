/*
 * Returns the last-seen threshold Long straight from RemoteConfigActions, with no conversion or
 * default.
 */
package com.lansalor.domain.usecases.remoteconfig

import com.lansalor.domain.architecture.BaseUseCase

class GetLastSeenThresholdUseCase(private val repository: RemoteConfigActions) : BaseUseCase<Unit, Long>() {

    public override suspend fun run(params: Unit): Long {
        return repository.getLastSeenThreshold()
    }
}
