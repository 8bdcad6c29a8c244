/*
 * Provides the profile form for first name, last name, phone number and a communications opt-in,
 * with the email shown read-only and routed to a separate change-email activity. The NameEmailView
 * callbacks fill, lock and relabel the form and pass server responses to Util, while the Save
 * button runs attemptUpdateProfile. That method clears old errors, hides the keyboard, trims the
 * names, validates them, and only then calls presenter.updateUserProfile. The binding exists only
 * between onCreateView and onDestroyView, so every binding access must fall inside that window.
 */
package com.lansalor.commonaccount.presentation.nameemail

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.isVisible
import com.lansalor.commonaccount.Activity.ChangeEmailActivity
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.Model.OneCloud.Data
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse
import com.lansalor.commonaccount.R
import com.lansalor.commonaccount.databinding.CamFragmentNameEmailBinding
import com.lansalor.commonaccount.di.CamSdkModule
import com.lansalor.commonaccount.domain.interactors.FetchUserProfileInteractor
import com.lansalor.commonaccount.domain.interactors.IsVerisureAvailableForCountryInteractor
import com.lansalor.commonaccount.domain.interactors.UpdateUserProfileInteractor
import com.lansalor.commonaccount.handleResponseParsingListener
import com.lansalor.commonaccount.presentation.base.AccountProfileBaseFragment
import com.lansalor.commonaccount.util.Util
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.android.material.textfield.TextInputLayout

class NameEmailFragment :
    AccountProfileBaseFragment<NameEmailView, NameEmailPresenter>(), NameEmailView {

    private var _binding: CamFragmentNameEmailBinding? = null
    /**
     * requireNotNull throws IllegalArgumentException if this is read before onCreateView or after
     * onDestroyView.
     */
    private val binding
        get() = requireNotNull(_binding)

    override fun createPresenter(): NameEmailPresenter {
        // Both profile interactors are built on the same userInfoRepository from CamSdkModule, so
        // fetching and updating go through one source.
        return NameEmailPresenter(
            FetchUserProfileInteractor(CamSdkModule.dependencies.userInfoRepository),
            UpdateUserProfileInteractor(CamSdkModule.dependencies.userInfoRepository),
            IsVerisureAvailableForCountryInteractor(
                CommonAccountManager.getInstance().verisureCountriesList
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = CamFragmentNameEmailBinding.inflate(inflater)
        initView()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the fragment from holding the destroyed view hierarchy
        // while it stays on the back stack.
        _binding = null
    }

    private fun hideEmojis() {
        // Each name field rejects emoji and stops at 40 characters.
        binding.firstName.filters = arrayOf(Util.EMOJI_FILTER, InputFilter.LengthFilter(40))
        binding.lastName.filters = arrayOf(Util.EMOJI_FILTER, InputFilter.LengthFilter(40))
    }

    private fun initView() {
        hideEmojis()

        val onClickListener = View.OnClickListener { openChangeEmailScreen() }

        binding.apply {
            Util.setFilters(firstName, firstNameInputLayout)
            Util.setFilters(lastName, lastNameInputLayout)
            // Each name field gets its own blank-field message, shown when the user leaves it
            // empty.
            setFocusListener(
                getString(R.string.cam_error_fn_blank),
                firstName,
                firstNameInputLayout
            )
            setFocusListener(
                getString(R.string.cam_error_ln_blank),
                lastName,
                lastNameInputLayout
            )
            actionSave.setOnClickListener {
                attemptUpdateProfile()
            }
            // The email field is shown without focus or a background, and copy/paste is disabled,
            // so it reads as a value to tap rather than text to edit.
            email.clearFocus()
            email.background = null
            Util.disableCopyPaste(email)

            // Change email should redirect to screen for all
            email.setOnClickListener(onClickListener)
            emailTextinput.setOnClickListener(onClickListener)
            emailContainer.setOnClickListener(onClickListener)
        }
    }

    private fun setFocusListener(
        blankErrorText: String,
        editText: EditText,
        textInputLayout: TextInputLayout
    ) {
        // Leaving the field shows the blank error only for truly empty text, because this check
        // does not trim, so "   " passes here but fails on Save. Entering the field clears the
        // error and resets the background.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                textInputLayout.error = null
                textInputLayout.isErrorEnabled = false
                if (editText.text.toString().isEmpty()) {
                    textInputLayout.error = blankErrorText
                    Util.setEdittextBackground_4_0(editText, true)
                }
            } else {
                textInputLayout.error = null
                textInputLayout.isErrorEnabled = false
                Util.setEdittextBackground_4_0(editText, false)
            }
        }
    }

    /**
     * The email views are not toggled here, so the change-email taps stay live while the other
     * inputs are disabled.
     */
    override fun enableViews(enabled: Boolean) {
        binding.apply {
            firstName.isEnabled = enabled
            lastName.isEnabled = enabled
            checkBoxReceiveCommunication.isEnabled = enabled
            phoneNumberInput.isEnabled = enabled
            actionSave.isEnabled = enabled
        }
    }

    private fun resetErrors() {
        binding.apply {
            firstNameInputLayout.error = null
            lastNameInputLayout.error = null
            phoneNumberInput.disableErrorState()
        }
    }

    private fun hideKeyboard() {
        try {
            // With nothing focused, currentFocus is null and nothing happens. Any exception from
            // Util is logged instead of thrown.
            val view: View? = activity?.currentFocus

            if (view != null) {
                Util.hideSoftKeyboard(context, view.windowToken, 0)
            }
        } catch (e: Exception) {
            ArloLog.e(TAG, "hideKeyboard error", e)
        }
    }

    private fun validateEnteredData(firstName: String, lastName: String) : Boolean {
        var valid = true
        var focusView: View? = null

        binding.apply {
            // All three checks run, so every invalid field is marked at once. Focus goes to the
            // first failing field in the order first name, last name, phone. For example, with
            // both names empty, focus lands on first name.
            if (firstName.isEmpty()) {
                firstNameInputLayout.error = resources.getString(R.string.cam_error_fn_blank)
                Util.setEdittextBackground_4_0(this.firstName, true)
                focusView = this.firstName
                valid = false
            }
            if (lastName.isEmpty()) {
                lastNameInputLayout.error = resources.getString(R.string.cam_error_ln_blank)
                Util.setEdittextBackground_4_0(this.lastName, true)
                if (focusView == null) focusView = this.lastName
                valid = false
            }
            // An empty phone number is allowed, and only a non-empty but invalid one is an error.
            if (phoneNumberInput.isNotEmpty() && !phoneNumberInput.isEnteredPhoneNumberValid) {
                if (focusView == null) {
                    focusView = phoneNumberInput
                }
                phoneNumberInput.enableErrorState(
                    resources.getString(R.string.cam_ERRORS_INVALID_PHONE_NUMBER)
                )
                valid = false
            }
        }

        focusView?.requestFocus()
        return valid
    }

    private fun attemptUpdateProfile() {
        resetErrors()
        hideKeyboard()
        // The trim drops leading and trailing characters up to and including space, control
        // characters among them. For example, "  Ann\t" becomes "Ann" and "   " becomes "", which
        // then fails validation.
        val firstName = binding.firstName.text.toString().trim { it <= ' ' }
        val lastName = binding.lastName.text.toString().trim { it <= ' ' }
        val isCheckBoxCommunication = binding.checkBoxReceiveCommunication.isChecked
        val phoneNumber = binding.phoneNumberInput.phoneNumberAsString

        // On failure nothing is sent, and the error markers set during validation stay visible.
        if (!validateEnteredData(firstName, lastName)) {
            return
        }

        presenter.updateUserProfile(
            firstName, lastName,
            isCheckBoxCommunication, phoneNumber
        )
    }

    override fun setCheckBoxReceiveCommunicationVerisureText() {
        binding.checkBoxReceiveCommunication.setText(
            R.string.cam_a8227c822e14b437e20d08d8bcfc46694
        )
    }

    override fun openChangeEmailScreen() {
        val intent = Intent(requireContext(), ChangeEmailActivity::class.java)
        // Assigning flags replaces any flags already set on the Intent with REORDER_TO_FRONT
        // alone.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
    }

    override fun updateUserInfo(userInfo: Data) {
        binding.apply {
            // Missing name or email values are shown as empty text rather than the string "null".
            firstName.setText(userInfo.firstName ?: "")
            lastName.setText(userInfo.lastName ?: "")
            email.setText(userInfo.email ?: "")

            // The checkbox is updated only when mailProgram is non-null, and its state comes from
            // isMailProgramEnabled, not from mailProgram. Otherwise it keeps its current state.
            userInfo.mailProgram?.run {
                checkBoxReceiveCommunication.isChecked = userInfo.isMailProgramEnabled
            }

            // Without a stored phone, the input only preselects the country from userInfo.country.
            // Otherwise it is filled with the saved number.
            if (userInfo.phone.isNullOrEmpty()) {
                phoneNumberInput.setCountryForNameCode(userInfo.country)
            } else {
                phoneNumberInput.setPhoneNumber(userInfo.phone)
            }
            // Comparing with true makes a null allowPhoneAndAddress hide the phone input, the same
            // as false.
            phoneNumberInput.isVisible =
                userInfo.allowPhoneAndAddress == true
        }
    }

    override fun handleOneCloudResponse(
        response: OneCloudResponse,
        handleListener: handleResponseParsingListener
    ) {
        // If the fragment is no longer attached, activity is null and the response is dropped
        // without being handled.
        activity?.let { Util.handleResponseCodeParsing(it, response, handleListener)}
    }
}
