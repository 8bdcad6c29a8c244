/*
 * Lets a NavigationBarView be linked to a NavController through ArloNavigationUI.
 */
package com.lansalor.safe.utils.extension.nav

import androidx.navigation.NavController
import com.google.android.material.navigation.NavigationBarView

fun NavigationBarView.setupWithNavController(navController: NavController) {
    ArloNavigationUI.setupWithNavController(this, navController)
}
