package com.lansalor.safe.dashboard.getHelp

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.usecases.alarms.AlarmStatusType
import com.lansalor.domain.usecases.alarms.AlarmTriggeredType
import com.lansalor.safe.AppProcess
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.DashboardTestSupport
import com.lansalor.safe.dashboard.DashboardTestSupport.awaitScreen
import com.lansalor.safe.dashboard.DashboardTestSupport.view
import com.lansalor.commonaccount.AccountTestSupport.waitFor
import com.lansalor.safe.pinTraining.createEnterPin.EnterPinFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The home tab with an active alarm: its status in the history, then the user's PIN cancelling it.
 */
@RunWith(RobolectricTestRunner::class)
class GetHelpTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun tearDown() = DashboardTestSupport.tearDown()

    @Test
    fun activeAlarmOpensItsStatusAndThePinCancelsIt() {
        AppProcess.signIn("ada@dashboard.example")
        val alarmId = runBlocking {
            // the PIN typed later with the keys two, four, six, eight.
            UserRepo.getInstance().createPin("2468")
            // the !! fails the test if the alarm is not created.
            AlarmRepo.instance.createAlarm(emptyList(), AlarmTriggeredType.PERSON, null, 0, 40.71, -74.0)!!
        }

        // the home tab finds the alarm and the popup queue opens its status screen
        val activity = DashboardTestSupport.launchMainActivity()
        // the first screen of the main activity, with no navigation.
        val getHelp = awaitScreen<GetHelpFragment>(activity)
        val history = getHelp.view<RecyclerView>(R.id.get_help_list)
        waitFor("the alarm's status") { history.adapter!!.itemCount > 0 }
        val row = history.findViewHolderForAdapterPosition(0)!!.itemView
        // row 0 is the alarm just made, still active.
        assertEquals(AlarmStatusType.ACTIVE.statusFriendlyName, row.findViewById<TextView>(R.id.help_update_info).text.toString())

        getHelp.view<android.view.View>(R.id.get_help_button).performClick()
        val pin = awaitScreen<EnterPinFragment>(activity)
        // the keys in the PIN's order.
        listOf(R.id.keypad_two, R.id.keypad_four, R.id.keypad_six, R.id.keypad_eight).forEach {
            pin.view<android.view.View>(it).performClick()
        }
        waitFor("the alarm cancelled") {
            // this alarm alone, picked by its id.
            runBlocking { AlarmRepo.instance.getUserAlarms() }.single { it.alarmId == alarmId }.alarmStatus == AlarmStatusType.CANCELED
        }
    }
}
