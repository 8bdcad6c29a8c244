/*
 * Runs a training screen driven by press events from WalkWithMeViewModel, switching its prompt
 * text and navigating as the events arrive. A long-press event sets the title to a hold prompt and
 * hides the description, and four seconds later the title changes to a release prompt. A release
 * event opens the pin training graph in button setup mode. A "pin_training_success" fragment
 * result moves on to the emergency-canceled screen. Event subscription starts in onViewCreated and
 * is paired with unsubscribeFromEvents in onDestroyView.
 */
package com.lansalor.safe.bluetooth.howItWorks

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.utils.extension.navigate

class WalkWithMeFragment : BaseFragment<WalkWithMeViewModel>() {

  override val uiConfig by lazy {
    ScreenUiConfig.builder().showBottomNavBar(false).build()
  }

  private val args: WalkWithMeFragmentArgs by navArgs()
  private var walkWithMeTitle: TextView? = null
  private var walkWithMeDescription: TextView? = null
  /**
   * Bound to the main looper so the delayed title change runs on the UI thread; that callback
   * writes through the nullable field, so once onDestroyView clears it the write is skipped.
   */
  private var handler: Handler = Handler(Looper.getMainLooper())

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(com.lansalor.safe.R.layout.fragment_walk_with_me, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    walkWithMeTitle = view.findViewById(R.id.walk_with_me_title)
    walkWithMeDescription = view.findViewById(R.id.walk_with_me_description)

    val walkWithMeCloseButton = view.findViewById<ImageView>(R.id.walk_with_me_close)
    walkWithMeCloseButton.setOnClickListener {
      // The pop is inclusive, so the screen that began the flow also leaves the back stack: false
      // pops through insertBatteryFragment, true through knowYourDeviceFragment.
      if (!args.fromDeviceInfo) {
        navController.popBackStack(R.id.insertBatteryFragment, true)
      } else {
        navController.popBackStack(R.id.knowYourDeviceFragment, true)
      }
      // Training mode is switched off on every close, whichever branch was taken.
      PreferencesRepo.getInstance().bleTrainingMode = false
    }

    // Carries fromDeviceInfo forward so the next screen knows the same origin.
    setFragmentResultListener("pin_training_success") { _, _ ->
      navigate(WalkWithMeFragmentDirections.actionWalkWithMeFragmentToEmergencyCanceledFragment(args.fromDeviceInfo, isOneTapMode = false))
    }

    viewModel.subscribeToEvents()

    viewModel.longPress.observe(viewLifecycleOwner) {
      walkWithMeTitle?.text = getString(R.string.pin_training_press_hold)
      walkWithMeDescription?.visibility = View.INVISIBLE

      // A second long-press event posts another callback without cancelling the first one.
      handler.postDelayed({
                            walkWithMeTitle?.text = getString(R.string.pin_training_now_release)
                          }, 4000)
    }

    viewModel.longPressRelease.observe(viewLifecycleOwner) {
      navigate(WalkWithMeFragmentDirections.actionWalkWithMeFragmentToPinTrainingGraph(isButtonSetupMode = true, oneTapMode = false))
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()

    // Cleared so the fragment keeps no view references after its view is destroyed.
    walkWithMeTitle = null
    walkWithMeDescription = null

    viewModel.unsubscribeFromEvents()
  }

  override fun createViewModel() {
    viewModel = ViewModelProvider(this).get(WalkWithMeViewModel::class.java)
  }
}
