/*
 * Wraps Jetpack Navigation calls from fragments and activities. Each wrapper first checks that a
 * route exists from the current back stack entry. When it does not, the wrapper logs a warning and
 * returns false; otherwise it navigates or pops. Fragments reach their NavController through
 * findNavController, while activities look up the NavHostFragment under nav_host_fragment and
 * return false if it is missing. Action checks resolve the action on the current destination, then
 * pass its target to canNavigateToDestination, which refuses the current destination with equal
 * arguments and looks the target up from the enclosing graph.
 */
package com.lansalor.safe.utils.extension

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.lansalor.safe.R
import com.lansalor.safe.utils.isEqualTo

private fun Fragment.navController(block: NavController.() -> Boolean): Boolean {
    return block(findNavController())
}

/**
 * Returns false without running the block when no NavHostFragment is found under
 * nav_host_fragment, including when the fragment found there has another type.
 */
private fun AppCompatActivity.navController(block: NavController.() -> Boolean): Boolean {
    val navHostFragment: NavHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
        ?: return false

    val navController = navHostFragment.navController

    return block(navController)
}

/**
 * Returns false for a fragment that is not added, before any NavController lookup is made.
 */
fun Fragment.navigate(
    directions: NavDirections,
    bundle: Bundle? = null,
    navOptions: NavOptions? = null
) =
    if (this.isAdded) {
        navController {
            // Entries in the extra bundle are put after the directions' own arguments, so a shared
            // key takes the bundle's value.
            val arguments = directions.arguments.apply {
                bundle?.let { putAll(it) }
            }
            return@navController if (canNavigateTo(directions, arguments)) {
                // this@navigate picks the Fragment receiver, so this resolves to the
                // Fragment.navigate(Int) extension below, which repeats the route check and
                // performs the navigation; its Boolean becomes this call's result.
                this@navigate.navigate(directions.actionId, arguments, navOptions)
            } else {
                ArloLog.w(
                    getTAG(),
                    "Can't navigate from ${currentBackStackEntry?.destination} to destination: $directions; no suitable route found"
                )
                false
            }
        }
    } else {
        false
    }

/**
 * Once the id is known to be on the back stack, popBackStack's own Boolean is returned unchanged.
 */
fun Fragment.popBackTo(destinationResId: Int, inclusive: Boolean = false): Boolean =
    navController {
        return@navController if (canPopBackTo(destinationResId)) {
            popBackStack(destinationResId, inclusive)
        } else {
            ArloLog.w(
                getTAG(),
                "Can't pop up to $destinationResId from ${currentBackStackEntry?.destination}; destination not found on back stack"
            )
            false
        }
    }

/**
 * Uses the destination of the direction's action as the pop target id.
 */
fun Fragment.popBackTo(direction: NavDirections, inclusive: Boolean = false): Boolean {
    // The Int overload looks up the NavController again; the lookup here only lets popTargetOf
    // resolve the action against the current entry.
    return navController { this@popBackTo.popBackTo(popTargetOf(direction), inclusive) }
}

fun Fragment.navigate(
    destinationId: Int,
    bundle: Bundle? = null,
    navOptions: NavOptions? = null
): Boolean = navController {
    // The id is checked as an action of the current destination, not as a destination, and without
    // the bundle, so the same-arguments check sees no arguments.
    return@navController if (canNavigateToAction(destinationId)) {
        // Inside the block the NavController member navigate takes precedence over this file's
        // Fragment extension; it returns nothing, hence the explicit true.
        navigate(destinationId, bundle, navOptions)
        true
    } else {
        ArloLog.w(
            getTAG(),
            "Can't navigate from ${currentBackStackEntry?.destination} to destination: $destinationId; no suitable route found"
        )
        false
    }
}

fun AppCompatActivity.navigate(
    directions: NavDirections,
    bundle: Bundle? = null,
    navOptions: NavOptions? = null
) = navController {
    val arguments = directions.arguments.apply {
        bundle?.let { putAll(it) }
    }
    return@navController if (canNavigateTo(directions, arguments)) {
        // Hands off to navigateToAction, which finds the host again and re-checks by action id
        // without the merged arguments.
        this@navigate.navigateToAction(directions.actionId, arguments, navOptions)
        true
    } else {
        ArloLog.w(
            getTAG(),
            "Can't navigate from ${currentBackStackEntry?.destination} to destination: $directions; no suitable route found"
        )
        false
    }
}

fun AppCompatActivity.navigateToDestination(
    destinationId: Int,
    bundle: Bundle? = null,
    navOptions: NavOptions? = null
) = navController {
    // Unlike navigateToAction, the id is treated as a destination, and the bundle takes part in
    // the same-arguments check.
    return@navController if (canNavigateToDestination(destinationId, bundle)) {
        navigate(destinationId, bundle, navOptions)
        true
    } else {
        ArloLog.w(
            getTAG(),
            "Can't navigate from ${currentBackStackEntry?.destination} to destination: $destinationId; no suitable route found"
        )
        false
    }
}

fun AppCompatActivity.navigateToAction(
    actionId: Int,
    bundle: Bundle? = null,
    navOptions: NavOptions? = null
) = navController {
    return@navController if (canNavigateToAction(actionId)) {
        navigate(actionId, bundle, navOptions)
        true
    } else {
        ArloLog.w(
            getTAG(),
            "Can't navigate from ${currentBackStackEntry?.destination} to destination: $actionId; no suitable route found"
        )
        false
    }
}

fun AppCompatActivity.popBackTo(destinationResId: Int, inclusive: Boolean = false): Boolean =
    navController {
        return@navController if (canPopBackTo(destinationResId)) {
            popBackStack(destinationResId, inclusive)
        } else {
            ArloLog.w(
                getTAG(),
                "Can't pop up to $destinationResId from ${currentBackStackEntry?.destination}; destination not found on back stack"
            )
            false
        }
    }

fun AppCompatActivity.popBackTo(direction: NavDirections, inclusive: Boolean = false): Boolean {
    return navController { this@popBackTo.popBackTo(popTargetOf(direction), inclusive) }
}

/** The destination that the direction's action leads to from the current entry, else its action id. */
private fun NavController.popTargetOf(direction: NavDirections): Int =
    currentBackStackEntry?.destination?.getAction(direction.actionId)?.destinationId ?: direction.actionId

fun NavController.canNavigateTo(
    direction: NavDirections,
    args: Bundle? = null
): Boolean {
    return canNavigateToAction(direction.actionId, args)
}

fun NavController.canNavigateToAction(
    actionResId: Int,
    args: Bundle? = null
): Boolean {
    val currentDestinationWithAction = currentBackStackEntry?.destination
        ?: return false

    // getAction also searches the actions of enclosing graphs; an action whose destinationId is 0,
    // such as a pop-only action, then fails the non-zero test in canNavigateToDestination.
    val currentAction = currentDestinationWithAction.getAction(actionResId) ?: return false
    return canNavigateToDestination(currentAction.destinationId, args)
}

fun NavController.canNavigateToDestination(
    destinationResId: Int,
    args: Bundle? = null
): Boolean {

    val currentDestination = currentBackStackEntry?.destination
        ?: return false

    // Navigating to the current destination with the same arguments is refused
    if (areDestinationsIdentical(currentDestination.id, currentBackStackEntry?.arguments, destinationResId, args))
        return false

    // When the current destination is itself a graph, it is searched directly; otherwise its
    // parent is searched, and findNode also walks up through the enclosing graphs.
    val actionGraph = (currentDestination as? NavGraph) ?: currentDestination.parent

    // An id of 0 is rejected before the lookup.
    return destinationResId != 0 && actionGraph?.findNode(destinationResId) != null
}

/**
 * Two entries count as identical only with the same id, the same key set and bundles equal by
 * isEqualTo. Example: current destination 5 with arguments {id} and new destination 5 with null
 * arguments compares {id} with an empty set, so they differ and navigation stays allowed. A null
 * current bundle makes the left side null, which never equals the set on the right, so it also
 * counts as different.
 */
private fun areDestinationsIdentical(currentDestination: Int, currentArgs: Bundle?, newDestinationResId: Int, newArgs: Bundle?): Boolean{
    if (currentDestination != newDestinationResId) return false

    val hasSameKeys = currentArgs?.keySet() == (newArgs?.keySet() ?: emptySet<String>())
    if (!hasSameKeys) return false

    return currentArgs.isEqualTo(newArgs)
}

/**
 * Scans every entry in the current back stack for a matching destination id; an empty stack gives
 * false.
 */
fun NavController.canPopBackTo(destinationResId: Int): Boolean =
    currentBackStack.value.any { it.destination.id == destinationResId }

/**
 * Builds a new NavOptions on every call, fading in on both enter and pop enter and fading out on
 * both exit and pop exit.
 */
fun getDefaultNavOptions() = NavOptions.Builder()
    .setEnterAnim(R.anim.nav_fade_in)
    .setExitAnim(R.anim.nav_fade_out)
    .setPopEnterAnim(R.anim.nav_fade_in)
    .setPopExitAnim(R.anim.nav_fade_out)
    .build()
