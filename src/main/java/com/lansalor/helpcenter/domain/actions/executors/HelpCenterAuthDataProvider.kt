/*
 * Supplies the token and fingerprint id exposed to the page.
 */
package com.lansalor.helpcenter.domain.actions.executors

interface HelpCenterAuthDataProvider {
    val token: String
    val fingerprintId: String
}
