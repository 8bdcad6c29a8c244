/*
 * Supplies the fragment's argument bundle, throwing IllegalStateException when none was set so
 * missing navigation arguments fail fast.
 */
package com.lansalor.safe.dashboard.checkIn

import android.os.Bundle

import androidx.fragment.app.Fragment


class FragmentArgumentsProducer(
    private val fragment: Fragment
) : Function0<Bundle> {
    override fun invoke(): Bundle {
        return fragment.arguments
            ?: throw IllegalStateException("Fragment " + fragment + " has null arguments")
    }
}
