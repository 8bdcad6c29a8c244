/*
 * Shows two emergency-contact slots on a screen that runs either as a standalone navigation
 * destination or inside a bottom sheet, and handles taps differently in each mode. The fragment's
 * own view model publishes each contact as LiveData. The observers cache each contact in a field,
 * which the click listeners later read to choose between editing and adding. In bottom-sheet mode,
 * taps go to the parent as fragment results. In standalone mode, the fragment navigates or sends a
 * ManagedEvent itself. An activity-scoped SharedViewModel can request a refetch, which this
 * fragment runs and then clears by resetting the request to Nothing.
 */
package com.lansalor.safe.dashboard.safetyContacts

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.SafetyContactUpdate
import com.lansalor.safe.dashboard.SharedViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.ui.BottomSheetLayout
import com.lansalor.safe.utils.Dialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.Snackbar.SnackbarLayout
import kotlinx.coroutines.launch

class SafetyContactsFragment :
    BaseFragment<SafetyContactsViewModel>(),
    BottomSheetLayout.BottomSheetListener {

    companion object {
        const val TAG = "SafetyContactsFragment"
    }

    /**
     * navArgs throws when the fragment has no arguments bundle, so every read of args below is
     * guarded by an arguments null check.
     */
    private val args: SafetyContactsFragmentArgs by navArgs()

    /**
     * Scoped to the activity, so the same instance and its topLevelUiState are seen by other
     * fragments of that activity.
     */
    internal val sharedViewModel: SharedViewModel by activityViewModels { provideBaseViewModelFactory() }

    /**
     * Lazy, so it is built on first access; a standalone screen hides the bottom navigation bar,
     * and any other case, including no arguments, uses the default config.
     */
    override val uiConfig: ScreenUiConfig by lazy {
        if (arguments != null && args.isInStandaloneFragment) {
            ScreenUiConfig
                .builder()
                .showBottomNavBar(false)
                .build()
        } else {
            ScreenUiConfig.DefaultScreenUiConfig
        }
    }

    /**
     * These view references are set in onViewCreated and cleared in onDestroyView, which is why
     * every use goes through a safe call.
     */
    private var parentContainer: View? = null
    private var addIcon: ImageView? = null
    private var closeIcon: ImageView? = null
    private var dragHandle: View? = null
    private var snackbar: Snackbar? = null
    /**
     * Set to true by showCloseIcon and to false by hideTopActionIcon; the clickable region reads
     * it to decide whether a tap closes or opens.
     */
    private var isExpanded: Boolean = false
    /**
     * Written only by the contact observers; null means the slot is empty and a tap starts the add
     * flow instead of the edit flow.
     */
    private var firstEmergencyContact: ContactEntity? = null
    private var secondEmergencyContact: ContactEntity? = null
    /**
     * Stays false when the fragment was created without arguments, which the code treats as
     * bottom-sheet mode.
     */
    private var isInStandaloneFragment: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_safety_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments != null && args.isInStandaloneFragment) {
            isInStandaloneFragment = true
        }

        parentContainer = view.findViewById(R.id.safety_contacts_parent_container)
        addIcon = view.findViewById(R.id.safety_contacts_add_icon)
        closeIcon = view.findViewById(R.id.safety_contacts_close_icon)
        dragHandle = view.findViewById(R.id.nudge)

        val clickableRegion = view.findViewById<View>(R.id.safety_contacts_clickable_region)

        val firstContactContainer = view.findViewById<View>(R.id.safety_contacts_first_contact_container)
        val firstContactInitial = view.findViewById<TextView>(R.id.safety_contacts_first_contact_initial)
        val firstContactName = view.findViewById<TextView>(R.id.safety_contacts_first_contact_name)
        val firstContactNumber = view.findViewById<TextView>(R.id.safety_contacts_first_contact_number)

        val secondContactContainer = view.findViewById<View>(R.id.safety_contacts_second_contact_container)
        val secondContactInitial = view.findViewById<TextView>(R.id.safety_contacts_second_contact_initial)
        val secondContactName = view.findViewById<TextView>(R.id.safety_contacts_second_contact_name)
        val secondContactNumber = view.findViewById<TextView>(R.id.safety_contacts_second_contact_number)

        // A filled slot opens the edit flow for that contact, and an empty slot opens the add
        // flow.
        firstContactContainer.setOnClickListener {
            if (firstEmergencyContact != null) {
                if (isInStandaloneFragment) {
                    // The non-null assertion relies on the check just above; the observer writes
                    // this field and the listener reads it, both on the main thread.
                    navController.navigate(
                        SafetyContactsFragmentDirections
                            .actionSafetyContactFragmentToEditSafetyContactFragment(
                                contact = firstEmergencyContact!!
                            )
                    )
                } else {
                    // The parent receives the contact under the key "safetyContact" and handles
                    // the edit itself.
                    setFragmentResult("updateSafetyContact", bundleOf("safetyContact" to firstEmergencyContact))
                }
            } else {
                if (isInStandaloneFragment) {
                    // The standalone screen has no parent sheet to notify, so it asks the
                    // coordinator to show the add-contact UI.
                    ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.SafetyAddContactData))
                } else {
                    setFragmentResult("addSafetyContact", bundleOf())
                }
            }
        }

        // Same routing as the first slot, but it uses the cached second contact.
        secondContactContainer.setOnClickListener {
            if (secondEmergencyContact != null) {
                if (isInStandaloneFragment) {
                    navController.navigate(
                        SafetyContactsFragmentDirections
                            .actionSafetyContactFragmentToEditSafetyContactFragment(
                                contact = secondEmergencyContact!!
                            )
                    )
                } else {
                    setFragmentResult("updateSafetyContact", bundleOf("safetyContact" to secondEmergencyContact))
                }
            } else {
                if (isInStandaloneFragment) {
                    ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.SafetyAddContactData))
                } else {
                    setFragmentResult("addSafetyContact", bundleOf())
                }
            }
        }

        clickableRegion.setOnClickListener {
            // Depending on whether we're rendered on a bottom sheet or on a standalone fragment, we have
            // different behaviours for handling click events
            if (isExpanded) {
                if (isInStandaloneFragment) {
                    // When the screen is standalone and expanded, closing means leaving the
                    // screen.
                    requireActivity().onBackPressed()
                } else {
                    setFragmentResult("closeSheet", bundleOf())
                    // The icons switch right away instead of waiting for the onCollapse callback.
                    hideTopActionIcon()
                }
            } else {
                // Asks the parent to open the sheet and shows the close icon, so the next tap
                // takes the close branch.
                setFragmentResult("openSheet", bundleOf())
                showCloseIcon()
            }
        }

        viewModel.firstEmergencyContact.observe(
            viewLifecycleOwner,
            { contactEntity ->
                firstEmergencyContact = contactEntity
                // A null emission turns the slot back into an "add" prompt.
                if (contactEntity != null) {
                    firstContactInitial.visibility = View.VISIBLE
                    firstContactNumber.visibility = View.VISIBLE
                    // firstName must be non-empty, because substring(0, 1) throws on an empty
                    // string; for "Ana" the initial shown is "A".
                    firstContactInitial.text = contactEntity.firstName.substring(0, 1)
                    // A last name of "_" counts as absent, so "Ana" with "_" shows "Ana", while
                    // "Ana" with "Ruiz" shows "Ana Ruiz".
                    val fullName = if (contactEntity.lastName != "_") {
                        "${contactEntity.firstName} ${contactEntity.lastName}"
                    } else {
                        contactEntity.firstName
                    }
                    firstContactName.text = fullName
                    firstContactNumber.text = contactEntity.phone
                } else {
                    // INVISIBLE keeps the space of the initial badge so the row keeps its layout,
                    // while GONE takes the number line out of the layout.
                    firstContactInitial.visibility = View.INVISIBLE
                    firstContactNumber.visibility = View.GONE
                    firstContactName.text = getString(R.string.safety_contact_add)
                }
            }
        )

        // Same rendering as the first slot, written into the second slot's views and field.
        viewModel.secondEmergencyContact.observe(
            viewLifecycleOwner,
            { contactEntity ->
                secondEmergencyContact = contactEntity
                if (contactEntity != null) {
                    secondContactInitial.visibility = View.VISIBLE
                    secondContactNumber.visibility = View.VISIBLE
                    secondContactInitial.text = contactEntity.firstName.substring(0, 1)
                    val fullName = if (contactEntity.lastName != "_") {
                        "${contactEntity.firstName} ${contactEntity.lastName}"
                    } else {
                        contactEntity.firstName
                    }
                    secondContactName.text = fullName
                    secondContactNumber.text = contactEntity.phone
                } else {
                    secondContactInitial.visibility = View.INVISIBLE
                    secondContactNumber.visibility = View.GONE
                    secondContactName.text = getString(R.string.safety_contact_add)
                }
            }
        )

        // Observe error for getting contacts
        viewModel.getContactsError.observe(
            viewLifecycleOwner,
            { errorMessage ->
                showGetContactError(errorMessage)
            }
        )

        // The first fetch starts only while the fragment is attached; later refetches come through
        // observeSafetyContactsUpdates.
        if (isAdded) {
            getEmergencyContacts()
        }
        // Both modes use the same top dimension, applied as padding when standalone and as a top
        // margin inside the sheet.
        if (isInStandaloneFragment) {
            showCloseIcon()
            // Standalone screen: push the content down with a top padding.
            parentContainer?.setPadding(
                0,
                resources.getDimension(R.dimen.bottom_sheet_margin_padding_top).toInt(),
                0,
                0,
            )
        } else {
            // Starts in the collapsed look, with the drag handle shown and isExpanded false.
            hideTopActionIcon()
            // Bottom sheet: offset the container with a top margin instead.
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            // These new FrameLayout params replace the container's existing params, filling the
            // parent in both directions with only a top offset.
            layoutParams.setMargins(
                0,
                resources.getDimension(R.dimen.bottom_sheet_margin_padding_top).toInt(),
                0,
                0,
            )
            parentContainer?.layoutParams = layoutParams
        }

        // Runs last, after the views and the first fetch are set up.
        observeSafetyContactsUpdates()
    }

    private fun observeSafetyContactsUpdates() {
        // The flow becomes LiveData built with this coroutine's context and is observed with the
        // view lifecycle owner, so updates stop when the view is destroyed.
        lifecycleScope.launch {
            val safetyContactsUpdatesFlow = sharedViewModel.topLevelUiState.asLiveData(coroutineContext)
            safetyContactsUpdatesFlow.observe(
                viewLifecycleOwner,
                {
                    when (it.safetyContactsUpdate) {
                        is SafetyContactUpdate.FetchSafetyContacts -> {
                            viewModel.getEmergencyContacts()
                            // Resetting to Nothing makes each fetch request run once; otherwise a
                            // re-emission or a new observer would refetch again.
                            sharedViewModel.newTopLevelState { state ->
                                state.copy(safetyContactsUpdate = SafetyContactUpdate.Nothing)
                            }
                        }
                        SafetyContactUpdate.Nothing -> {
                            // Do nothing
                        }
                    }
                }
            )
        }
    }

    /**
     * Shows remove and cancel options in an indefinite snackbar attached to the parent container;
     * nothing is shown once the view references have been cleared.
     */
    private fun showContactSnackBar(contactEntity: ContactEntity) {
        parentContainer?.let {
            val contactView = layoutInflater.inflate(R.layout.snackbar_contact_options, null)
            val snackBarRemoveText = contactView.findViewById<TextView>(R.id.snackbar_contact_options_remove)
            val snackBarCancelText = contactView.findViewById<TextView>(R.id.snackbar_contact_options_cancel)

            val snackBar = Snackbar.make(it, "", Snackbar.LENGTH_INDEFINITE)

            // Remove asks for confirmation first; the contact is deleted only from the dialog's
            // positive button.
            snackBarRemoveText.setOnClickListener { _ ->
                showDeleteContactDialog(contactEntity)
                snackBar.dismiss()
            }
            snackBarCancelText.setOnClickListener { _ ->
                snackBar.dismiss()
            }
            // The default snackbar background and padding are cleared so only the inflated options
            // layout is visible, inserted at index 0.
            snackBar.view.setBackgroundColor(Color.TRANSPARENT)

            (snackBar.view as SnackbarLayout).apply {
                setPadding(0, 0, 0, 0)
                addView(contactView, 0)
            }
            // Kept so that onCollapse and onDestroyView can dismiss it, since an indefinite
            // snackbar never times out.
            snackbar = snackBar
            snackBar.show()
        }
    }

    private fun showDeleteContactDialog(contactEntity: ContactEntity) {
        Dialog.showGenericPopup(
            requireContext(),
            getString(R.string.safety_contacts_are_you_sure),
            positiveButtonText = getString(R.string.safety_contacts_remove_contact),
            negativeButtonText = getString(R.string.dialog_cancel),
            positiveClickListener = { _, _ ->
                viewModel.deleteContact(contactEntity)
            },
        )
    }

    /**
     * Sets the collapsed state by hiding both action icons, showing the drag handle and clearing
     * isExpanded.
     */
    private fun hideTopActionIcon() {
        addIcon?.visibility = View.GONE
        closeIcon?.visibility = View.GONE
        dragHandle?.visibility = View.VISIBLE
        isExpanded = false
    }

    /**
     * Sets the expanded state by showing the close icon, hiding the drag handle and setting
     * isExpanded.
     */
    private fun showCloseIcon() {
        addIcon?.visibility = View.GONE
        closeIcon?.visibility = View.VISIBLE
        dragHandle?.visibility = View.GONE
        isExpanded = true
    }

    private fun getEmergencyContacts() {
        viewModel.getEmergencyContacts()
    }

    /**
     * The message comes from the view model's getContactsError emission, and the title and button
     * are fixed strings.
     */
    private fun showGetContactError(message: String) {
        Dialog.showGenericPopup(
                requireContext(),
                getString(R.string.error_title_safety_contacts),
                message,
                getString(R.string.dialog_okay)
        )
    }

    override fun createViewModel() {
        // Scoped to this fragment, unlike sharedViewModel, so each instance gets its own contact
        // state.
        viewModel = ViewModelProvider(this).get(SafetyContactsViewModel::class.java)
    }

    /**
     * The bottom-sheet listener calls this when the sheet expands and onCollapse when it
     * collapses, keeping the icons and isExpanded in step with drags that are not taps.
     */
    override fun onExpand() {
        showCloseIcon()
    }

    override fun onCollapse() {
        hideTopActionIcon()
        // A collapsed sheet would hide the snackbar's options, so the snackbar is dismissed as
        // well.
        snackbar?.dismiss()
    }

    override fun onDestroyView() {
        // Drops the view references so the destroyed view hierarchy is not held, and dismisses any
        // open snackbar before the base class tears down.
        parentContainer = null
        addIcon = null
        closeIcon = null
        dragHandle = null
        snackbar?.dismiss()
        super.onDestroyView()
    }
}
