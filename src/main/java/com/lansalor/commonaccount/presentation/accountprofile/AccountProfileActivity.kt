/*
 * Shows the account profile screen: it inflates its layout, sets the action bar title, and treats
 * the toolbar home button as a back press after closing the keyboard. Callers get the launch
 * intent from createIntent.
 */
package com.lansalor.commonaccount.presentation.accountprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.lansalor.commonaccount.Activity.BaseActivity
import com.lansalor.commonaccount.R

class AccountProfileActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cam_activity_account_profile)

        setActionBarTitle(getString(R.string.cam_ac9a8a1390dc3a6adf6bdb5ff3f50d9c1), true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The keyboard is closed before going back; returning true marks the menu event as
                // handled.
                hideSoftKeyboard()
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, AccountProfileActivity::class.java)
            // Adding to flags acts as a bitwise or here because a new intent starts with no flags
            // set. The flag brings a running instance of this activity to the front instead of
            // creating another.
            intent.flags += Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            return intent
        }
    }
}
