package com.lansalor.safe.dashboard.popups

import com.lansalor.commonaccount.AccountTestSupport.waitFor
import com.lansalor.safe.AppProcess
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The popup queue: one overlay at a time, the highest priority first, the next one when it is dismissed. */
@RunWith(RobolectricTestRunner::class)
class PopupQueueTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun end() = AppProcess.end()

    @Test
    fun higherPriorityShowsFirstAndDismissingRevealsTheNext() {
        ManagedViewDisplayCoordinator.clear()
        // The clear's own emission happens before anyone collects, so it cannot appear in the list
        // below.
        Thread.sleep(200) // the clear's own emission, before anyone listens
        val offline = ViewTypeData.MemberOfflineData("m1")
        val trial = ViewTypeData.TrialDaysRemainingData(3)
        val alarm = ViewTypeData.AlarmPersonalGetHelpData("alarm-1", "u1", "Ann")
        // nothing listens yet: the popup is dropped, not queued
        ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.TrialDaysRemainingData(7)))

        val shown = Collections.synchronizedList(mutableListOf<String?>())
        // Unconfined runs the collector on this thread until it first suspends, so it is already
        // subscribed when launch returns and before the first send.
        val listener = CoroutineScope(Dispatchers.Unconfined)
        listener.launch { ManagedViewDisplayCoordinator.displayRequests.collect { shown += it?.viewType?.id } }
        fun step(event: ManagedEvent, expected: ViewTypeData?) {
            ManagedViewDisplayCoordinator.send(event)
            // The isNotEmpty check keeps an empty list from matching a null expectation, since its
            // lastOrNull is also null.
            waitFor("${expected?.id} on top") { shown.lastOrNull() == expected?.id && shown.isNotEmpty() }
        }
        try {
            step(ManagedEvent.ShowUiEvent(offline), offline)
            step(ManagedEvent.ShowUiEvent(trial), trial)
            step(ManagedEvent.ShowUiEvent(alarm), alarm)
            // a second copy of a queued, lower popup changes nothing
            ManagedViewDisplayCoordinator.send(ManagedEvent.ShowUiEvent(ViewTypeData.MemberOfflineData("m1")))
            // Gives the duplicate time to emit, if it were going to.
            Thread.sleep(200)
            // Any leading nulls (no popup on top) are dropped. The duplicate must have added no
            // entry after the alarm.
            assertEquals(listOf(offline.id, trial.id, alarm.id), shown.toList().dropWhile { it == null })

            step(ManagedEvent.DismissUiEvent(ViewType.AlarmGetHelp, alarm.id), trial)
            step(ManagedEvent.DismissUiEvent(ViewType.TrialDaysRemaining, trial.id), offline)
            step(ManagedEvent.DismissUiEvent(ViewType.MemberOffline, offline.id), null)
        } finally {
            // Stops the collector so it does not outlive the test and keep collecting in the next
            // one.
            listener.cancel()
        }
    }
}
