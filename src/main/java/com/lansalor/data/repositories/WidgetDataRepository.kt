/*
 * Persists the widget's alarm-started and user-logged-out flags as booleans in a private
 * SharedPreferences file and reads them back as WidgetData. Writes skip null fields and commit
 * each flag synchronously in its own edit. With a null Context every write does nothing and reads
 * return both fields null.
 */
package com.lansalor.data.repositories

import android.content.Context
import android.content.SharedPreferences
import com.lansalor.domain.actions.widgets.WidgetDataActions
import com.lansalor.domain.usecases.widgets.WidgetData

class WidgetDataRepository(context: Context?) : WidgetDataActions {
    private val preferenceName = "preference_repository"

    private val preferences = context?.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

    companion object {
        private const val WIDGET_DATA_ALARM_STARTED_KEY = "WIDGET_DATA_ALARM_STARTED"
        private const val WIDGET_DATA_USER_LOGGED_OUT_KEY = "WIDGET_DATA_USER_LOGGED_OUT"
    }

    override fun writeWidgetData(widgetData: WidgetData) {
        widgetData.alarmStarted?.let {
            preferences?.edit()?.putBoolean(WIDGET_DATA_ALARM_STARTED_KEY, it)?.commit()
        }
        widgetData.userLoggedOut?.let {
            preferences?.edit()?.putBoolean(WIDGET_DATA_USER_LOGGED_OUT_KEY, it)?.commit()
        }
    }

    /**
     * A key that was never written reads as false, so it cannot be told apart from a stored false.
     */
    override fun readWidgetData(): WidgetData {
        return WidgetData(
            alarmStarted = preferences?.getBoolean(WIDGET_DATA_ALARM_STARTED_KEY, false),
            userLoggedOut = preferences?.getBoolean(WIDGET_DATA_USER_LOGGED_OUT_KEY, false)
        )
    }
}
