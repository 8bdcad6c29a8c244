/*
 * Collects an email address typed twice and turns presenter callbacks into error text, check icons
 * and the continue button's enabled state. Each trimmed edit goes to the presenter, which answers
 * through the empty, valid, invalid and matching callbacks. A continue click locks both fields and
 * hands the activity to the presenter. Each outcome callback hides the progress dialog and unlocks
 * the fields. On success, the factor code and email go to the host through the listener taken in
 * onAttach. The views are bound in onCreateView, so the callbacks that touch them rely on it
 * having run.
 */
package com.lansalor.commonaccount.factors.email

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.lansalor.commonaccount.R
import com.lansalor.commonaccount.Activity.MFASettingsActivity
import com.lansalor.commonaccount.Fragment.CamBaseFragment
import com.lansalor.commonaccount.util.Util
import com.google.android.material.textfield.TextInputLayout

class EnterEmailAddressFragment : CamBaseFragment(), EnterEmailAddressContract.EntryView {

    /**
     * Built on first use with this fragment as its view, usually from a text watcher or a click;
     * if neither ran, onDestroy builds it there.
     */
    private val enterEmailAddressPresenterImpl : EnterEmailAddressPresenterImpl by lazy {
        EnterEmailAddressPresenterImpl(this)
    }

    lateinit var continueBtn : Button
    lateinit var primaryTextInputLayout : TextInputLayout
    lateinit var primaryEdit : EditText
    lateinit var secondaryEdit : EditText
    lateinit var secondaryTextInputLayout : TextInputLayout

    /**
     * Assigned only when the attaching context implements the interface; success is forwarded
     * through it.
     */
    lateinit var onEmailEntryListener : OnEmailEntryListener

    companion object {
        /**
         * Passing zero to setCompoundDrawablesWithIntrinsicBounds leaves that side without a
         * drawable.
         */
        private const val EMPTY_DRAWABLE_RES = 0

        fun newInstance() : EnterEmailAddressFragment {
            return EnterEmailAddressFragment()
        }
    }

    interface OnEmailEntryListener {
        fun onEmailEntered(factorCode : String, email : String)
    }

    override fun onAttach(context : Context) {
        if (context is OnEmailEntryListener)
            onEmailEntryListener = context
        super.onAttach(context)
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View {
        val view = inflater.inflate(R.layout.cam_fragment_enter_email_address, container, false)
        primaryTextInputLayout = view.findViewById(R.id.text_input_email_primary)
        primaryEdit = view.findViewById(R.id.edit_email_primary)
        secondaryTextInputLayout = view.findViewById(R.id.text_input_email_secondary)
        secondaryEdit = view.findViewById(R.id.edit_email_secondary)
        continueBtn = view.findViewById(R.id.btn_continue)

        primaryEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s : Editable?) {
                enterEmailAddressPresenterImpl.onEditTextEntry(isPrimary = true, userInput = s.toString().trim())
            }
            override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {
            }
            override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {
            }
        })

        secondaryEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s : Editable?) {
                enterEmailAddressPresenterImpl.onEditTextEntry(isPrimary = false, userInput = s.toString().trim())
            }
            override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {
            }
            override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {
            }
        })

        // The fields are locked before the request so the addresses can't change while it runs;
        // every outcome callback unlocks them again.
        continueBtn.setOnClickListener {
            enableEditTextViews(false)
            activity?.also {
                currentActivity -> enterEmailAddressPresenterImpl.onContinueClick(currentActivity)
            }
        }
        // The button starts disabled; only onEmailAddressMatching(true) turns it on in this class.
        continueBtn.isEnabled = false

        return view
    }

    override fun onDestroy() {
        enterEmailAddressPresenterImpl.onDestroy()
        super.onDestroy()
    }

    /**
     * An empty field just loses its error, so clearing a field doesn't leave a stale message.
     */
    override fun onEmptyEmailEntry(isPrimary : Boolean) {
        if (isPrimary)
            primaryTextInputLayout.clearError()
        else
            secondaryTextInputLayout.clearError()
    }

    override fun onValidEmailEntry(isPrimary : Boolean) {
        if (isPrimary)
            primaryTextInputLayout.clearError()
        else
            secondaryTextInputLayout.clearError()
    }

    /**
     * Only the offending field shows the message, but both check icons go and the button is
     * disabled, since any earlier match no longer holds.
     */
    override fun onInvalidEmailEntry(isPrimary : Boolean) {
        if (isPrimary)
            primaryTextInputLayout.showError(R.string.cam_error_invalid_email)
        else
            secondaryTextInputLayout.showError(R.string.cam_error_invalid_email)

        primaryEdit.setEndDrawable(EMPTY_DRAWABLE_RES)
        secondaryEdit.setEndDrawable(EMPTY_DRAWABLE_RES)
        continueBtn.isEnabled = false
    }

    /**
     * The button follows the match result, and both fields get the same icon and error state.
     */
    override fun onEmailAddressMatching(isMatching : Boolean) {
        continueBtn.isEnabled = isMatching

        if (isMatching) {
            primaryEdit.setEndDrawable(R.drawable.cam_action_checked)
            secondaryEdit.setEndDrawable(R.drawable.cam_action_checked)
            primaryTextInputLayout.clearError()
            secondaryTextInputLayout.clearError()
            // The keyboard is hidden only when a view has focus, because its window token is what
            // gets passed.
            activity?.apply {
                if (currentFocus != null) {
                    Util.hideSoftKeyboard(this, currentFocus?.windowToken, 0)
                }
            }
        }
        else {
            primaryEdit.setEndDrawable(EMPTY_DRAWABLE_RES)
            secondaryEdit.setEndDrawable(EMPTY_DRAWABLE_RES)
            primaryTextInputLayout.showError(R.string.cam_a67f2ca1fa8b365fa045ea011ef13618d)
            secondaryTextInputLayout.showError(R.string.cam_a67f2ca1fa8b365fa045ea011ef13618d)
        }
    }

    /**
     * Restores the form so the user can retry, then reports a fixed server-not-responding message.
     */
    override fun onNetworkUnavailable() {
        hideDialog()
        enableEditTextViews(true)
        showError(resources.getString(R.string.cam_error_server_not_responding))
    }

    /**
     * The dialog can't be cancelled, so the OK button is the only way out of it.
     */
    override fun onMaxFactorLimitReached() {
        hideDialog()
        enableEditTextViews(true)
        val builder = AlertDialog.Builder(activity)
        builder
            .setMessage(activity?.resources?.getString(R.string.cam_max_limit_reach_popup_up_msg))
            .setTitle(activity?.resources?.getString(R.string.cam_unable_to_add))
            .setCancelable(false)
            .setPositiveButton(activity?.resources?.getString(R.string.cam_ok)) { dialogInt, _ ->
                dialogInt?.cancel()
                try {
                    // The back stack is popped only when a fragment is registered under this tag.
                    // Any exception in this block is caught and printed.
                    val fragment = activity?.supportFragmentManager?.findFragmentByTag("EnterEmailAddressFragment")
                    if (fragment != null) {
                        activity?.supportFragmentManager?.popBackStack()
                    }
                    (activity as? MFASettingsActivity)?.setEditButtonVisibility(enabled = true)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        val dialog = builder.create()
        // The dialog shows only while an activity exists and isn't finishing. The positive button
        // is recolored after show, since AlertDialog gives back its button only once the dialog is
        // built.
        if (activity != null && !requireActivity().isFinishing) {
            dialog.show()
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.cam_arlo_primary_color))
        }
    }

    /**
     * Unlocks the fields before handing off, so they're usable if the user comes back to this
     * screen.
     */
    override fun onPairingFactorCodeParsingSuccess(factorCode: String, email: String) {
        hideDialog()
        enableEditTextViews(true)
        onEmailEntryListener.onEmailEntered(factorCode, email)
    }

    override fun onGeneralErrorDuringNetworkRequest(errorMessage : String?) {
        hideDialog()
        enableEditTextViews(true)
        // Uses the generic message string when the presenter gives no message.
        showError(errorMessage?: resources.getString(R.string.cam_anonymous_error))
    }

    private fun hideDialog(){
        // The progress dialog is hidden only while an activity exists and isn't finishing.
        if (activity != null && !requireActivity().isFinishing) {
            Util.hideProgressDialog()
        }
    }

    private fun enableEditTextViews(isEnable : Boolean) {
        primaryEdit.isEnabled = isEnable
        secondaryEdit.isEnabled = isEnable
    }

    private fun EditText.setEndDrawable(@DrawableRes resId : Int) {
        // Sets the drawable on the right side only and clears the left, top and bottom.
        setCompoundDrawablesWithIntrinsicBounds(EMPTY_DRAWABLE_RES, EMPTY_DRAWABLE_RES, resId, EMPTY_DRAWABLE_RES)
    }

    private fun TextInputLayout.showError(@StringRes resId : Int) {
        // Looks up the string through the layout's own resources.
        error = resources.getString(resId)
    }

    private fun TextInputLayout.clearError() {
        // Setting error to null removes the message from the layout.
        error = null
    }
}
