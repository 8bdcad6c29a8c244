/*
 * Opens the screens reached from the account profile, starting them from a plain Context. The
 * direct startActivity calls add FLAG_ACTIVITY_NEW_TASK, because that context need not be an
 * activity. The voice PIN screen goes through an ActivityResultLauncher instead, so its result
 * returns to whoever registered the launcher, and that path adds no new-task flag.
 */
package com.lansalor.commonaccount.presentation.accountprofile.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import com.lansalor.commonaccount.Activity.LoginSettingsActivity
import com.lansalor.commonaccount.Activity.VoiceVerificationPinActivity
import com.lansalor.commonaccount.presentation.nameemail.NameEmailActivity
import com.lansalor.commonaccount.router.AccountProfileRouter

class AccountProfileRouterImpl(private val context: Context) : AccountProfileRouter {
    override fun openNameEmailSettings() {
        val intent = NameEmailActivity.createIntent(context)
        intent.flags += Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    override fun openLoginSettings() {
        val intent = Intent(context, LoginSettingsActivity::class.java)
        // Brings a running LoginSettingsActivity to the front instead of creating another.
        intent.flags += Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.flags += Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    override fun openVoiceVerificationPinForResult(launcher : ActivityResultLauncher<Intent>) {
        val intent = Intent(context, VoiceVerificationPinActivity::class.java)
        intent.flags += Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        launcher.launch(intent)
    }


    override fun openUrl(url: Uri) {
        // ACTION_VIEW passes the URI to any app that handles it; if no app does, startActivity
        // throws ActivityNotFoundException.
        val intent = Intent(Intent.ACTION_VIEW, url)
        intent.flags += Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

}
