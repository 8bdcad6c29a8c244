/*
 * Each on* callback queues its point and emits points in timestamp order while all three queues
 * hold data. When a queue reaches its cap (8 GPS, 40 motion or 20 taps), it emits its oldest point
 * whatever the other queues hold, so one silent stream cannot hold the other two forever.
 * onTimestamp flushes every buffered point in merged order and only then forwards the timestamp.
 */
package com.gallevo.sdk.internal

import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.data.Motion
import com.gallevo.sdk.data.PhoneScreenTap
import java.util.ArrayDeque

/**
 * A 3-way sort and merge between the sensor stream for sensor updates and screen taps. Works based
 * on buffers. When all the buffers have points, the oldest point across them is emitted.
 */
internal abstract class SensorStreamSorter(
    dataStore: DataStore,
    beginTimestampMs: Long,
    isTripStart: Boolean
) : DataDetector(dataStore, beginTimestampMs, isTripStart) {

    private val gpsQueue = ArrayDeque<GPS>(8)
    private val motionQueue = ArrayDeque<Motion>(40)
    private val tapQueue = ArrayDeque<PhoneScreenTap>(20)

    override fun onGps(point: GPS) {
        gpsQueue.addLast(point)
        drainInTimeOrder()
        // On overflow the oldest GPS point is emitted even if an older motion or tap point is
        // still queued, so order across streams is no longer strict; within one stream, order
        // stays first in, first out.
        if (gpsQueue.size >= 8) {
            emitGps(gpsQueue.pollFirst()!!)
        }
    }

    override fun onMotion(motionPoint: Motion) {
        motionQueue.addLast(motionPoint)
        drainInTimeOrder()
        if (motionQueue.size >= 40) {
            emitMotion(motionQueue.pollFirst()!!)
        }
    }

    override fun onPhoneScreenTap(tapPoint: PhoneScreenTap) {
        tapQueue.addLast(tapPoint)
        drainInTimeOrder()
        if (tapQueue.size >= 20) {
            emitScreenTap(tapQueue.pollFirst()!!)
        }
    }

    /**
     * Drains the queue in timestamp order of the elements
     */
    private fun drainInTimeOrder() {
        // Stops as soon as any queue empties, because a later arrival on that stream could be
        // older than the heads that remain.
        while (gpsQueue.isNotEmpty() && tapQueue.isNotEmpty() && motionQueue.isNotEmpty()) {
            val gps = gpsQueue.peekFirst() ?: return
            val tap = tapQueue.peekFirst() ?: return
            val motion = motionQueue.peekFirst() ?: return
            // Find the lowest and drain till we hit highest
            if (gps.timestamp <= tap.timestamp) {
                // Ties go to GPS first, then taps over motion. With all heads at 100, GPS is
                // emitted; next, with GPS at 200, the tap is emitted before the motion point.
                if (gps.timestamp <= motion.timestamp) {
                    gpsQueue.removeFirst()
                    emitGps(gps)
                } else {
                    motionQueue.removeFirst()
                    emitMotion(motion)
                }
            } else {
                if (tap.timestamp <= motion.timestamp) {
                    tapQueue.removeFirst()
                    emitScreenTap(tap)
                } else {
                    motionQueue.removeFirst()
                    emitMotion(motion)
                }
            }
        }
    }

    override fun onTimestamp(timestampMillis: Long) {
        while (gpsQueue.isNotEmpty() || tapQueue.isNotEmpty() || motionQueue.isNotEmpty()) {
            // An empty queue reads as Long.MAX_VALUE, so it never wins a comparison against a real
            // point.
            val gpsTimestamp = gpsQueue.peekFirst()?.timestamp ?: Long.MAX_VALUE
            val tapTimestamp = tapQueue.peekFirst()?.timestamp ?: Long.MAX_VALUE
            val motionTimestamp = motionQueue.peekFirst()?.timestamp ?: Long.MAX_VALUE
            // We can freely run out of points as time has forwarded on.
            if (gpsTimestamp == motionTimestamp &&
                motionTimestamp == tapTimestamp &&
                gpsTimestamp == Long.MAX_VALUE) {
                break
            }
            // Find the lowest and drain till we hit highest
            if (gpsTimestamp <= tapTimestamp) {
                if (gpsTimestamp <= motionTimestamp) {
                    emitGps(gpsQueue.pollFirst()!!)
                } else if (motionTimestamp != Long.MAX_VALUE) {
                    emitMotion(motionQueue.pollFirst()!!)
                }
            } else {
                if (tapTimestamp <= motionTimestamp) {
                    emitScreenTap(tapQueue.pollFirst()!!)
                } else if (motionTimestamp != Long.MAX_VALUE) {
                    emitMotion(motionQueue.pollFirst()!!)
                }
            }
        }
        // Emitted only after the queues are drained, so subclasses receive every buffered point
        // before this timestamp.
        emitTimestamp(timestampMillis)
    }

    /**
     * Subclass hooks that receive points in merged order, called synchronously from the on*
     * methods.
     */
    abstract fun emitGps(gps: GPS)
    abstract fun emitMotion(motion: Motion)
    abstract fun emitScreenTap(screenTap: PhoneScreenTap)
    abstract fun emitTimestamp(timestamp: Long)

}
