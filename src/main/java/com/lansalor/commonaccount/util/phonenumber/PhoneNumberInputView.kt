package com.lansalor.commonaccount.util.phonenumber

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.lansalor.commonaccount.R
import com.lansalor.commonaccount.databinding.CamPhoneNumberFieldBinding

/**
 * A phone number field: the country picker for the dialling code and the number within the
 * country, checked with libphonenumber. Attributes: android:hint, android:imeOptions,
 * error_background and error_text (colours of the error state), master_countries (the name codes
 * the picker offers, comma separated).
 */
class PhoneNumberInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = CamPhoneNumberFieldBinding.inflate(LayoutInflater.from(context), this, true)
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()
    private var errorBackground: ColorStateList? = null
    private var errorText: ColorStateList? = null

    init {
        // recycle runs in finally, so the TypedArray is returned even if a read throws.
        context.obtainStyledAttributes(attrs, R.styleable.PhoneNumberInputView).apply {
            try {
                getString(R.styleable.PhoneNumberInputView_android_hint)?.let { binding.phoneNumberTextInputLayout.hint = it }
                binding.phoneNumberEditText.imeOptions =
                    getInt(R.styleable.PhoneNumberInputView_android_imeOptions, binding.phoneNumberEditText.imeOptions)
                errorBackground = getColorStateList(R.styleable.PhoneNumberInputView_error_background)
                errorText = getColorStateList(R.styleable.PhoneNumberInputView_error_text)
                // An unset attribute gives null, which keeps every country.
                binding.countryCodePicker.setCountriesList(getString(R.styleable.PhoneNumberInputView_master_countries))
            } finally {
                recycle()
            }
        }
    }

    private val enteredNumber: String get() = binding.phoneNumberEditText.text?.toString()?.trim().orEmpty()

    private fun parse(): Phonenumber.PhoneNumber? = try {
        // The picker's region lets a national number parse, and an entry starting with + ignores
        // it. With no country selected and no +, the result is null.
        phoneNumberUtil.parse(enteredNumber, binding.countryCodePicker.selectedCountryNameCode)
    } catch (e: NumberParseException) {
        null
    }

    val selectedCountryNameCode: String? get() = binding.countryCodePicker.selectedCountryNameCode

    /**
     * Parsing accepts many impossible numbers; isValidNumber also checks length and prefixes for
     * the region.
     */
    val isEnteredPhoneNumberValid: Boolean get() = parse()?.let { phoneNumberUtil.isValidNumber(it) } ?: false

    /** The whole number, dialling code first, as digits (e.g. 15551234567); null when it can't be read. */
    val phoneNumber: Long? get() = parse()?.let { "${it.countryCode}${it.nationalNumber}".toLong() }

    /** The number in E.164 form (e.g. +15551234567); null when the field is empty or can't be read. */
    val phoneNumberAsString: String?
        get() = if (isEmpty()) null else parse()?.let { phoneNumberUtil.format(it, PhoneNumberUtil.PhoneNumberFormat.E164) }

    fun isEmpty() = enteredNumber.isEmpty()

    fun isNotEmpty() = !isEmpty()

    fun setCountryForNameCode(nameCode: String?) = binding.countryCodePicker.setCountryForNameCode(nameCode)

    /**
     * Shows a whole number (with or without its leading +): the picker takes its country, the field
     * the number within it.
     */
    fun setPhoneNumber(phone: String?) {
        if (phone.isNullOrEmpty()) return
        try {
            // A + is added so the number parses without a default region: "15551234567" becomes
            // "+15551234567".
            val number = phoneNumberUtil.parse(if (phone.startsWith("+")) phone else "+$phone", null)
            // A number with no known region gets a code no country has, and the picker keeps its
            // current country.
            binding.countryCodePicker.setCountryForNameCode(phoneNumberUtil.getRegionCodeForNumber(number))
            binding.phoneNumberEditText.setText(number.nationalNumber.toString())
        } catch (e: NumberParseException) {
            // Unreadable input is shown as given and the picker is left alone.
            binding.phoneNumberEditText.setText(phone)
        }
    }

    fun enableErrorState(error: String) {
        binding.phoneNumberTextInputLayout.error = error
        errorText?.let { binding.phoneNumberTextInputLayout.setErrorTextColor(it) }
        errorBackground?.let { binding.phoneNumberEditText.backgroundTintList = it }
    }

    fun disableErrorState() {
        binding.phoneNumberTextInputLayout.error = null
        // Disabling the error also removes the space the error line took.
        binding.phoneNumberTextInputLayout.isErrorEnabled = false
        // Null restores the background's default tint.
        binding.phoneNumberEditText.backgroundTintList = null
    }

    fun addTextChangedListener(watcher: TextWatcher) = binding.phoneNumberEditText.addTextChangedListener(watcher)

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // A parent's enabled state doesn't pass to its children, so both are set explicitly.
        binding.phoneNumberEditText.isEnabled = enabled
        binding.countryCodePicker.isEnabled = enabled
    }
}
