/*
 * Pairs an analytics event with its source. Both infix helpers build the same pair from either
 * side, such as BottomNavBarSource forEvent event.
 */
package com.lansalor.domain.usecases.analytics.events

data class FirebaseEvent(val event: AnalyticsEvent, val source: EventSource)

infix fun EventSource.forEvent(event: AnalyticsEvent) = FirebaseEvent(event, this)
infix fun AnalyticsEvent.withSource(source: EventSource) = FirebaseEvent(this, source)
