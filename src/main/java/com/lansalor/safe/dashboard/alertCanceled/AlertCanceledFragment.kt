/*
 * Shows a dialog telling the user that an alert was cancelled, and hides the bottom navigation bar
 * while it is up. The message names either the person passed in the navigation arguments or the
 * signed-in user. The button closes the dialog at once. Every dismissal goes through onDismiss,
 * which reports an AlarmCancelled dismissal to ManagedViewDisplayCoordinator before the base class
 * finishes its own handling.
 */
package com.lansalor.safe.dashboard.alertCanceled

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.popups.ManagedEvent
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import com.lansalor.safe.dashboard.popups.ViewType
import com.lansalor.safe.databinding.FragmentAlertCanceledBinding
import com.lansalor.safe.utils.extension.displayRequestId

class AlertCanceledFragment : BaseDialogFragment<BaseViewModel>() {
    /**
     * Set in onCreateView; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentAlertCanceledBinding

    private val args: AlertCanceledFragmentArgs by navArgs()

    override val uiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAlertCanceledBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val description = view.findViewById<TextView>(R.id.alert_canceled_description)
        val userInfo = CommonAccountManager.getInstance().userInfo
        // Name the family member who raised the alarm, otherwise the signed-in user
        val descriptionString =
            if (args.alarmPersonName.isNullOrEmpty().not()) {
                resources.getString(R.string.alert_canceled_description_family_member)
                    .format(args.alarmPersonName)
            } else {
                resources.getString(R.string.alert_canceled_description)
                    .format(userInfo?.firstName ?: "")
            }
        description.text = descriptionString

        view.findViewById<Button>(R.id.alert_canceled_button)
            .setOnClickListener {
                // Only closes the dialog; the coordinator event is sent from onDismiss, not here.
                dismissNow()
            }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The event is sent before super.onDismiss and is tagged with displayRequestId(), so the
        // coordinator can match it to this display.
        ManagedViewDisplayCoordinator.send(
            ManagedEvent.DismissUiEvent(
                ViewType.AlarmCancelled,
                displayRequestId()
            )
        )
        super.onDismiss(dialog)
    }

    override fun createViewModel() {
        // Scoped to this fragment, because the screen keeps no state of its own beyond its
        // arguments.
        viewModel = ViewModelProvider(this)[BaseViewModel::class.java]
    }

    companion object {
        const val TAG = "AlertCanceledFragment"
    }
}
