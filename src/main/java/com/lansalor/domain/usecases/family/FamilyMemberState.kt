/*
 * Enumerates the possible states of a family member.
 */
package com.lansalor.domain.usecases.family

enum class FamilyMemberState{
    DEFAULT,PENDING,LIVE,CHECK_IN,OFFLINE,LAST_SEEN
}
