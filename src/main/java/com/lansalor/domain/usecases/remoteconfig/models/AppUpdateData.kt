/*
 * Update entry with an integer version and a ForceUpdateAction action.
 */
package com.lansalor.domain.usecases.remoteconfig.models

data class AppUpdateData(val version: Int, val action: ForceUpdateAction, val url: String)
