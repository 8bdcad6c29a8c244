/*
 * Shows the About screen. It displays the app version and release date and offers three actions:
 * the back arrow navigates up, tapping terms of service opens a view intent for a URI built by
 * ArloServiceLink.buildUri, and a long press on the version text opens DebugMenuActivity. Text
 * values come from AboutViewModel LiveData. The fragment observes that data and then asks the view
 * model to load both values. The bottom navigation bar is hidden on this screen.
 */
package com.lansalor.safe.dashboard.about

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lansalor.domain.utils.ArloServiceLink
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.debugMenu.DebugMenuActivity

class AboutFragment : BaseFragment<AboutViewModel>() {

    override val uiConfig by lazy {
        ScreenUiConfig.builder().showBottomNavBar(false).build()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val aboutBack : ImageView = view.findViewById(R.id.about_back)
        val aboutVersion : TextView = view.findViewById(R.id.about_version)
        val aboutReleaseDate : TextView = view.findViewById(R.id.about_release_date)
        val aboutTermsOfService : TextView = view.findViewById(R.id.about_terms_of_service)
        aboutBack.setOnClickListener {
            navController.navigateUp()
        }
        // A long-click listener must return a Boolean, and startDebugMenu returns true, so the
        // long press counts as handled.
        aboutVersion.setOnLongClickListener { startDebugMenu(this, it) }
        aboutTermsOfService.setOnClickListener {
            val intentWeb =
                Intent(Intent.ACTION_VIEW, ArloServiceLink.buildUri("https://my.portal.example/hmsweb/", "termsAndConditions"))
            startActivity(intentWeb)
        }

        // Observers are tied to viewLifecycleOwner, so they stop receiving updates once the view
        // is destroyed, even if the fragment itself lives on.
        viewModel.appVersion.observe(viewLifecycleOwner, Observer {
            aboutVersion.text = it
        })

        viewModel.releaseDate.observe(viewLifecycleOwner, Observer {
            // The observer receives a platform-typed String, so this check keeps a null value from
            // being written into the TextView.
            if(it!=null){
                aboutReleaseDate.text = it
            }
        })
        viewModel.loadReleaseDate()
        viewModel.getVersionName()
    }

    /**
     * requireContext throws if the fragment is not attached, which cannot happen while its views
     * are receiving clicks.
     */
    private fun startDebugMenu(aboutFragment: AboutFragment, view: View): Boolean {
        val context = aboutFragment.requireContext()
        DebugMenuActivity.start(context)
        return true
    }

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so the loaded values survive
     * configuration changes.
     */
    override fun createViewModel() {
        viewModel = ViewModelProvider(this)[AboutViewModel::class.java]
    }
}
