/*
 * Shows the user's subscription: plan name, days remaining, and a list of feature cards for the
 * plan. The layout is inflated in onCreateView, and onViewCreated looks up its views and observes
 * several LiveData values on an activity-scoped UserProfileViewModel. Each observer updates only
 * its own views, but the trial and no-plan observers both hide the feature container and its
 * header. Every observer is registered before getUserInfo(true) is called.
 */
package com.lansalor.safe.dashboard.subscriptionInfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.dashboard.userProfile.UserProfileViewModel

class SubscriptionInfoFragment : BaseFragment<UserProfileViewModel>() {

    /**
     * Nullable because it is only assigned in onViewCreated, so the observers reach it through
     * safe calls.
     */
    var containerPlans: LinearLayout? = null

    /**
     * Built lazily, so the config is created once, on first access, and it hides the bottom
     * navigation bar for this screen.
     */
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig
            .builder()
            .showBottomNavBar(false)
            .build()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_subscription_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val back = view.findViewById<ImageView>(R.id.subscription_back)
        val planName = view.findViewById<TextView>(R.id.subscription_plan_name)
        val daysLeft = view.findViewById<TextView>(R.id.subscription_days_left)
        val txtIncludedYourPlan = view.findViewById<TextView>(R.id.txt_subscription_included_in_your_plan)
        val managePlan = view.findViewById<TextView>(R.id.subscription_info_manage_plan)
        containerPlans = view.findViewById(R.id.container_plans)

        back.setOnClickListener {
            navController.navigateUp()
        }

        // Only a true value changes views, so a later false does not bring back the container or
        // header hidden here.
        viewModel.isTrialMode.observe(viewLifecycleOwner) { trialMode ->
            if (trialMode) {
                planName.text = getString(R.string.subscription_type_trial)
                containerPlans?.visibility = View.GONE
                txtIncludedYourPlan.visibility = View.GONE
                managePlan.text = getString(R.string.subscription_info_manage_plan)
            }
        }

        // Each emission rebuilds the card list, and clearing the container first stops cards from
        // an earlier emission being duplicated. Each item is a drawable id that serves both as the
        // card icon and as the key into planMapImages for its description string.
        viewModel.planMap.observe(viewLifecycleOwner) {
            containerPlans?.removeAllViews()
            val inflater = LayoutInflater.from(context)

            for (planId in it) {
                // With a null parent, the card's root layout params from XML are not applied when
                // it is added to the container.
                val outerView = inflater.inflate(
                    R.layout.cardview_plan_item,
                    null
                )
                val crashExplosion =
                    outerView.findViewById<ImageView>(R.id.img_plan_crash_explosion)
                val safeBell = outerView.findViewById<ImageView>(R.id.img_plan_safe_bell)
                val planIcon = outerView.findViewById<ImageView>(R.id.img_plan_icon)
                val planDesc = outerView.findViewById<TextView>(R.id.txt_plan_item)

                val planTitle = viewModel.planMapImages[planId]

                // Ids with no entry in planMapImages get no card.
                if (planTitle == null) continue
                else {
                    // the crash detection item gets an explosion overlay, the family place alerts item a bell
                    if (planId == R.drawable.ic_sub_crash_detection) {
                        crashExplosion.visibility = View.VISIBLE
                    }
                    if (planId == R.drawable.ic_sub_family_place_alerts) {
                        safeBell.visibility = View.VISIBLE
                    }
                    planIcon.setImageResource(planId)
                    planDesc.text = resources.getString(planTitle)

                    containerPlans?.addView(outerView)
                }
            }
        }

        // A false value sets the header text but does not restore visibility hidden by this or the
        // trial observer.
        viewModel.noPlan.observe(viewLifecycleOwner) { noPlan ->
            if (noPlan) {
                containerPlans?.visibility = View.GONE
                txtIncludedYourPlan.visibility = View.GONE
                managePlan.text = getString(R.string.subscription_info_manage_no_plan)
            } else {
                txtIncludedYourPlan.text =
                    resources.getString(R.string.subscription_plans_included_in_your_plan)
            }
        }

        viewModel.daysRemaining.observe(viewLifecycleOwner) { days ->
            if (days <= 0) {
                daysLeft.text = getString(R.string.user_profile_trial_expired)
                daysLeft.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.secondary_accent,
                        null
                    )
                )
            } else {
                val string = getString(R.string.user_profile_days_left)
                daysLeft.text = String.format(string, days)
                daysLeft.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.main_accent,
                        null
                    )
                )
            }
        }

        viewModel.planName.observe(viewLifecycleOwner) { name ->
            planName.text = name
        }
        viewModel.getUserInfo(true)
    }

    override fun createViewModel() {
        // Scoping to requireActivity() returns one view model instance shared with other fragments
        // of the same activity.
        viewModel =
            ViewModelProvider(requireActivity()).get(UserProfileViewModel::class.java)
    }
}
