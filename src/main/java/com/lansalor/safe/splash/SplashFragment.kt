package com.lansalor.safe.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lansalor.safe.databinding.FragmentSplashBinding

/**
 * Start destination of the unauthenticated graph: shows the logo while OnboardingActivity decides
 * where the user goes (its global actions, which SplashFragmentDirections forwards to).
 */
class SplashFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentSplashBinding.inflate(inflater, container, false).root
}
