/*
 * Declares top-level analytics event values, each an AnalyticsEvent built from a fixed string
 * name. Taps on screens and controls use TapEvent, while the widget and crash detection events use
 * GenericEvent. Every value is created by a lazy delegate, so its event object is built only on
 * first read and the same instance is returned afterward.
 */
package com.lansalor.domain.usecases.analytics.events

/**
 * The lazy initializer runs at most once even when threads read it at the same time, so
 * ProfileTapped always yields one shared TapEvent named "profile".
 */
val ProfileTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("profile") }

val EmergencyResponseTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("emergency_response") }

/**
 * The string, not the property name, names the event, so renaming a property leaves its event name
 * unchanged.
 */
val RequestFireResponseTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("request_fire_response") }
val RequestPoliceResponseTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("request_police_response") }
val RequestMedicalResponseTaped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("request_medical_response") }

/**
 * The map events differ only by their string, so each string must stay distinct to keep taps
 * apart.
 */
val MapStyleTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("map_style") }
val SatelliteMapTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("satellite_map") }
val DefaultMapTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("default_map") }
val CenterMeTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("center_me") }
val PlacesTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("places") }
val CheckInTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("check_in") }

val FamilyMemberAnnotationTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("family_member_annotation") }
val FamilyMemberListItemTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("family_member_list_item") }
val AddMemberTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("add_member") }
val SafetyContactsTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("safety_contacts") }
val DayDetailTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("day_detail") }
val UserSettingsTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("user_settings") }
val TextMemberTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("text_member") }
val CallMemberTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("call_member") }
val DirectionsTapped: AnalyticsEvent by lazy { AnalyticsEvent.TapEvent("directions") }

/**
 * Widget events use GenericEvent rather than TapEvent, though they are declared the same way.
 */
val UserAddedWidget: AnalyticsEvent by lazy { AnalyticsEvent.GenericEvent("user_added_widget_to_home_screen") }
val AlarmCreatedUsingWidget: AnalyticsEvent by lazy { AnalyticsEvent.GenericEvent("alarm_created_using_widget") }
val AlarmLeadToEmergencyDispatchThroughWidget: AnalyticsEvent by lazy { AnalyticsEvent.GenericEvent("alarm_emergency_dispatch_widget") }
val FalseAlarmFromWidget: AnalyticsEvent by lazy { AnalyticsEvent.GenericEvent("false_alarm_from_widget") }
val UserRemovedWidget: AnalyticsEvent by lazy { AnalyticsEvent.GenericEvent("user_removed_widget") }
/**
 * The string here is shorter than the property name, so searches for this event must use the
 * string.
 */
val UserCreatedAlarmUsedWidgetOnFreePlan: AnalyticsEvent by lazy { AnalyticsEvent.GenericEvent("created_alarm_widget_free_plan") }

/**
 * The crash detection events cover enabling, attempting and disabling, each under its own string.
 */
val CrashDetectionEnabled: AnalyticsEvent by lazy { AnalyticsEvent.GenericEvent("crash_detection_enabled") }
val CrashDetectionAttempted: AnalyticsEvent by lazy { AnalyticsEvent.GenericEvent("crash_detection_attempted") }
val CrashDetectionDisabled: AnalyticsEvent by lazy { AnalyticsEvent.GenericEvent("crash_detection_disabled") }
