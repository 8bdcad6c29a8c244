/*
 * Navigates only when the current destination defines the action and its target exists in the
 * reachable graph. A stale or repeated navigate call is then silently ignored instead of making
 * NavController throw.
 */
package com.lansalor.safe.utils

import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavGraph

object NavigationUtil {

    fun navigateSafe(navController: NavController, direction: NavDirections) {
        val currentDestination = navController.currentDestination
        if (currentDestination != null) {
            val action = currentDestination.getAction(direction.actionId)
            if (action != null) {
                // A destination that is itself a graph searches its own nodes; otherwise its
                // parent graph is searched.
                val currentNavGraph = if (currentDestination is NavGraph) {
                    currentDestination
                } else {
                    currentDestination.parent
                }
                if (action.destinationId != 0 && currentNavGraph?.findNode(action.destinationId) != null) {
                    navController.navigate(direction)
                }
            }
        }
    }
}
