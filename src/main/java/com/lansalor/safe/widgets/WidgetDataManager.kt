/*
 * Builds the emergency button widget's remote views from stored widget data and pushes them to
 * every placed instance. Each redraw reads the repository and wires three click targets to pending
 * intents. These intents open the home destination in the main activity with the onboarding
 * activity on top. The redraw also toggles three containers from the alarm and logged-out flags.
 * The provider, worker, boot receiver and notification helper reach this code through the lazily
 * created shared instance.
 */
package com.lansalor.safe.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import androidx.core.os.bundleOf
import androidx.navigation.NavDeepLinkBuilder
import com.lansalor.data.repositories.WidgetDataRepository
import com.lansalor.logger.ArloLog
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.onboarding.OnboardingActivity

/**
 * This class is responsible for setting/updating widget information.
 * it sets data on remote view and the updates [AppWidgetManager].
 */
class WidgetDataManager {
    companion object {
        val TAG: String = WidgetDataManager::class.java.simpleName
        /**
         * Returned by getInstance once it is set. Before that, getInstance creates it inside the
         * companion lock.
         */
        private var INSTANCE: WidgetDataManager? = null

        fun getInstance(): WidgetDataManager =
            INSTANCE ?: synchronized(this) {
                WidgetDataManager().also { INSTANCE = it }
            }

        /**
         * Separate request codes keep the three pending intents apart. Intents that differ only in
         * extras would otherwise count as the same one, and FLAG_UPDATE_CURRENT would overwrite
         * the earlier extras.
         */
        const val REQUEST_CODE_WIDGET_BUTTON = 123
        const val REQUEST_CODE_LOGGED_OUT = 124
        const val REQUEST_CODE_EMERGENCY_IN_PROGRESS = 125
        /**
         * Extra keys set on the onboarding intent in getPendingIntent.
         */
        const val IS_DEEP_LINK = "isDeepLink"
        const val IS_WIDGET = "isWidget"
    }

    /** This method updates widget information. */
    fun updateWidgetData(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)

        // Read again on every call, so each redraw reflects the data most recently written. The
        // flags are nullable, and only an explicit true counts.
        val widgetData = WidgetDataRepository(context).readWidgetData()

        RemoteViews(
            context.packageName,
            R.layout.widget_emergency_button
        ).apply {
            // Button clicks.
            setOnClickPendingIntent(
                R.id.emergency_button, getPendingIntent(
                    context = context,
                    createAlarm = true,
                    requestCode = REQUEST_CODE_WIDGET_BUTTON
                )
            )

            // Tapping the responders view during an alarm opens the same screens without the
            // alarm-creation argument.
            setOnClickPendingIntent(
                R.id.emergency_responders_container,
                getPendingIntent(
                    context = context,
                    createAlarm = false,
                    requestCode = REQUEST_CODE_EMERGENCY_IN_PROGRESS
                )
            )

            // Carries the alarm argument like the main button, but under its own request code.
            setOnClickPendingIntent(
                R.id.user_logged_out_container,
                getPendingIntent(
                    context = context,
                    createAlarm = true,
                    requestCode = REQUEST_CODE_LOGGED_OUT
                )
            )

            // Views.
            setViewVisibility(
                R.id.button_container,
                if (widgetData.alarmStarted == true) View.GONE else View.VISIBLE
            )

            // alarmStarted swaps the two containers: true shows the responders and hides the
            // button, while false or null does the reverse.
            setViewVisibility(
                R.id.emergency_responders_container,
                if (widgetData.alarmStarted == true) View.VISIBLE else View.GONE
            )

            // This does not depend on alarmStarted, so the logged-out container can show together
            // with either of the other two.
            setViewVisibility(
                R.id.user_logged_out_container,
                if (widgetData.userLoggedOut == true) View.VISIBLE else View.GONE
            )

            // Update the widget.
            appWidgetManager.updateAppWidget(
                ComponentName(context, EmergencyButtonWidget::class.java),
                this
            )
        }
    }

    /**
     * Builds a back stack of the deep-linked main activity followed by the onboarding activity.
     * Onboarding opens on top, and going back leads to the home destination.
     */
    private fun getPendingIntent(
        context: Context,
        createAlarm: Boolean = false,
        requestCode: Int = REQUEST_CODE_WIDGET_BUTTON
    ): PendingIntent? {
        ArloLog.d(
            EmergencyButtonWidget.TAG,
            "Pending intent with create alarm: $createAlarm"
        )

        // The logic is 1. Deep link to main activity, 2. Go on to onboardingActivity.

        // 1. Deep link to home screen.
        var navDeepLinkBuilder =
            NavDeepLinkBuilder(context)
                .setGraph(R.navigation.nav_graph)
                .setDestination(R.id.navPersonalSafety)
                .setComponentName(MainActivity::class.java)

        // Only the alarm-creating targets carry the alarmCreationType argument; the responders
        // target gets none.
        if (createAlarm) {
            val bundle = bundleOf("alarmCreationType" to 3)
            navDeepLinkBuilder = navDeepLinkBuilder.setArguments(bundle)
        }

        val stackBuilder = navDeepLinkBuilder.createTaskStackBuilder()

        // 2. Continue on to Onboarding activity.
        val onboardingActivityIntent = Intent(context, OnboardingActivity::class.java).apply {
            putExtra(IS_DEEP_LINK, true)
            putExtra(IS_WIDGET, true)
        }
        // Added after the deep-link entries, so it becomes the top of the launched stack.
        stackBuilder.addNextIntent(onboardingActivityIntent)

        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with this request
        // code, so each redraw refreshes the arguments.
        return stackBuilder.getPendingIntent(
            requestCode,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
