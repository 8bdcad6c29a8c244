/*
 * Checks runtime permission and Bluetooth state, and shows the app's warning snackbars and
 * location-settings dialog. Checks for permissions that only exist from a later API level return
 * true on older devices. When location is denied, the Fragment either shows a snackbar or sends a
 * UI event to ManagedViewDisplayCoordinator.
 */
package com.lansalor.safe.utils.extension

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewTypeData
import com.lansalor.safe.utils.Dialog
import com.google.android.material.snackbar.Snackbar

/**
 * Calls requireContext, so it throws if the fragment is not attached.
 */
fun Fragment.isFineLocationPermissionEnabled(): Boolean = requireContext().isFineLocationPermissionEnabled()

/**
 * From Q onward, background location is a separate permission, so "full" needs both fine and
 * background grants. Before Q, fine location alone counts.
 */
fun Context.isFullLocationPermissionEnabled(): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
        this,
        Manifest.permission.ACCESS_FINE_LOCATION
    ) && PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
        this,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    )
} else {
    PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
}

/**
 * Returns true below Q, because no separate background permission exists there.
 */
fun Fragment.isBackgroundLocationPermissionEnabled(): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
        requireContext(),
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    )

fun Fragment.isBluetoothEnabled(): Boolean = (requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.isEnabled

/**
 * ACTIVITY_RECOGNITION is a runtime permission only from Q, so older devices report true.
 */
fun Context.isActivityRecognitionEnabled(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || (PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION))

/**
 * POST_NOTIFICATIONS is requested only from TIRAMISU, so older devices report true.
 */
fun Context.isNotificationPermissionEnabled(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || (PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS))

fun Fragment.locationPermissionDenied() {
    // A true rationale means the request can still be explained, so only a snackbar is shown.
    // Otherwise the EnableLocationData popup is queued through the coordinator.
    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
        showWarningSnackbar(getString(R.string.permission_required_access_location))
    } else {
        ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.EnableLocationData))
    }
}

fun Fragment.showWarningSnackbar(message: String, anchor: View? = null) {
    // Does nothing when the fragment has no view, for example before it is created or after it is
    // destroyed.
    view?.let { view ->
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
        snackbar.setBackgroundTint(resources.getColor(R.color.main_theme_color, null))
        if (anchor != null) {
            // Anchoring positions the snackbar above the given view instead of at the screen
            // bottom.
            snackbar.setAnchorView(anchor)
        }
        snackbar.setTextColor(Color.WHITE)
        snackbar.show()
    }
}

fun Activity.showWarningSnackbar(message: String, anchor: View? = null) {
    // Uses the activity's content root as the snackbar parent, so it works without a fragment.
    findViewById<View>(android.R.id.content)?.let { view ->
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
        snackbar.setBackgroundTint(resources.getColor(R.color.main_theme_color, null))
        if (anchor != null) {
            snackbar.setAnchorView(anchor)
        }
        snackbar.setTextColor(Color.WHITE)
        snackbar.show()
    }
}

fun Context.showEnableLocationDialog(onDismissed: (() -> Unit)? = null) {
    val message = getString(R.string.permissions_location_should_be_turned_on)
    val ok = resources.getString(R.string.ok)

    // The first listener opens the system location settings. The second runs onDismissed, if one
    // is given.
    Dialog.showGenericPopup(this, "", message, ok, null, { _, _ ->
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }, { _, _ ->
        onDismissed?.invoke()
    })
}

fun Fragment.showEnableLocationDialog(onDismissed: (() -> Unit)? = null) {
    // Does nothing when the fragment is not attached to a context.
    context?.showEnableLocationDialog(onDismissed)
}
