package com.lansalor.safe.utils.extension.nav

import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.ui.AppBarConfiguration
import androidx.transition.TransitionManager
import java.lang.ref.WeakReference

/**
 * NavigationUI helper class that handles updating the title of a [Toolbar]
 * and switching to the navigation icon based on the current NavDestination.
 *
 */
class ToolbarOnDestinationChangedListener(toolbar: Toolbar, configuration: AppBarConfiguration) : AbstractAppBarOnDestinationChangedListener(toolbar.context, configuration) {
    /**
     * Held weakly so a listener registered on a longer-lived NavController does not keep the
     * toolbar alive.
     */
    private val toolbarWeakReference: WeakReference<Toolbar> = WeakReference(toolbar)

    /**
     * Listener that changes the title of the Toolbar as well as the icon shown when the
     * [AppBarConfiguration] isn't set up as a top level destination.
     *
     * @param controller the NavController that the listener is attached to
     * @param destination the newly navigated destination
     * @param arguments the newly navigated destination's arguments
     */
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        val toolbar: Toolbar? = toolbarWeakReference.get()
        // Once the toolbar is collected, the listener removes itself so later navigation events
        // stop reaching it.
        if (toolbar == null) {
            controller.removeOnDestinationChangedListener(this)
            return
        }

        super.onDestinationChanged(controller, destination, arguments)
    }

    override fun setTitle(title: CharSequence?) {
        toolbarWeakReference.get()?.run {
            this.title = title
        }
    }

    override fun setNavigationIcon(icon: Drawable?, @StringRes contentDescription: Int) {
        toolbarWeakReference.get()?.run {
            // Animates only when an existing icon is removed, so the title slides over instead of
            // jumping.
            val beginTransition = icon == null && (navigationIcon != null)
            navigationIcon = icon
            setNavigationContentDescription(contentDescription)
            if (beginTransition) TransitionManager.beginDelayedTransition(this)
        }
    }
}
