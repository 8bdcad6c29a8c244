/*
 * Stateless helpers used across the app: US-locale date and time formatting, status bar and size
 * setup, a circular initial avatar, staleness and distance checks for family member locations, and
 * lookups of manifest meta-data, battery optimization and button model IDs. Each function works
 * only from its arguments, the clock or a Context, except the battery check, which reads
 * AppArchitecture's application context. No state is kept between calls, so they need no
 * particular order.
 */
package com.lansalor.safe.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.os.Environment
import android.os.PowerManager
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.lansalor.safe.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object Utils {

    /**
     * Only builds the File object under the external Movies directory, so nothing is created on
     * disk. The extension is appended as given, so it needs its own dot: "clip" with ".mp4" gives
     * "clip.mp4". A null or empty name falls back to the current epoch millis.
     */
    fun createTimestampedFile(context: Context, fileName: String? = null, extension: String): File {
        val fileDirectory = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        val createdFileTimestamp = System.currentTimeMillis()

        var organizedFileName = ""
        if (!fileName.isNullOrEmpty())
            organizedFileName = "$fileName"
        else
            organizedFileName = "$createdFileTimestamp"

        organizedFileName += extension

        return File(fileDirectory, organizedFileName)
    }

    /**
     * The formatters below pin Locale.US so month and weekday names stay English whatever the
     * device language is.
     */
    fun formatShortenedTextDateString(timeStamp: Long) : String {
        val sdf = SimpleDateFormat("MM/dd", Locale.US)
        return sdf.format(Date(timeStamp))
    }

    fun formatShortenedTextDateStringForCheckIn(timeStamp: Long) : String {
        val sdf = SimpleDateFormat("MMMM dd", Locale.US)
        return sdf.format(Date(timeStamp))
    }

    /**
     * Drops every non-digit, so "+1 (555) 123-4567" becomes "15551234567".
     */
    fun toPhoneDigitsOnly(number: String): String {
        return number.replace("[^0-9]".toRegex(), "")
    }

    fun formatTextDateString(timeStamp: Long) : String {
        val sdf = SimpleDateFormat("EEEE MMMM dd", Locale.US)
        return sdf.format(Date(timeStamp))
    }

    fun formatTimeString(timeStamp: Long) : String {
        val sdf = SimpleDateFormat("h:mm aa", Locale.US)
        return sdf.format(Date(timeStamp))
    }

    /**
     * month is Calendar's zero-based value, so 0 prints as "01". The year prints with two digits,
     * and the current time of day is kept in the Calendar but not shown.
     */
    fun formatArloDateString(month: Int, day: Int, year: Int): String {
        val sdf = SimpleDateFormat("MM-dd-yy", Locale.US)
        val date = Calendar.getInstance()
        date.set(Calendar.MONTH, month)
        date.set(Calendar.DAY_OF_MONTH, day)
        date.set(Calendar.YEAR, year)
        return sdf.format(Date(date.timeInMillis))
    }

    /**
     * Dark status bar icons (the light-status-bar flag) are set only outside night mode. Both
     * branches let content draw under the transparent bar.
     */
    fun setupStatusBar(window: Window) {
        window.statusBarColor = Color.TRANSPARENT
        val context = window.context
        if (isDarkModeEnabled(context))
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        else
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

    }

    fun getScreenHeight(context: Context): Int =
        context.resources.displayMetrics.heightPixels

    fun getScreenWidth(context: Context): Int =
        context.resources.displayMetrics.widthPixels

    /**
     * Null resources or configuration ends the chain with null, which counts as not dark.
     */
    private fun isDarkModeEnabled(context: Context): Boolean {
        val isDarkMode = when (context.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)) {
            Configuration.UI_MODE_NIGHT_YES -> true
            else -> false
        }
        return isDarkMode
    }

    fun hideSoftKeyboard(activity: Activity) {
        val inputMethodManager: InputMethodManager =
            activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE)
                as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
    }

    fun convertDpToPx(context: Context, dp: Float) = dp * context.resources.displayMetrics.density

    /**
     * Only MANUAL tracking can be stale. The gap is truncated to whole minutes and must exceed 20,
     * so 20 min 59 s is fresh and 21 min is stale. A future timestamp gives a negative gap, which
     * is fresh.
     */
    fun familyMemberLocationIsStale(trackingModeType: TrackingModeType, lastKnowTimeStamp: Long): Boolean {
        if (trackingModeType == TrackingModeType.MANUAL) {
            val currentTimeStamp = System.currentTimeMillis()
            val timeSinceLastUpdate =
                TimeUnit.MILLISECONDS.toMinutes(currentTimeStamp - lastKnowTimeStamp)

            if (timeSinceLastUpdate > 20) { return true }
            else return false
        }
        else { return false }
    }

    /**
     * If the power service isn't available as a PowerManager, the result defaults to true.
     */
    fun appIsIgnoringBatteryOptimizations(): Boolean {
        val packageName: String = AppArchitecture.applicationContext.packageName
        val systemService = AppArchitecture.applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
        return systemService?.isIgnoringBatteryOptimizations(packageName) ?: true
    }

    fun drawCircle(backgroundColor: Int) = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(backgroundColor)
    }
    /**
     * Draws on a fixed 150x150 px bitmap: a filled shape in the color resource, then the first
     * character of name, uppercased, in white. A null name draws a space.
     */
    fun createRoundedImageWithInitials(context: Context, colorRes: Int, name: String?): Bitmap {
        val initialIcon = name?.take(1)?.uppercase() ?: " "
        val bitmap = Bitmap.createBitmap(150,150, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint().apply {
            color = getIconColorFromColorRes(context, colorRes)
            isAntiAlias = true
            style = Paint.Style.FILL
        }

        val textPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.white)
            textSize = context.resources.getDimension(R.dimen.family_member_image_initial_size)
        }

        val rect = Rect(0, 0, 150, 150)
        val rectF = RectF(rect)
        // Radii of 150 px times density are at least half the side, so the rounded rect becomes a
        // full circle.
        canvas.drawRoundRect(rectF, 150f * context.resources.displayMetrics.density, 150f  * context.resources.displayMetrics.density, paint)

        val xPos = (canvas.width.toFloat() - textPaint.measureText(initialIcon)) / 2
        // Ascent is negative, so this moves the baseline below the middle to centre the glyphs:
        // ascent -30 and descent 10 give 75 + 10 = 85.
        val yPos = (canvas.height / 2 - (textPaint.descent() + textPaint.ascent()) / 2)

        canvas.drawText(initialIcon, xPos, yPos, textPaint)

        return bitmap
    }

    private fun getIconColorFromColorRes(context: Context, colorRes: Int): Int =
        ContextCompat.getColor(context, colorRes)

    private const val ARLO_BUTTON_MODEL_ID = "ASB1001"
    private const val BLE_BUTTON_MODEL_ID_NAS = "ASB1001P-100NAS" //Nas model ID string

    /**
     * Both known IDs map to the base ID. Any other value is logged as an error and returned
     * unchanged.
     */
    fun getArloButtonModelId(bleModelId: String): String {
        val modelID = when (bleModelId) {
            BLE_BUTTON_MODEL_ID_NAS, ARLO_BUTTON_MODEL_ID -> ARLO_BUTTON_MODEL_ID
            else -> {
                ArloLog.e(getTAG(), "No Arlo model ID found for model $bleModelId")
                bleModelId //Returns the original model name if no match found
            }
        }
        return modelID
    }

    fun getGcpKey(applicationContext: Context): String {
        val app = applicationContext.packageManager.getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
        return app.metaData.get("gcpKeyValue").toString()
    }

    /**
     * A missing coordinate counts as significant. Otherwise the points must be more than 20 m
     * apart, so exactly 20 m is not.
     */
    fun hasSignificantLocationChange(startLatitude: Double?, startLongitude: Double?, endLatitude: Double?, endLongitude: Double?): Boolean {
        return if (startLatitude == null || startLongitude == null || endLatitude == null || endLongitude == null) { true } else { distanceBetweenLatLong(startLatitude, startLongitude, endLatitude, endLongitude) > 20 } //In meters
    }

    /**
     * results[0] receives the distance in meters. The other slots get bearings and are ignored.
     */
    fun distanceBetweenLatLong(startLatitude: Double, startLongitude: Double, endLatitude: Double, endLongitude: Double): Double {
        val results = FloatArray(3)
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results)
        return results[0].toDouble()
    }


}
