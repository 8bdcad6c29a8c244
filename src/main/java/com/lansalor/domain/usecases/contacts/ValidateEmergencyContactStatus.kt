/*
 * Results of the emergency contact check; only a blank first name fails.
 */
package com.lansalor.domain.usecases.contacts

enum class ValidateEmergencyContactStatus {
    VALID, FIRST_NAME_BLANK
}
