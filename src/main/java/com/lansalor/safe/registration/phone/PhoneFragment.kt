package com.lansalor.safe.registration.phone

import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.navArgs
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.Utils
import com.lansalor.safe.utils.extension.navigate
import com.google.i18n.phonenumbers.PhoneNumberUtil

class PhoneFragment: BaseFragment<PhoneViewModel>() {

    private val args: PhoneFragmentArgs by navArgs()
    private var requestedPhoneNumber: String? = null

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
        return inflater.inflate(R.layout.fragment_registration_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val nextButton: Button = view.findViewById(R.id.button_continue)
        val number: EditText = view.findViewById(R.id.field_phone_number)
        val backButton: ImageView = view.findViewById(R.id.edit_phone_back)
        val logo: ImageView = view.findViewById(R.id.arlo_logo)
        val phoneContainer: View = view.findViewById(R.id.edit_phone_container)

        // The formatting watcher is added first, so the digit check below sees the formatted text
        // and strips it back to digits.
        number.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val toPhoneDigitsOnly = Utils.toPhoneDigitsOnly(s.toString())
                // Continue is enabled only at exactly ten digits; more or fewer disables it, so
                // the success observer below will not navigate either.
                nextButton.isEnabled = toPhoneDigitsOnly.length == 10

                // Once ten digits are typed, focus and the keyboard are dropped so the Continue
                // button is visible.
                if(toPhoneDigitsOnly.length == 10){
                    number.clearFocus()

                    val imm = ContextCompat.getSystemService(
                        requireContext(),
                        InputMethodManager::class.java
                    )
                    imm?.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })


        nextButton.setOnClickListener {
            // The leading 1 is the US country code, so the parsed number and the value sent carry
            // 11 digits, e.g. "(555) 123-4567" becomes "15551234567".
            val phone = Utils.toPhoneDigitsOnly("1${number.text}")
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            if(phoneNumberUtil.isValidNumberForRegion(phoneNumberUtil.parse(phone, "US"), "US")){
                viewModel.sendUserInformation(phone)
            }else{
                Dialog.showGenericPopup(
                    requireContext(),
                    getString(R.string.error_title_phone_registration),
                    getString(R.string.add_safety_contact_invalid_number),
                    getString(R.string.ok)
                )
            }
            // Saved whether or not the number was valid, so a rebuilt view shows what the user
            // last submitted instead of the passed-in number.
            requestedPhoneNumber = number.text.toString()
        }

        // An empty phoneNumber argument means first-time registration: the back button, container
        // and hidden logo are left as the layout sets them.
        if(args.phoneNumber.isNotEmpty()){
            // a number was passed in, so an existing number is being changed
            backButton.setOnClickListener {
                navController.navigateUp()
            }
            phoneContainer.visibility = View.VISIBLE

            // On a view rebuilt after a submit, the last requested text takes priority over the
            // original argument.
            if(requestedPhoneNumber != null) {
                number.setText(requestedPhoneNumber)
            }else{
                number.setText(args.phoneNumber)
            }
            logo.visibility = View.INVISIBLE
        }

        viewModel.success.observe(viewLifecycleOwner) {
            // Requires the button to still be enabled, so a success arriving after the field was
            // edited to an incomplete number does not navigate.
            if (it && nextButton.isEnabled) {
                // The verification screen gets the ten digits without the leading 1, unlike the
                // value sent to the view model.
                navigate(
                    directions = PhoneFragmentDirections
                        .actionRegistrationPhoneFragmentToRegistrationVerificationFragment(
                            Utils.toPhoneDigitsOnly(number.text.toString()), args.isEditMode
                        )
                )
            }
        }
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this).get(PhoneViewModel::class.java)
    }
}
