/*
 * Supplies creation extras for an activity-scoped view model, using the given producer's result
 * when it yields one and otherwise the host activity's defaults.
 */
package com.lansalor.safe.dashboard.checkIn

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras


class ActivityViewModelCreationExtrasProducer(
    private val extrasProducer: Function0<CreationExtras?>?,
    private val fragment: Fragment
) :
    Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke()
            ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
