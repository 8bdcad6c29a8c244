/*
 * Registers a single check-in delegate, so this adapter renders check-in location cards.
 */
package com.lansalor.safe.dashboard.checkIn.adapter

import com.lansalor.safe.adapterDelegation.delegate.adapter.BaseRawTypeAdapter

class CheckInAdapter: BaseRawTypeAdapter() {

    init {
        delegationManager.addDelegate(CheckInDelegate())
    }
}
