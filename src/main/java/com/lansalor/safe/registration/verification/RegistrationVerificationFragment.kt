package com.lansalor.safe.registration.verification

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
import com.lansalor.safe.databinding.FragmentRegistrationVerificationBinding
import com.lansalor.safe.onboarding.OnboardingNavEvent
import com.lansalor.safe.utils.Dialog

/**
 * The step after the phone number: the six digits texted to it. A verified number leads on in
 * onboarding (PhoneVerified), or back to the profile when the number was changed from there.
 */
class RegistrationVerificationFragment : BaseFragment<RegistrationVerificationViewModel>() {

    private lateinit var binding: FragmentRegistrationVerificationBinding

    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    /** The ten digits the phone screen passed, with the US country code the number was sent with. */
    private val phoneNumber: String by lazy { "1" + requireArguments().getString("phoneNumber").orEmpty() }

    private val isEditMode: Boolean by lazy { requireArguments().getBoolean("isEditMode") }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentRegistrationVerificationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fields = with(binding) {
            listOf(fieldInputOne, fieldInputTwo, fieldInputThree, fieldInputFour, fieldInputFive, fieldInputSix)
        }
        val code = { fields.joinToString("") { it.text.toString().trim() } }
        binding.buttonContinue.isEnabled = false
        fields.forEachIndexed { index, field ->
            field.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // one digit a field: a typed digit moves on to the next one
                    if (s?.length == 1) fields.getOrNull(index + 1)?.requestFocus()
                    binding.buttonContinue.isEnabled = code().length == fields.size
                }
            })
        }
        binding.buttonContinue.setOnClickListener { viewModel.verifyPhoneNumber(phoneNumber, code()) }
        binding.resendCode.setOnClickListener { viewModel.resendCode(phoneNumber) }
        binding.registrationVerificationBack.setOnClickListener { navController.navigateUp() }

        viewModel.success.observe(viewLifecycleOwner) { verified ->
            if (!verified) return@observe
            if (isEditMode) {
                navController.popBackStack(R.id.profileDetailsFragment, false)
            } else {
                navEvent(OnboardingNavEvent.PhoneVerified)
            }
        }
        viewModel.wrongCode.observe(viewLifecycleOwner) { message ->
            fields.forEach { it.text.clear() }
            fields.first().requestFocus()
            Dialog.showGenericPopup(
                requireContext(),
                getString(R.string.registration_wrong_verification_code_title),
                message.ifEmpty { getString(R.string.registration_wrong_verification_code_message) },
                getString(R.string.ok)
            )
        }
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this)[RegistrationVerificationViewModel::class.java]
    }
}
