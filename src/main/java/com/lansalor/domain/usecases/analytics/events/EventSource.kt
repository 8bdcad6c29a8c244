/*
 * Fixed set of singleton sources that tag where an analytics event came from. toString returns the
 * snake_case source name, so string templates embed it directly.
 */
package com.lansalor.domain.usecases.analytics.events

sealed class EventSource(val sourceName:String) {

    override fun toString() = sourceName

    object BottomNavBarSource : EventSource("bottom_bar")
    object PersonalSource : EventSource("personal_safety")
    object CarSource : EventSource("car_safety")
    object FamilySource : EventSource("family_safety")
    object UserProfileSource : EventSource("user_profile")
    object MemberDetailsSource : EventSource("member_details")
    object WidgetSource : EventSource("widget")
}
