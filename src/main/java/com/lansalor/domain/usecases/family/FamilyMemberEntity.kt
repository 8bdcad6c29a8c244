/*
 * Represents one family member's identity, role and tracking data. Equality and hashing use only
 * userId and name, so the mutable location, battery and settings fields can change without moving
 * the object in a hash set or map.
 */
package com.lansalor.domain.usecases.family

import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.user.UserSettingsEntity

data class FamilyMemberEntity(
    var index:Int,

    val userId: String,
    val dob: String? = null,
    val pin: String? = null,
    val pinId: String? = null,
    val phoneNumber: String? = null,
    val type: String? = null,
    val name: String? = null,
    var longitude: Double?,
    var latitude: Double?,
    var batteryLevel: Int? = null,
    var trackingMode: TrackingModeType? = null,
    var userRequiresAttention: Boolean = false,
    var lastCheckInTime:Long = 0L,
    var userSettings: UserSettingsEntity? = null,
    var lastLocationTime:Long = 0L,
){
    /**
     * Two members with the same userId and name are equal even if their index, coordinates or type
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        if(other is FamilyMemberEntity){
            if (this.userId == other.userId && this.name == other.name){
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }

    /**
     * An owner outranks any non-owner and an admin outranks only a member, so two admins or two
     * owners give false.
     */
    fun hasHigherPermission(familyMember: FamilyMemberEntity): Boolean{
        return (this.isOwner() && !familyMember.isOwner())
                || (this.isAdmin() && familyMember.isMember())
    }

    fun isAdmin():Boolean{
        // A null type gives false, because the null-safe call yields null and null.equals(...)
        // returns false.
        return this.type?.lowercase().equals("admin")
    }

    fun isOwner():Boolean{
        return this.type?.lowercase().equals("owner")
    }

    fun isMember():Boolean{
        return this.type?.lowercase().equals("member")
    }

    fun hasLocation(): Boolean {
        return latitude != null && longitude != null
    }
}
