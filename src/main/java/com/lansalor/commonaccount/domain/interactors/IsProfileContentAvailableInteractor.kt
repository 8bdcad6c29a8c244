/*
 * A single-method check whose implementation is obtained through CamSdkUiInverseDependencies.
 */
package com.lansalor.commonaccount.domain.interactors

interface IsProfileContentAvailableInteractor {
    operator fun invoke(): Boolean
}
