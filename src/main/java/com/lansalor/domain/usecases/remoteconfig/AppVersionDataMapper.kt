/*
 * Turns remote config update entries into AppUpdateData by reducing the dotted version string to
 * an Int and the action string to a ForceUpdateAction, copying the url unchanged.
 */
package com.lansalor.domain.usecases.remoteconfig

import com.lansalor.domain.usecases.remoteconfig.models.AppUpdate
import com.lansalor.domain.usecases.remoteconfig.models.AppUpdateData
import com.lansalor.domain.usecases.remoteconfig.models.ForceUpdateAction

internal object AppVersionDataMapper {

    private const val VERSION_MULTIPLIER = 10

    fun map(versionData: AppUpdate): AppUpdateData {
        return AppUpdateData(
            mapStringVersionToInt(versionData.version),
            mapStringActionToForceUpdateAction(versionData.action),
            versionData.url
        )
    }

    /**
     * Walks segments right to left, and the captured multiplier grows tenfold after each one, so
     * "1.2.3" gives 3 + 20 + 100 = 123. Any segment that is not an integer throws
     * NumberFormatException.
     */
    private fun mapStringVersionToInt(version: String): Int {
        var multiplier = 1
        return version
            .split(".")
            .reversed()
            .sumOf {
                val result = it.toInt() * multiplier
                multiplier *= VERSION_MULTIPLIER
                result
            }
    }

    /**
     * Keeps only the text before the first space, so "2.4.1 (57)" gives 241; an empty or space-led
     * string leaves an empty segment that throws in toInt.
     */
    fun mapConfigVersionNameToInt(version: String): Int {
        var multiplier = 1
        return version
            .split(" ")
            .first()
            .split(".")
            .reversed()
            .sumOf {
                val result = it.toInt() * multiplier
                multiplier *= VERSION_MULTIPLIER
                result
            }
    }

    /**
     * Matching is exact and case-sensitive, so "force" becomes UNKNOWN.
     */
    private fun mapStringActionToForceUpdateAction(action: String): ForceUpdateAction {
        return when (action) {
            "FORCE" -> ForceUpdateAction.FORCE
            "NUDGE" -> ForceUpdateAction.NUDGE
            else -> ForceUpdateAction.UNKNOWN

        }
    }
}
