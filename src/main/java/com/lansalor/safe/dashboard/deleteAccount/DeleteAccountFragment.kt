/*
 * Screen for deleting the signed-in account. The user types an email and a password, and the
 * delete button is enabled only while both are non-blank. A confirmation popup then hands the
 * typed values to DeleteAccountViewModel.deleteAccount. The fragment observes two streams from the
 * view model: a true on deleteSuccess triggers CamSdkEventHandler.onLogoutRequest, and each
 * DeleteAccountError becomes an error popup. The view binding exists only between onCreateView and
 * onDestroyView, and every listener that touches it is attached to views inside that window.
 */
package com.lansalor.safe.dashboard.deleteAccount

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.cam.CamSdkEventHandler
import com.lansalor.safe.databinding.FragmentDeleteAccountBinding
import com.lansalor.safe.utils.Dialog

class DeleteAccountFragment : BaseFragment<DeleteAccountViewModel>() {

    /**
     * Non-null only from onCreateView until onDestroyView; the binding getter below throws a
     * NullPointerException if it is read outside that span.
     */
    private var _binding: FragmentDeleteAccountBinding? = null
    private val binding get() = _binding!!

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDeleteAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.confirmDelete.setOnClickListener { showConfirmationDialog() }

        // Text watchers fire only on edits, so the initial disabled state must be set here;
        // checkButtonConditions takes over once either field changes.
        binding.confirmDelete.isEnabled = false

        // Both fields share one check, so editing either one re-evaluates the email and the
        // password together.
        binding.emailTextInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = checkButtonConditions()
        })

        binding.passwordTextInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = checkButtonConditions()
        })

        // Leaving the screen pops the back stack without calling the view model, so no delete
        // request is sent.
        binding.cancel.setOnClickListener { navController.popBackStack() }
        binding.accountBack.setOnClickListener { navController.popBackStack() }

        // Only a true value logs out; a false would be ignored.
        viewModel.deleteSuccess.observe(viewLifecycleOwner) { success ->
            if (success) CamSdkEventHandler.onLogoutRequest()
        }
        observeErrors()
    }

    private fun observeErrors() {
        viewModel.error.observe(viewLifecycleOwner) { error ->
            when (error) {
                // Credential and connection errors get their own messages; DeleteFailed, the
                // remaining case, falls to the generic popup in else. Each popup is skipped when
                // the fragment has no context.
                DeleteAccountError.InvalidCredentials -> context?.let {
                    Dialog.showGenericPopup(
                        it,
                        getString(R.string.dialog_error_title),
                        getString(R.string.delete_account_invalid_credentials_dialog_message),
                        getString(R.string.dialog_okay),
                        null,
                        { dialog, _ -> dialog.dismiss() }
                    )
                }
                DeleteAccountError.NoConnection -> context?.let {
                    Dialog.showGenericPopup(
                        it,
                        getString(R.string.dialog_error_title),
                        getString(R.string.delete_account_no_internet_dialog_message),
                        getString(R.string.dialog_okay),
                        null,
                        { dialog, _ -> dialog.dismiss() }
                    )
                }
                else -> context?.let {
                    Dialog.showGenericPopup(
                        it,
                        getString(R.string.dialog_something_went_wrong),
                        getString(R.string.dialog_generic_error_message),
                        getString(R.string.dialog_okay),
                        null,
                        { dialog, _ -> dialog.dismiss() }
                    )
                }
            }
        }
    }

    private fun showConfirmationDialog() {
        context?.let {
            Dialog.showGenericPopup(
                it,
                "",
                getString(R.string.delete_account_confirmation_dialog_title),
                getString(R.string.dialog_okay),
                getString(R.string.dialog_cancel),
                { _, _ ->
                    val email = binding.emailTextInput.text.toString()
                    // The fields are read when OK is tapped, not when the button was enabled.
                    val password = binding.passwordTextInput.text.toString()
                    viewModel.deleteAccount(email, password)
                },
                { dialog, _ -> dialog.dismiss() }
            )
        }
    }

    private fun checkButtonConditions() {
        val email = binding.emailTextInput.text.toString()
        val password = binding.passwordTextInput.text.toString()
        binding.confirmDelete.isEnabled = email.isNotBlank() && password.isNotBlank()
    }

    override fun createViewModel() {
        // Scoped to this fragment; the default factory can build it because every constructor
        // parameter of DeleteAccountViewModel has a default value.
        viewModel = ViewModelProvider(this)[DeleteAccountViewModel::class.java]
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy be collected while the fragment
        // instance stays alive.
        _binding = null
    }
}
