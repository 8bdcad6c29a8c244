/*
 * Names analytics events, and toString yields that name, so a tap on "login" becomes
 * "login_tapped".
 */
package com.lansalor.domain.usecases.analytics.events

sealed class AnalyticsEvent(val name: String) {

    override fun toString() = name

    data class GenericEvent(val eventName: String) : AnalyticsEvent(eventName)
    data class TapEvent(val componentName: String) : AnalyticsEvent("${componentName}_tapped")
}
