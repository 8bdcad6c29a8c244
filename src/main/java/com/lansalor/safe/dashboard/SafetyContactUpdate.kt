/*
 * Closed set of two data-free values: Nothing or FetchSafetyContacts.
 */
package com.lansalor.safe.dashboard

sealed interface SafetyContactUpdate {
    object Nothing : SafetyContactUpdate
    object FetchSafetyContacts : SafetyContactUpdate
}
