package com.lansalor.helpcenter.utils

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.lansalor.helpcenter.databinding.HelpCenterProgressDialogBinding

/**
 * A simple progress dialog with a single TextView for the message.
 */
internal class ProgressDialog(private val message: String = "") : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A dialog restored with a recreated activity stood for the old activity's upload, whose
        // callback dismisses only the old dialog, so the restored one closes itself.
        if (savedInstanceState != null) dismiss()
        // Both the fragment and the built dialog are non-cancelable, so back presses and outside
        // taps don't dismiss it.
        isCancelable = false
        val inflater = LayoutInflater.from(activity)
        val binding = HelpCenterProgressDialogBinding.inflate(inflater, null, false)
        binding.message.text = message
        val builder = activity?.let {
            val alertDialog = AlertDialog.Builder(it)
            alertDialog.setView(binding.root)
            alertDialog.setCancelable(false)
            alertDialog
        }
        // With no attached activity there is no dialog to build, so this throws.
        return builder?.create()
            ?: throw IllegalStateException("Activity cannot be null")
    }
}
