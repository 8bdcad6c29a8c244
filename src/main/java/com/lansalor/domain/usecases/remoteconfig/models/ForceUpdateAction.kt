/*
 * Fixed set of update actions that AppUpdateData carries as its action.
 */
package com.lansalor.domain.usecases.remoteconfig.models

enum class ForceUpdateAction {
    FORCE,
    NUDGE,
    UNKNOWN
}
