package com.lansalor.safe.cam

import com.lansalor.commonaccount.domain.interactors.IsProfileContentAvailableInteractor

/**
 * Reports profile content as available unconditionally, so any UI gated by this check is always
 * shown.
 */
class IsProfileContentAvailableInteractorImpl : IsProfileContentAvailableInteractor {

    /**
     * Profile content is always reported as available.
     */
    override fun invoke(): Boolean = true
}
