package com.lansalor.safe.widgets

import android.appwidget.AppWidgetManager
import androidx.navigation.NavController
import androidx.test.core.app.ApplicationProvider
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.AppProcess
import com.lansalor.safe.ArloSafeApplication
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.onboarding.OnboardingActivity
import com.lansalor.domain.usecases.alarms.PERSONAL_TYPE
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The emergency button widget, placed on the home screen: its button opens the app on the personal safety screen with the widget's alarm request, and the launcher records the widget launch. */
@RunWith(RobolectricTestRunner::class)
class EmergencyWidgetTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun end() = AppProcess.end()

    @Test
    fun buttonOpensTheAlarmFlow() {
        val app = ApplicationProvider.getApplicationContext<ArloSafeApplication>()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widgetId = widgets.createWidget(EmergencyButtonWidget::class.java, R.layout.widget_emergency_button)
        widgets.getViewFor(widgetId).findViewById<android.view.View>(R.id.emergency_button).performClick()

        val onboarding = shadowOf(app).nextStartedActivity
        val main = shadowOf(app).nextStartedActivity
        // the main screen's personal safety page with the widget's alarm request, under the launcher that checks the session first
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(OnboardingActivity::class.java.name, onboarding.component!!.className)
        assertEquals(PERSONAL_TYPE, main.getBundleExtra(NavController.KEY_DEEP_LINK_EXTRAS)!!.getInt("alarmCreationType"))

        assertTrue(onboarding.getBooleanExtra(WidgetDataManager.IS_DEEP_LINK, false))
        AppProcess.setAndroidId()
        Robolectric.buildActivity(OnboardingActivity::class.java, onboarding).setup()
        assertTrue(PreferencesRepo.getInstance().widgetTrigger)
    }
}
