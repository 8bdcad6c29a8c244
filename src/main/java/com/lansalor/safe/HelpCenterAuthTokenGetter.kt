package com.lansalor.safe

import com.lansalor.domain.architecture.AppArchitecture

/**
 * Reads the token on each call, so callers get the current value.
 */
internal class HelpCenterAuthTokenGetter(
    private val receiver: AppArchitecture.Companion,
) : () -> String {
    override fun invoke(): String {
        return receiver.authToken
    }
}
