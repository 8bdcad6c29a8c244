/*
 * Shows the signed-in user's first and last name from NameViewModel and keeps the continue button
 * disabled until the model reports the data as loaded. Clicking continue goes to the phone
 * registration graph and passes on the edit-mode flag this fragment received. onStart asks the
 * model to load the names. Observers registered in onViewCreated push the results into the views.
 */
package com.lansalor.safe.registration.name

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment

@Deprecated(message = "This Class is not applicable in Arlo 2.0")
class NameFragment : BaseFragment<NameViewModel>() {

    /**
     * Reads isEditMode lazily from the fragment's arguments; the fragment only forwards this value
     * and never changes it.
     */
    private val args: NameFragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_registration_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val continueButton: Button = view.findViewById(R.id.button_continue)
        val firstNameField: TextView = view.findViewById(R.id.field_first_name)
        val lastNameField: TextView = view.findViewById(R.id.field_last_name)

        // The isDataLoaded observer can only ever enable the button, so a false value leaves it
        // disabled.
        continueButton.isEnabled = false
        // Tied to viewLifecycleOwner, so the observer is removed with the view, and a new view
        // receives the latest value again.
        viewModel.firstName.observe(viewLifecycleOwner) {
            firstNameField.text = it
        }

        viewModel.lastName.observe(viewLifecycleOwner) {
            lastNameField.text = it
        }

        viewModel.isDataLoaded.observe(viewLifecycleOwner) {
            if (it) continueButton.isEnabled = true
        }

        continueButton.setOnClickListener {
            navController.navigate(
                NameFragmentDirections.actionRegistrationNameFragmentToPhoneRegistrationGraph(args.isEditMode)
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to this screen reloads the names.
        viewModel.getUserName()
    }

    override fun createViewModel() {
        // Scoped to this fragment, so the same model survives configuration changes.
        viewModel = ViewModelProvider(this).get(NameViewModel::class.java)
    }
}
