/*
 * Holds one member's location sample with its battery level and timestamp. Unlike
 * FamilyMemberEntity, equality covers every field, so samples that differ only in time or battery
 * are distinct, and hashCode combines the same fields so equal samples hash alike.
 */
package com.lansalor.domain.usecases.family

data class FamilyMemberLocationEntity(
    val userId: String,
    val longitude: Double?,
    val latitude: Double?,
    val batteryLevel: Int? = null,
    val lastLocationTime:Long = 0L,
){
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if (other !is FamilyMemberLocationEntity) return false

        if(this.userId != other.userId)return false
        // Compared as objects so NaN and signed zero follow Double.equals
        if((this.longitude as Any?) != other.longitude)return false
        if((this.latitude as Any?) != other.latitude) return false
        if(this.batteryLevel != other.batteryLevel) return false
        if(this.lastLocationTime != other.lastLocationTime) return false
        return true
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        // Double.hashCode agrees with the object comparison used in equals, so NaN coordinates
        // stay consistent between equals and hashCode.
        result = 31 * result + (longitude?.hashCode() ?: 0)
        result = 31 * result + (latitude?.hashCode() ?: 0)
        result = 31 * result + (batteryLevel?.hashCode() ?: 0)
        result = 31 * result + lastLocationTime.hashCode()
        return result
    }
}
