package com.lansalor.safe.utils.extension.nav

import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import com.google.android.material.navigation.NavigationBarView

/**
 * The app's entry to the navigation UI helpers: a selected tab navigates to the destination of
 * the same id, and a destination change checks the tab that holds it.
 */
object ArloNavigationUI {
    fun setupWithNavController(navigationBarView: NavigationBarView, navController: NavController) {
        NavigationUI.setupWithNavController(navigationBarView, navController)
    }
}
