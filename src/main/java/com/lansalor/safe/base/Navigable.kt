/*
 * Two ways to post an event: fire-and-forget, or suspending until queued.
 */
package com.lansalor.safe.base

interface Navigable {
    fun navEvent(navEvent: NavEvent)
    suspend fun navEventBlocking(navEvent: NavEvent)
}
