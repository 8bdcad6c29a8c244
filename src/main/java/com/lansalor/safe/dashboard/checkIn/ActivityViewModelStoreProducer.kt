/*
 * Returns the host activity's view model store, so view models obtained through it outlive the
 * fragment.
 */
package com.lansalor.safe.dashboard.checkIn

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore


class ActivityViewModelStoreProducer(
    private val fragment: Fragment
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
