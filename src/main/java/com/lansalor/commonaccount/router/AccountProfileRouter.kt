package com.lansalor.commonaccount.router

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher

/**
 * Interface for screen and activity navigation from account profile scope.
 */
interface AccountProfileRouter {

    /**
     * Open login settings screen.
     */
    fun openLoginSettings()

    /**
     * Open name and email settings screen.
     */
    fun openNameEmailSettings()

    /**
     * Open the given URL.
     */
    fun openUrl(url: Uri)

    /**
     * Starts voice verification PIN entry through the given launcher, which receives the result.
     */
    fun openVoiceVerificationPinForResult(launcher: ActivityResultLauncher<Intent>)
}
