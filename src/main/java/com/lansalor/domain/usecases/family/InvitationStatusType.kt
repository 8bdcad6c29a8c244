/*
 * Maps status names to invitation states. Any name not listed, including "unknown" itself,
 * resolves to UNKNOWN.
 */
package com.lansalor.domain.usecases.family

enum class InvitationStatusType(val statusName: String) {
    UNKNOWN("unknown"),
    ACCEPTED("accepted"),
    REJECTED("rejected"),
    PENDING("pending"),
    EXPIRED("expired"),
    LEFT("left");

    companion object {
        fun enumOf(statusName: String): InvitationStatusType {
            // Matching is exact and case-sensitive, so "Accepted" returns UNKNOWN.
            return when (statusName) {
                "accepted" -> ACCEPTED
                "expired" -> EXPIRED
                "pending" -> PENDING
                "rejected" -> REJECTED
                "left" -> LEFT
                else -> UNKNOWN
            }
        }
    }
}
