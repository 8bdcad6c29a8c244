package com.lansalor.safe.utils.extension.nav

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.ui.AppBarConfiguration

/**
 * Base of the app bar listeners: on each destination change it sets the title from the
 * destination's label (its {argument} placeholders filled in) and shows an up arrow everywhere
 * but on the top-level destinations of the configuration.
 */
abstract class AbstractAppBarOnDestinationChangedListener(
    private val context: Context,
    private val configuration: AppBarConfiguration,
) : NavController.OnDestinationChangedListener {

    private var upArrow: DrawerArrowDrawable? = null

    abstract fun setTitle(title: CharSequence?)

    abstract fun setNavigationIcon(icon: Drawable?, @StringRes contentDescription: Int)

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        if (destination.label != null) {
            setTitle(destination.fillInLabel(context, arguments))
        }
        if (configuration.isTopLevelDestination(destination)) {
            setNavigationIcon(null, 0)
        } else {
            val arrow = upArrow ?: DrawerArrowDrawable(context).also { upArrow = it }
            // progress 1 draws the arrow rather than the drawer's hamburger
            arrow.progress = 1f
            setNavigationIcon(arrow, androidx.navigation.ui.R.string.nav_app_bar_navigate_up_description)
        }
    }
}
