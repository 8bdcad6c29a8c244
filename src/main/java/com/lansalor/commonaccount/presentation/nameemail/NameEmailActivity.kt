/*
 * Hosts the name-and-email profile screen: it inflates its view binding as the content view,
 * titles the action bar from a string resource with the boolean true passed along, and turns the
 * toolbar Home button into back navigation after hiding the soft keyboard.
 */
package com.lansalor.commonaccount.presentation.nameemail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import com.lansalor.commonaccount.Activity.BaseActivity
import com.lansalor.commonaccount.R
import com.lansalor.commonaccount.databinding.CamActivityNameEmailBinding

class NameEmailActivity : BaseActivity() {
    private lateinit var binding: CamActivityNameEmailBinding

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, NameEmailActivity::class.java).apply {
                // Adds REORDER_TO_FRONT to the Intent's existing flags, so a running instance is
                // brought forward instead of a second copy being stacked.
                flags += Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CamActivityNameEmailBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        setActionBarTitle(
            resources.getString(R.string.cam_a5ea3bd9f8868d5fcb511fe9fb3f6efdb), true
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                hideSoftKeyboard()
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
