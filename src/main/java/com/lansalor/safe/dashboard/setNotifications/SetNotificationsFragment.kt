/*
 * Shows the notification settings of each family member for one place and saves them through the
 * view model. When the view is created, it sets up the list, attaches observers for family
 * members, success and error, then asks the view model to load members. Loaded members are wrapped
 * as FamilyNotificationEntity and handed to the adapter. On save, the adapter's current list goes
 * back to the view model along with the location id from the navigation arguments. Separately,
 * every onStart on Android 13 or later requests POST_NOTIFICATIONS, and a denial leads either to a
 * snackbar or to a coordinator event.
 */
package com.lansalor.safe.dashboard.setNotifications

import android.Manifest
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansalor.domain.usecases.family.FamilyNotificationEntity
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.utils.Dialog
import com.lansalor.safe.utils.TranslucentDialog
import com.lansalor.safe.utils.extension.popBackTo
import com.lansalor.safe.utils.extension.showWarningSnackbar

class SetNotificationsFragment: BaseFragment<SetNotificationsViewModel>() {
  
  /**
   * Holds the required locationId argument, resolved lazily from the fragment's arguments; if the
   * key is absent or null, fromBundle throws on first access.
   */
  private val args: SetNotificationsFragmentArgs by navArgs()
  
  /**
   * Built once, on first use, and hides the bottom navigation bar for this screen.
   */
  override val uiConfig: ScreenUiConfig by lazy {
    ScreenUiConfig
      .builder()
      .showBottomNavBar(false)
      .build()
  }
  
  /**
   * Scoped to this fragment, so the view model outlives configuration changes but is not shared
   * with other screens.
   */
  override fun createViewModel() {
    viewModel =
      ViewModelProvider(this).get(SetNotificationsViewModel::class.java)
  }
  
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_set_notifications, container, false)
  }
  
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    
    val backButton = view.findViewById<ImageView>(R.id.set_notifications_back)
    val list = view.findViewById<RecyclerView>(R.id.set_notifications_list)
    val saveButton = view.findViewById<Button>(R.id.set_notifications_button)
    val removeView = view.findViewById<TextView>(R.id.set_notifications_remove)
    
    val adapter = FamilyNotificationsAdapter()
    
    list.layoutManager = LinearLayoutManager(requireContext())
    list.adapter = adapter
    
    backButton.setOnClickListener { navController.popBackStack() }
    // Reads the adapter's list at click time, so whatever the user changed in the rows is what
    // gets saved.
    saveButton.setOnClickListener { viewModel.saveGeofenceConfigurations(args.locationId, adapter.familyNotifications) }
    removeView.setOnClickListener {
      Dialog.showGenericPopup(
        requireContext(),
        getString(R.string.edit_place_remove_dialog),
        null,
        getString(R.string.dialog_yes),
        getString(R.string.dialog_cancel),
        { dialog, which -> },
        { dialog, which -> }
      )
    }
    
    // Observers use viewLifecycleOwner, so a recreated view does not stack duplicate observers;
    // each emission replaces the whole adapter list.
    viewModel.familyMembers.observe(viewLifecycleOwner) { familyMembers ->
      adapter.setFamilyNotifications(familyMembers.map { FamilyNotificationEntity(it) })
    }
    
    viewModel.success.observe(viewLifecycleOwner) {
      TranslucentDialog.showPopup(requireActivity(), getString(R.string.add_place_success), R.drawable.place_icon_alt)
      popBackTo(R.id.manage_places_graph, true)
    }
    
    viewModel.error.observe(viewLifecycleOwner) {
      Dialog.showGenericPopup(
        requireContext(),
        getString(R.string.error_title_set_notifications),
        it,
        getString(R.string.dialog_okay),
        null,
        { dialog, which -> }, null
      )
    }
    
    // Runs after the observers are attached, and again on every view creation, so returning to the
    // screen reloads the members.
    viewModel.loadFamilyMembers()
  }
  
  /**
   * Registered as a property initializer so the registration happens before the fragment is
   * created, as the Activity Result API requires.
   */
  private val notificationPermissionLauncher = registerForActivityResult(
    ActivityResultContracts.RequestPermission()
  ) { isGranted: Boolean ->
    performPermissionResultAction(isGranted)
  }
  
  /**
   * A grant does nothing. On a denial where a rationale is due, such as after one earlier refusal,
   * a snackbar explains the need. Otherwise, for example when the system no longer shows the
   * prompt, the coordinator is asked to show the enable-notifications view.
   */
  private fun performPermissionResultAction(isGranted: Boolean) {
    if (!isGranted) {
      if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
        showWarningSnackbar(this.getString(R.string.permission_required_geofence_notifications))
      } else {
        ManagedViewDisplayCoordinator.send(
          ManagedEvent.ShowUiEvent(
            ViewTypeData.EnableNotificationsData
          )
        )
      }
    }
  }
  
  override fun onStart() {
    super.onStart()
    // POST_NOTIFICATIONS is a runtime permission only from API 33. Launching in onStart repeats
    // the request each time the screen becomes visible, and an already granted permission returns
    // true without a prompt.
    if (VERSION.SDK_INT >= VERSION_CODES.TIRAMISU) {
      notificationPermissionLauncher.launch(
        Manifest.permission.POST_NOTIFICATIONS
      )
    }
  }
}
