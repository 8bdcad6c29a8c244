/*
 * Shows a hint dialog about adding a family member, built from the SnackbarAddFamilyHintBinding
 * layout. Tapping its button first navigates to the add-family screen and then dismisses the
 * dialog at once. Every dismissal sends a DismissUiEvent to ManagedViewDisplayCoordinator carrying
 * this dialog's view type and displayRequestId(). The view binding is held only while the view
 * exists.
 */
package com.lansalor.safe.dashboard.addFamily

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.databinding.SnackbarAddFamilyHintBinding
import com.lansalor.safe.utils.extension.displayRequestId
import com.lansalor.safe.utils.extension.navigate

/**
 * Displays a dialog to inform users how to add a new family member.
 */
class AddFamilyMemberInfoDialog : BaseDialogFragment<BaseViewModel>() {
  /**
   * Set in onCreateView and cleared in onDestroyView, so the view hierarchy is not held after it
   * is destroyed.
   */
  private var _binding: SnackbarAddFamilyHintBinding? = null
  /**
   * Reading binding outside the onCreateView–onDestroyView window throws a NullPointerException
   * because of the !! operator.
   */
  private val binding: SnackbarAddFamilyHintBinding
    get() = _binding!!

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = SnackbarAddFamilyHintBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding.addFamilyHintButton.setOnClickListener {
      // Navigation is requested before the dialog is dismissed, while the fragment is still
      // attached.
      navigate(
          AddFamilyMemberInfoDialogDirections.actionAddFamilyMemberInfoDialogToAddFamilyFragment())

      // dismissNow removes the dialog synchronously, and that removal also runs onDismiss.
      dismissNow()
    }
  }

  override fun onDismiss(dialog: DialogInterface) {
    // The coordinator is told before the superclass handles dismissal, whatever caused the dialog
    // to close.
    ManagedViewDisplayCoordinator.send(
        ManagedEvent.DismissUiEvent(
            ViewType.AddFamilyMemberInfoOverlay,
            displayRequestId()))

    super.onDismiss(dialog)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }

  override fun createViewModel() {
    // Only a plain BaseViewModel is needed, scoped to this dialog.
    viewModel = ViewModelProvider(this)[BaseViewModel::class.java]
  }
}
