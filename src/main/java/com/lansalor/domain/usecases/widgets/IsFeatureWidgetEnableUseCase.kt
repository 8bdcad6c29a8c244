/*
 * Wraps the remote-config widget flag as a use case that takes no input and returns whether
 * widgets are enabled.
 */
package com.lansalor.domain.usecases.widgets

import com.lansalor.domain.architecture.BaseUseCase
import com.lansalor.domain.usecases.remoteconfig.RemoteConfigActions

class IsFeatureWidgetEnableUseCase(private val repository: RemoteConfigActions)
    : BaseUseCase<Unit, Boolean>() {

    override suspend fun run(params: Unit): Boolean = repository.isWidgetEnabled()
}
