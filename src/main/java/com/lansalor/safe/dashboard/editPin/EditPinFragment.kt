/*
 * Runs a two-step PIN change screen, where the user types a new four-digit PIN and then types it
 * again to confirm it. Four single-character fields each have a watcher that stores its text into
 * the array for the current mode and moves focus to the next field. The main button first switches
 * to confirm mode; on the second press it compares the two arrays and passes the PIN to the view
 * model. The view model's success and invalidPin results either close the screen or show a retry
 * dialog that returns the screen to edit mode.
 */
package com.lansalor.safe.dashboard.editPin

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.SwrveAnalyticsHelper

class EditPinFragment : BaseFragment<EditPinViewModel>() {

    private var backButton: ImageView? = null
    private var mainText: TextView? = null
    private var subtext: TextView? = null
    private var verificationInputOne: EditText? = null
    private var verificationInputTwo: EditText? = null
    private var verificationInputThree: EditText? = null
    private var verificationInputFour: EditText? = null
    private var editPinButton: Button? = null
    /**
     * Holds one entry per input field for the first entry, indexed by field position; stays null
     * until that field's watcher fires.
     */
    private var editModePin: Array<String?> = arrayOfNulls<String?>(4)
    /**
     * Holds the second entry, filled by the same watchers once isConfirmMode is true.
     */
    private var confirmModePin: Array<String?> = arrayOfNulls<String?>(4)
    /**
     * Picks which array the watchers write into and what the main button does on press.
     */
    private var isConfirmMode: Boolean = false

    /**
     * Built lazily on first read, and hides the bottom navigation bar while this screen is shown.
     */
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backButton = view.findViewById(R.id.edit_pin_back)
        mainText = view.findViewById(R.id.edit_pin_main_text)
        subtext = view.findViewById(R.id.edit_pin_subtext)
        verificationInputOne = view.findViewById(R.id.field_input_one)
        verificationInputTwo = view.findViewById(R.id.field_input_two)
        verificationInputThree = view.findViewById(R.id.field_input_three)
        verificationInputFour = view.findViewById(R.id.field_input_four)
        editPinButton = view.findViewById(R.id.edit_pin_button)

        // The watcher fires on any change, including deletion, so clearing a field stores "" for
        // that position and still moves focus forward.
        verificationInputOne?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (isConfirmMode) {
                    confirmModePin[0] = s.toString()
                } else {
                    editModePin[0] = s.toString()
                }
                verificationInputOne?.backgroundTintList = ContextCompat.getColorStateList(
                    requireContext(), R.color.text_color_primary
                )
                verificationInputTwo?.requestFocus()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        verificationInputTwo?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (isConfirmMode) {
                    confirmModePin[1] = s.toString()
                } else {
                    editModePin[1] = s.toString()
                }
                verificationInputTwo?.backgroundTintList = ContextCompat.getColorStateList(
                    requireContext(), R.color.text_color_primary
                )
                verificationInputThree?.requestFocus()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        verificationInputThree?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (isConfirmMode) {
                    confirmModePin[2] = s.toString()
                } else {
                    editModePin[2] = s.toString()
                }
                verificationInputThree?.backgroundTintList = ContextCompat.getColorStateList(
                    requireContext(), R.color.text_color_primary
                )
                verificationInputFour?.requestFocus()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        verificationInputFour?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Unlike the first three fields, the last one ends entry: it drops focus and hides
                // the keyboard.
                if (isConfirmMode) {
                    confirmModePin[3] = s.toString()
                } else {
                    editModePin[3] = s.toString()
                }
                verificationInputFour?.backgroundTintList = ContextCompat.getColorStateList(
                    requireContext(), R.color.text_color_primary
                )
                verificationInputFour?.clearFocus()
                val imm = ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)
                imm?.hideSoftInputFromWindow(view.windowToken, 0)

                // The button is only enabled here, when all four fields have text; only resetInput
                // disables it again.
                if (!verificationInputOne?.text.isNullOrEmpty() &&
                    !verificationInputTwo?.text.isNullOrEmpty() &&
                    !verificationInputThree?.text.isNullOrEmpty() &&
                    !verificationInputFour?.text.isNullOrEmpty()) {
                    editPinButton?.isEnabled = true
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        backButton?.setOnClickListener {
            navController.navigateUp()
        }

        // For the first press, setConfirmMode must run before resetInput. resetInput's setText
        // calls fire the watchers, which then write "" into confirmModePin instead of wiping the
        // PIN just saved in editModePin.
        editPinButton?.setOnClickListener {
            if (isConfirmMode) {
                // Joins the slots in field order, so entries 1, 2, 3, 4 become "1234" and are
                // compared as strings.
                val pin1 = editModePin.joinToString(separator = "")
                val pin2 = confirmModePin.joinToString(separator = "")
                if (pin1 == pin2) {
                    viewModel.editPin(pin1)
                } else {
                    context?.resources?.let {
                        // The dialog's retry button clears the fields while still in confirm mode,
                        // then setEditMode replaces both arrays and returns to the first step.
                        showErrorPinCode(
                            it.getString(R.string.pin_training_not_matching_pin_error_message)
                        ) { _, _ ->
                            resetInput()
                            setEditMode()
                        }
                    }
                }
            } else {
                setConfirmMode()
                resetInput()
            }
        }

        // Reports the view model's editPin result: true closes the screen, false shows the
        // invalid-PIN dialog and restarts entry.
        viewModel.success.observe(viewLifecycleOwner) { isSuccess ->
            if (isSuccess) {
                navController.navigateUp()
            } else {
                context?.resources?.let {
                    showErrorPinCode(
                        it.getString(R.string.pin_training_invalid_pin_error_message)
                    ) { _, _ ->
                        resetInput()
                        setEditMode()
                    }
                }
            }
        }

        // Shows the error text from the view model as it is, with the same retry path back to edit
        // mode.
        viewModel.invalidPin.observe(viewLifecycleOwner) { error ->
            if (context?.resources != null) {
                showErrorPinCode(error) { _, _ ->
                    resetInput()
                    setEditMode()
                }
            }
        }

        SwrveAnalyticsHelper.triggerEvent("pin_config_pg")
    }

    /**
     * Clears the view references because the fragment can outlive its view, and the watchers and
     * observers use the safe-call forms of these fields.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        backButton = null
        mainText = null
        subtext = null
        verificationInputOne = null
        verificationInputTwo = null
        verificationInputThree = null
        verificationInputFour = null
        editPinButton = null
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this)[EditPinViewModel::class.java]
    }

    /**
     * Each setText("") fires that field's watcher, which stores "" into the current mode's array,
     * tints the field and moves focus. The muted tint is set after setText so it replaces the
     * watcher's primary tint.
     */
    private fun resetInput() {
        verificationInputOne?.setText("")
        verificationInputOne?.backgroundTintList =
            ContextCompat.getColorStateList(
                requireContext(), R.color.text_color_secondary_transparent_50
            )
        verificationInputTwo?.setText("")
        verificationInputTwo?.backgroundTintList =
            ContextCompat.getColorStateList(
                requireContext(), R.color.text_color_secondary_transparent_50
            )
        verificationInputThree?.setText("")
        verificationInputThree?.backgroundTintList =
            ContextCompat.getColorStateList(
                requireContext(), R.color.text_color_secondary_transparent_50
            )
        verificationInputFour?.setText("")
        verificationInputFour?.backgroundTintList =
            ContextCompat.getColorStateList(
                requireContext(), R.color.text_color_secondary_transparent_50
            )
        editPinButton?.isEnabled = false
    }

    /**
     * Fresh null arrays drop both earlier entries, so the next confirmation compares only newly
     * typed digits.
     */
    private fun setEditMode() {
        editModePin = arrayOfNulls(4)
        confirmModePin = arrayOfNulls(4)

        mainText?.text = getString(R.string.edit_pin_edit_title)
        subtext?.text = getString(R.string.edit_pin_edit_description)
        editPinButton?.text = getString(R.string.button_continue)
        isConfirmMode = false
    }

    /**
     * Leaves editModePin untouched, because the confirm step compares the new entries against it.
     */
    private fun setConfirmMode() {
        mainText?.text = getString(R.string.edit_pin_confirm_title)
        subtext?.text = getString(R.string.edit_pin_confirm_description)
        editPinButton?.text = getString(R.string.button_save)
        isConfirmMode = true
    }

    /**
     * Shows the dialog only while a context exists, so a result that arrives after the fragment
     * detaches shows nothing.
     */
    private fun showErrorPinCode(
        message: String,
        neutralClickListener: DialogInterface.OnClickListener
    ) {
        context?.let {
            Dialog(
                it,
                it.resources.getString(R.string.pin_training_invalid_pin_error_title),
                message,
                neutralButtonText = it.resources.getString(R.string.dialog_try_again),
                neutralClickListener = neutralClickListener
            ).show()
        }
    }

}
