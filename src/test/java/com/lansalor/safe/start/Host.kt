package com.lansalor.safe.start

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.textfield.TextInputLayout
import com.lansalor.commonaccount.AccountTestSupport
import com.lansalor.safe.AppProcess
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/**
 * What the device does around the app here: starts the activities the app asks for (one stack),
 * resumes the one below when the top one finishes, and shows what is on screen.
 */
class Host {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val stack = ArrayList<ActivityController<out Activity>>()

    init {
        AppProcess.setAndroidId()
        AppProcess.bindBluetoothService()
    }

    val top: Activity get() = stack.last().get()

    /** Starts the app from its launcher icon. */
    fun launch() = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** Runs the app until the condition holds: activities start and finish, answers arrive on other threads. */
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(app).nextStartedActivity
            when {
                next != null -> start(next)
                top.isFinishing -> {
                    stack.removeLast().pause().stop().destroy()
                    stack.lastOrNull()?.restart()?.resume()
                }
                condition() -> return
                else -> {
                    check(System.currentTimeMillis() < end) { "timed out waiting for $what; on screen: ${top.javaClass.simpleName} ${texts()}" }
                    Thread.sleep(20)
                }
            }
        }
    }

    /** Closes every activity, as when the user leaves the app; its data stays. */
    fun close() {
        while (stack.isNotEmpty()) stack.removeLast().pause().stop().destroy()
    }

    private fun start(intent: Intent) {
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) close()
        stack.lastOrNull()?.pause()?.stop()
        val activity = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack += Robolectric.buildActivity(activity, intent).setup()
        AccountTestSupport.nameNetworks(top)
    }

    fun <T : View> view(id: Int): T = top.findViewById(id)

    /** The texts on screen, top to bottom: shown text views' texts, or the hint of an empty field. */
    fun texts(): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            val text = when (view) {
                is TextInputLayout -> view.editText?.text?.ifEmpty { view.hint }
                is TextView -> view.text.ifEmpty { view.hint }
                else -> null
            }
            if (!text.isNullOrBlank()) texts += text.toString()
            if (view is ViewGroup && view !is TextInputLayout) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(top.window.decorView)
        return texts
    }

    /** Prints the screen's texts and draws it into target/screenshots/<name>.png. */
    fun show(name: String): File {
        val root = top.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[app] ${top.javaClass.simpleName}: ${texts().joinToString(" | ")}")
        println("[app] screenshot: $file")
        return file
    }
}
