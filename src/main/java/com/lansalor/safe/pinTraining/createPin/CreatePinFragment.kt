/*
 * Collects a four-digit PIN through four one-character fields, first in create mode and then again
 * in confirm mode, and asks the view model to create or edit the PIN once both entries match. Each
 * field's watcher stores its text in the slot of the create or confirm array picked by
 * isConfirmMode, then moves focus to the next field. The last field hides the keyboard and enables
 * the continue button once all four fields hold text. The button either switches to confirm mode
 * or compares the two entries. View model results and mismatches show a retry dialog that clears
 * the fields and returns to create mode.
 */
package com.lansalor.safe.pinTraining.createPin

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
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.utils.Dialog

@Deprecated("This Class is not applicable in Arlo 2.0")
class CreatePinFragment : BaseFragment<CreatePinViewModel>() {
    private lateinit var titleText: TextView
    private lateinit var descriptionText: TextView
    private lateinit var verificationInputOne: EditText
    private lateinit var verificationInputTwo: EditText
    private lateinit var verificationInputThree: EditText
    private lateinit var verificationInputFour: EditText
    private lateinit var continueButton: Button

    /**
     * Slot i holds the text of field i+1 from the create pass; confirmModePin has the same layout
     * for the confirm pass. setCreateMode replaces both arrays with fresh all-null arrays.
     */
    private var createModePin = arrayOfNulls<String>(4)
    private var confirmModePin = arrayOfNulls<String>(4)
    /**
     * Picks which array the watchers write into, so it must be set before any text change that
     * should land in the confirm array.
     */
    private var isConfirmMode = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_create_pin, container, false)
    }

    override fun createViewModel() {
        // The provider is keyed on this fragment, so the view model lives as long as the fragment,
        // not its view.
        viewModel = ViewModelProvider(this).get(CreatePinViewModel::class.java)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        titleText = view.findViewById(R.id.text_title)
        descriptionText = view.findViewById(R.id.text_description)
        verificationInputOne = view.findViewById(R.id.field_input_one)
        verificationInputTwo = view.findViewById(R.id.field_input_two)
        verificationInputThree = view.findViewById(R.id.field_input_three)
        verificationInputFour = view.findViewById(R.id.field_input_four)
        continueButton = view.findViewById(R.id.button_continue)

        verificationInputOne.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
            }

            // Fires on every change, including deletion and the programmatic setText("") in
            // resetInput, so clearing the fields also writes empty strings into the active array.
            override fun afterTextChanged(s: Editable?) {
                if (isConfirmMode) {
                    confirmModePin[0] = s.toString()
                } else {
                    createModePin[0] = s.toString()
                }
                verificationInputTwo.requestFocus()
            }
        })
        verificationInputTwo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (isConfirmMode) {
                    confirmModePin[1] = s.toString()
                } else {
                    createModePin[1] = s.toString()
                }
                verificationInputThree.requestFocus()
            }
        })
        verificationInputThree.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (isConfirmMode) {
                    confirmModePin[2] = s.toString()
                } else {
                    createModePin[2] = s.toString()
                }
                verificationInputFour.requestFocus()
            }
        })
        verificationInputFour.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
            }

            // The continue button is enabled only from this watcher, so filling the fields out of
            // order enables it only when field four next changes while all four are non-empty.
            override fun afterTextChanged(s: Editable?) {
                if (isConfirmMode) {
                    confirmModePin[3] = s.toString()
                } else {
                    createModePin[3] = s.toString()
                }
                verificationInputFour.clearFocus()
                // The service lookup can yield null, so the safe call skips hiding the keyboard in
                // that case.
                val imm: InputMethodManager? =
                    ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
                if (verificationInputOne.text.isNotEmpty() &&
                    verificationInputTwo.text.isNotEmpty() &&
                    verificationInputThree.text.isNotEmpty() &&
                    verificationInputFour.text.isNotEmpty()
                ) {
                    continueButton.isEnabled = true
                }
            }
        })
        continueButton.setOnClickListener {
            if (isConfirmMode) {
                // No limit is passed, so joinToString never truncates. A slot that was never
                // written joins as the text "null". For example, slots "1","2","3","4" give
                // "1234".
                val createCode = createModePin.joinToString(separator = "", truncated = "")
                val confirmCode = confirmModePin.joinToString(separator = "", truncated = "")
                if (createCode == confirmCode) {
                    // The stored pinCreated flag chooses between creating a first PIN and editing
                    // an existing one. In both cases the same confirmed code is passed.
                    if (!PreferencesRepo.instance.pinCreated) {
                        viewModel.createPin(createCode)
                    } else {
                        viewModel.editPin(createCode)
                    }
                } else {
                    // When the fragment is detached, context is null and no dialog or reset
                    // happens.
                    context?.resources?.let {
                        showErrorPinCode(
                            it.getString(R.string.pin_training_not_matching_pin_error_message),
                        ) { dialogInterface: DialogInterface, _: Int ->
                            resetInput()
                            setCreateMode()
                        }
                    }
                }
            } else {
                // Order matters here. Switching mode first makes the empty strings written by
                // resetInput's setText calls land in confirmModePin. Resetting first would
                // overwrite the stored create entry with blanks.
                setConfirmMode()
                resetInput()
            }
        }
        // Observing with viewLifecycleOwner ties the observer to the view, so it is removed when
        // the view is destroyed and added again on the next onViewCreated.
        viewModel.success.observe(viewLifecycleOwner) { success ->
            if (success) {
                // A true result clears the fields and goes back to create mode with fresh arrays.
                // A false result does the same, but only after the user taps the dialog button.
                resetInput()
                setCreateMode()
            } else {
                context?.resources?.let {
                    showErrorPinCode(it.getString(R.string.pin_training_invalid_pin_error_message)) {
                            _: DialogInterface?,
                            _: Int,
                        ->
                        resetInput()
                        setCreateMode()
                    }
                }
            }
        }
        // The message comes straight from the view model and is shown as the dialog body. The
        // reset and return to create mode run on the button tap.
        viewModel.invalidPin.observe(viewLifecycleOwner) { message ->
            if (context?.resources != null) showErrorPinCode(
                message,
            ) { dialogInterface: DialogInterface?, _: Int ->
                resetInput()
                setCreateMode()
            }
        }
    }

    private fun resetInput() {
        // Each setText triggers that field's watcher, which writes "" into the active array and
        // moves focus along. Field four's watcher then clears focus and hides the keyboard.
        verificationInputOne.setText("")
        verificationInputTwo.setText("")
        verificationInputThree.setText("")
        verificationInputFour.setText("")
        // Disabled again after the watchers have run, so the button needs all four fields to be
        // filled anew.
        continueButton.isEnabled = false
    }

    private fun setCreateMode() {
        // Fresh arrays drop both earlier entries, so the next comparison only sees newly typed
        // digits.
        createModePin = arrayOfNulls(4)
        confirmModePin = arrayOfNulls(4)
        titleText.text = getString(R.string.create_pin_title)
        descriptionText.text = getString(R.string.create_pin_description)
        isConfirmMode = false
    }

    /**
     * This leaves createModePin untouched so the confirm pass can be compared against it.
     */
    private fun setConfirmMode() {
        titleText.text = getString(R.string.confirm_pin_title)
        descriptionText.text = getString(R.string.confirm_pin_description)
        isConfirmMode = true
    }

    private fun showErrorPinCode(
        message: String,
        neutralClickListener: DialogInterface.OnClickListener,
    ) {
        // With no context the method silently does nothing, and the reset inside the listener
        // never runs.
        context?.let { context ->
            val dialogError =
                Dialog(
                    context,
                    context.resources.getString(R.string.pin_training_invalid_pin_error_title),
                    message,
                    neutralButtonText = context.resources.getString(R.string.dialog_try_again),
                    neutralClickListener = neutralClickListener,
                )
            dialogError.show()
        }
    }
}
