/*
 * Shows a developer dialog for switching the backend environment and sharing logs. onCreateDialog
 * inflates the binding, wires the buttons and spinner, then wraps the view in an AlertDialog.
 * Picking an item only records it in selectedEnvironment. OK persists that choice and
 * reinitializes the CAM SDK and API providers before closing. Cancel closes without saving.
 */
package com.lansalor.safe.onboarding

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lansalor.ble.data.datasource.ArloBluetoothAPIProvider
import com.lansalor.ble.data.datasource.UnauthorizedArloAPIProvider
import com.lansalor.data.configuration.getAllEnvironments
import com.lansalor.data.configuration.getEnvironmentConfigurationFor
import com.lansalor.data.configuration.getEnvironmentFor
import com.lansalor.data.configuration.getSavedOrDefaultConfiguration
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.remote.arlobackend.Environment
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.lansalor.safe.ArloSafeApplication
import com.lansalor.safe.cam.CamSdkEventHandler
import com.lansalor.safe.databinding.DialogDeveloperMenuBinding
import com.lansalor.safe.logger.LogCatUtils

class DeveloperMenuDialogFragment : DialogFragment() {
    private lateinit var binding: DialogDeveloperMenuBinding
    /**
     * Stays null until the spinner reports a selection; while it is null, saveChanges does
     * nothing.
     */
    private var selectedEnvironment: Environment? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(requireContext())
        // The binding must exist before observeUiEvents, which reads it to attach listeners.
        binding = DialogDeveloperMenuBinding.inflate(inflater, null, false)

        observeUiEvents()

        return AlertDialog.Builder(requireContext(), theme)
            .setView(binding.root)
            .create()
    }

    private fun observeUiEvents() {
        binding.dialogButtonOk.setOnClickListener {
            saveChanges()
            dismiss()
        }
        binding.dialogButtonCancel.setOnClickListener {
            dismiss()
        }
        setupEnvironmentSpinner()
    }

    /**
     * Saves the environment to preferences, then reinitializes each client. The CAM SDK step is
     * skipped when the fragment has no activity or the application is not ArloSafeApplication. The
     * three providers are reinitialized either way.
     */
    private fun saveChanges() {
        selectedEnvironment?.let {
            PreferencesRepo.getInstance().selectedEnvironment = it

            val environmentConfiguration = getEnvironmentConfigurationFor(it)
            val application = activity?.application as? ArloSafeApplication
            application?.let { camSdkApplication ->
                CamSdkEventHandler.initialize(environmentConfiguration, camSdkApplication)
            }
            AuthorizedArloAPIProvider.getInstance().initializeArloAPIProvider()
            ArloBluetoothAPIProvider.getInstance().initializeBluetoothAPIProvider()
            UnauthorizedArloAPIProvider.getInstance().initializeArloAPIProvider()
        }
    }

    private fun setupEnvironmentSpinner() {
        val allEnvironments = getAllEnvironments()
        val environmentNames = allEnvironments.map { it.environmentName }

        val currentEnvironment = getSavedOrDefaultConfiguration()

        // Find the index of the current environment
        val currentEnvironmentIndex = allEnvironments.indexOfFirst {
            it.environmentName.startsWith(currentEnvironment.name, true)
        }

        // Set up the adapter for your spinner
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            environmentNames
        )
        binding.environmentSpinner.adapter = adapter
        binding.environmentSpinner.setSelection(currentEnvironmentIndex)

        binding.environmentSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                ArloLog.d(getTAG(), "Environment selected ${parent?.getItemAtPosition(position) as String}")
                // Converts the displayed name back into an Environment; the list holds Strings, so
                // the cast matches the adapter's data.
                selectedEnvironment = getEnvironmentFor(parent.getItemAtPosition(position) as String)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        binding.shareLogs.setOnClickListener{
            LogCatUtils().shareLogCatFile(requireActivity())
        }
    }

    companion object {
        fun show(fragmentManager: FragmentManager) {
            // The class tag is used as the fragment tag, so the shown instance can be found
            // through the FragmentManager.
            DeveloperMenuDialogFragment().show(fragmentManager, getTAG())
        }
    }
}
