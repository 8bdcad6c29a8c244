package com.gallevo.sdk.internal

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.test.core.app.ApplicationProvider
import com.gallevo.sdk.data.Event
import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.data.Trip
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var store: DataStore

    @Before
    fun open() {
        store = DataStore.create(context, "driver000001")
    }

    @After
    fun close() {
        store.close()
        DataStore.clearInstance()
    }

    private fun gps(timestamp: Long, speed: Double) = GPS.Builder().setTimestamp(timestamp).setRawSpeed(speed).build()

    @Test
    fun pointsAreKeptByClassTimeAndEventTypeAndReadBackInRange() {
        val trip = Trip().apply { timestamp = 1_000; timestampEnd = 5_000 }
        store.save(trip)
        store.save(Trip().apply { timestamp = 1_000; timestampEnd = 9_000 })
        store.save(Event.Builder(InternalEventType.HardBrake, "brake", 2_000, true).build())
        store.save(Event.Builder(InternalEventType.PhoneUse, "phone", 2_000, true).build())
        (1..5).forEach { store.save(gps(it * 1_000L, it.toDouble())) }

        assertEquals(9_000, store.getDataPoint(Trip::class.java, 1_000).timestampEnd)
        assertEquals(1, store.getDataPoints(Trip::class.java, 0, Long.MAX_VALUE, -1).size)
        assertEquals(2, store.getEvents(0, 10_000, false).size)
        assertEquals(listOf(InternalEventType.PhoneUse),
            store.getEventsOfType(0, 10_000, InternalEventType.PhoneUse).map { it.eventType })
        assertEquals(listOf(4_000L, 3_000L),
            store.getDataPoints(GPS::class.java, 2_000, 4_000, 2, DataStore.SortOrder.DESC).map { it.timestamp })
        assertNull(store.getDataPoint(Trip::class.java, 2_000))

        assertEquals(2, store.deleteDataPoints(GPS::class.java, 0, 10_000, 2))
        assertEquals(listOf(3_000L, 4_000L, 5_000L), store.getGpsPoints(0, 10_000).map { it.timestamp })
    }

    @Test
    fun iteratingEventsReturnsThoseSharingATimestampAcrossABatchEnd() {
        (1..1_999).forEach { store.save(Event.Builder(InternalEventType.HardBrake, "brake", it.toLong(), true).build()) }
        store.save(Event.Builder(InternalEventType.HardBrake, "brake", 2_000, true).build())
        store.save(Event.Builder(InternalEventType.PhoneUse, "phone", 2_000, true).build())

        var count = 0
        EventIterator(store, Event::class.java, 0, 10_000).forEach { count++ }

        assertEquals(2_001, count)
    }

    @Test
    fun livePointsAreStoredAndReachListenersOnlyWhileDeliveryIsOn() {
        val received = mutableListOf<Long>()
        object : GatedBroadcastReceiver() {
            override fun handleIntent(c: Context, intent: Intent) {
                received += intent.getParcelableExtra<GPS>("DATA_POINT_EXTRA_KEY")!!.timestamp
            }
        }.register(LocalBroadcastManager.getInstance(context), IntentFilter("com.gallevo.sdk.GPS"))

        store.addDataPoint(gps(1_000, 10.0))
        store.setEventDeliveryEnabled(false)
        store.addDataPoint(gps(2_000, 10.0))
        shadowOf(ZdHandlers.getLooper()).idle()

        assertEquals(listOf(1_000L), received)
        assertEquals(2, store.getGpsPoints(0, 10_000).size)
    }
}
