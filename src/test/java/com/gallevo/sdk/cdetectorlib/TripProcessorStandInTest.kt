package com.gallevo.sdk.cdetectorlib

import com.gallevo.sdk.internal.EventType
import com.gallevo.sdk.internal.TripStartMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The stand-in detector the trip and collision jobs read their events from. */
class TripProcessorStandInTest {
    private val events = mutableListOf<CEvent>()
    private val processor = CTripProcessor(CTripProcessor.Config(), object : CTripProcessorCallbackIf() {
        override fun saveEvent(event: CEvent) {
            events.add(event)
        }
    })

    private fun gps(t: Long, speed: Double) = CGps(37.0 + t / 1e8, -122.0, 5, speed, 90, 0, 0, 0, t, speed)
    private fun push(t: Long, g: Double) =
        CMotion(0.0, -g * CTripProcessor.G, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, false, t)

    @Test
    fun aHardPushIsOneCollisionAndAMilderOneLaterANearCollision() {
        processor.addEventDetector("crash", cdetectorlibJNI.COLLISION)
        processor.addEventDetector("near", cdetectorlibJNI.NEAR_COLLISION)
        processor.onTripStart(0, TripStartMode.AUTO)
        for (t in 0L..10_000L step 1000) processor.process(gps(t, 20.0))

        processor.process(push(11_000, 5.0))
        processor.process(push(13_000, 5.0)) // within 10 s: the same collision
        processor.process(push(30_000, 3.0))
        processor.process(push(45_000, 1.0)) // ordinary driving

        assertEquals(listOf(EventType.Collision, EventType.NearCollision), events.map { it.eventType })
        assertEquals("crash", events[0].eventDetectorId)
        val collision = CCollisionEvent(events[0])
        assertTrue(collision.l())
        assertEquals(5.0, collision.i(), 0.01)
        assertEquals(20.0, collision.j(), 0.01)
        assertEquals(CCollisionEvent.Direction.FRONT, collision.g())
    }

    @Test
    fun theTripEndsAfterFiveMinutesWithoutMoving() {
        processor.onTripStart(0, TripStartMode.AUTO)
        processor.process(gps(0, 15.0))
        processor.process(gps(60_000, 15.0))
        processor.process(gps(300_000, 0.5))
        assertTrue(processor.checkTripState())
        processor.process(gps(361_000, 0.0))
        assertFalse(processor.checkTripState())
    }
}
