/*
 * Lists the kinds of user attention state, with NONE as a separate entry.
 */
package com.lansalor.domain.usecases.family

enum class UserRequiresAttention {
    CRASH_DETECTION, PUSH_NOTIFICATIONS, LOCATION_PERMISSION, NONE
}
