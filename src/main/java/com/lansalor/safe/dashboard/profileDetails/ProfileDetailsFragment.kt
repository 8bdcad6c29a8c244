/*
 * Shows the signed-in user's profile screen, with a back arrow, a logout button and a name field
 * that opens the account manager's page. When that page reports it has loaded, a flag is set so
 * the next onResume reloads the user through the view model. The view model is scoped to the
 * activity, so the same instance outlives this fragment's view.
 */
package com.lansalor.safe.dashboard.profileDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.onPageLoadedCallback
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment

class ProfileDetailsFragment : BaseFragment<ProfileDetailsViewModel>() {

    /**
     * Starts false, so the first resume after creation does not refresh. It is set only by the
     * page-loaded callback and cleared in onResume, which gives at most one refresh per completed
     * page load.
     */
    private var resumingAfterEdit = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backView = view.findViewById<ImageView>(R.id.profile_details_back)
        val nameField = view.findViewById<TextView>(R.id.profile_details_name_field)
        val logoutButton = view.findViewById<Button>(R.id.profile_details_logout)

        backView.setOnClickListener {
            navController.navigateUp()
        }
        logoutButton.setOnClickListener {
            ArloLog.d(TAG, "Logout clicked")
            CommonAccountManager.getInstance().logout()
        }

        nameField.setOnClickListener {
            ArloLog.d(TAG, "nameField clicked")
            CommonAccountManager.getInstance().initAccountManagement(
                requireActivity(),
                object : onPageLoadedCallback {
                    override fun complete() {
                        ArloLog.d(TAG, "onPageLoadedCallback complete")
                        // Refresh the user info on the next resume after editing
                        resumingAfterEdit = true
                    }

                    override fun error(errorMessage: String) {
                        ArloLog.d(TAG, "onPageLoadedCallback error: $errorMessage")
                    }
                })
        }

        // Fills user at once from the repository's cached active user. If there is none, user
        // keeps whatever value it already had, which with the activity-scoped view model may be
        // from an earlier visit.
        viewModel.getUserInfo()
        viewModel.user.observe(viewLifecycleOwner) { }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs on first display and on every return from the background. The flag
        // limits the remote refresh to resumes that follow a completed page load.
        if (resumingAfterEdit) {
            viewModel.refreshUserInfo()
            resumingAfterEdit = false
        }
    }

    /**
     * Uses the activity as the owner, so every fragment in it that asks for
     * ProfileDetailsViewModel gets the same instance.
     */
    override fun createViewModel() {
        viewModel =
            ViewModelProvider(requireActivity()).get(ProfileDetailsViewModel::class.java)
    }
}
