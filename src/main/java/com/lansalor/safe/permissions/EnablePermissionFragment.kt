/*
 * Shows a dialog asking the user to grant required permissions, inflating its layout in
 * onCreateView and wiring it in onViewCreated, which must run afterwards because it reads the
 * binding set there. Subclasses may override the title and description resources and must decide
 * what closing does. The settings button sends the user to this app's system details page and then
 * dismisses the dialog.
 */
package com.lansalor.safe.permissions

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.databinding.FragmentEnablePermissionBinding

/**
 * An abstract class for [DialogFragment]s that ask the user to accept required permissions.
 * Inheriting classes may provide strings for their title and description, and must handle
 * the close button click.
 */
abstract class EnablePermissionFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * Assigned in onCreateView, so any access before that throws.
     */
    private lateinit var binding: FragmentEnablePermissionBinding

    /**
     * Zero means no resource is given, so the layout's own text is kept.
     */
    @get:StringRes
    protected open val titleRes = 0

    @get:StringRes
    protected open val descriptionRes = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentEnablePermissionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each text is replaced only when a subclass supplies a nonzero resource id, so a subclass
        // may override just one of the two.
        if (titleRes != 0) binding.enableLocationTitle.setText(getString(titleRes))
        if (descriptionRes != 0) binding.enableLocationDescription.setText(getString(descriptionRes))

        binding.enableLocationSettingsButton.setOnClickListener {
            val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package-scheme Uri targets this app's own details screen, not a generic settings
            // list.
            val uri = Uri.fromParts("package", requireActivity().packageName, null)
            intent.data = uri
            startActivity(intent)
            // The dismissal does not fail if the dialog's state has already been saved, as it may
            // be once the settings activity takes over.
            dismissAllowingStateLoss()
        }
        binding.enableLocationCloseButton.setOnClickListener {
            onCloseButtonClick()
        }
    }

    override fun createViewModel() {
        // Scoped to this fragment, so the BaseViewModel lives as long as the fragment does.
        viewModel = ViewModelProvider(this)[BaseViewModel::class.java]
    }

    protected abstract fun onCloseButtonClick()
}
