/*
 * Holds the configuration shared process-wide; reading current before assignment throws.
 */
package com.lansalor.helpcenter.model

import com.lansalor.helpcenter.domain.HelpCenterConfiguration

object HelpCenterWebConfiguration {
    lateinit var current: HelpCenterConfiguration
}
