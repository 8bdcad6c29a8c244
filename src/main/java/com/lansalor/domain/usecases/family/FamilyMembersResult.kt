/*
 * Models a family-members load as in progress, failed with an exception, or finished with families
 * and their members.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.errors.BaseException

sealed class FamilyMembersResult {
    object Loading : FamilyMembersResult()
    data class Error(val error: BaseException) : FamilyMembersResult()
    data class HasData(val results: List<FamilyWithMembers>) : FamilyMembersResult()
}
