/*
 * Chooses between a force-update and a nudge dialog from remote-config version entries. For each
 * action it takes the entry with the highest version and compares it with the app's own version
 * string mapped to an integer. The force dialog takes priority, and a nudge appears only when the
 * force check fails and forceUpdateWasShown is false.
 */
package com.lansalor.safe.firebase

import android.content.Context

import com.lansalor.domain.usecases.remoteconfig.AppVersionDataMapper
import com.lansalor.domain.usecases.remoteconfig.models.AppUpdateData
import com.lansalor.domain.usecases.remoteconfig.models.ForceUpdateAction
import com.lansalor.safe.utils.InfoDialogCenter

object ForceUpdateManager {

    fun showUpdate(
        versionData: List<AppUpdateData>,
        context: Context,
        forceUpdateWasShown: Boolean
    ) {
        val forceUpdateVersion = versionData.filter { it.action == ForceUpdateAction.FORCE }
            .maxByOrNull { it.version }
        val nudgeVersion = versionData.filter { it.action == ForceUpdateAction.NUDGE }
            .maxByOrNull { it.version }

        // A missing entry compares as version 0, and its URL becomes an empty string.
        if (isShouldUpdate(forceUpdateVersion?.version ?: 0)) {
            showForceUpdateDialog(
                context = context,
                action = ForceUpdateAction.FORCE,
                url = forceUpdateVersion?.url.orEmpty()
            )
        } else if (
            isShouldUpdate(nudgeVersion?.version ?: 0)
            && !forceUpdateWasShown
        ) {
            showForceUpdateDialog(
                context = context,
                action = ForceUpdateAction.NUDGE,
                url = nudgeVersion?.url.orEmpty()
            )
        }
    }

    /**
     * Strictly greater only, so a remote version equal to the mapped current version shows no
     * dialog.
     */
    private fun isShouldUpdate(version: Int): Boolean =
        AppVersionDataMapper.mapConfigVersionNameToInt("1.3.0 (11)") < version

    private fun showForceUpdateDialog(context: Context, action: ForceUpdateAction, url: String) {
        InfoDialogCenter.showForceUpdateDialog(context, action, url)
    }
}
