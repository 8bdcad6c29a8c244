package com.lansalor.safe.start

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.companion.CompanionDeviceManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.textfield.TextInputLayout
import com.lansalor.ble.service.BluetoothService
import com.lansalor.commonaccount.AccountTestSupport
import com.lansalor.safe.AppProcess
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowInstrumentation
import java.io.File
import java.time.Duration

/**
 * What the device does around the app here: starts the activities the app asks for (one stack),
 * answers its permission requests, hands a finished activity's result to the one that asked for it,
 * resumes the one below when the top one finishes, runs the app's scheduled work and shows what is
 * on screen.
 */
class Host {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val stack = ArrayList<Started>()

    /** An activity on the stack and the intent that started it. */
    private class Started(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int)

    /** The permissions the user refuses when the app asks; the rest are granted. */
    val refused = mutableSetOf<String>()

    /** The Bluetooth devices in range, as the system's companion-device chooser offers them; the user picks the first. */
    val nearby = mutableListOf<ScanResult>()

    /** The app's services the system runs: one instance each, started and bound. */
    private val services = HashMap<ComponentName, ServiceController<out Service>>()
    private var association: CompanionDeviceManager.Callback? = null
    private val connections = HashSet<ServiceConnection>()

    init {
        AppProcess.start()
        services[ComponentName(app, BluetoothService::class.java)] = AppProcess.bindBluetoothService()
        AppProcess.onEnd { close(); services.values.forEach { it.destroy() } }
    }

    val top: Activity get() = stack.last().controller.get()

    /** Starts the app from its launcher icon. */
    fun launch() = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1)

    /** Runs the app until the condition holds: activities start and finish, answers arrive on other threads. */
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            AppProcess.runScheduledWork()
            shadowOf(Looper.getMainLooper()).idle()
            offerChooser()
            runServices()
            // the started activity and its request code, both lists kept in step
            val next = shadowOf(app).nextStartedActivity?.let { nextForResult.invoke(instrumentation) as ShadowActivity.IntentForResult }
            when {
                next != null -> start(next.intent, next.requestCode)
                stack.isNotEmpty() && top.isFinishing -> {
                    val finished = stack.removeLast()
                    finished.controller.pause().stop().destroy()
                    val below = stack.lastOrNull()?.controller ?: continue
                    val result = shadowOf(finished.controller.get())
                    if (finished.requestCode >= 0) shadowOf(below.get()).receiveResult(finished.intent, result.resultCode, result.resultIntent)
                    below.restart().resume()
                }
                stack.any { it.controller.get().isFinishing } ->
                    stack.removeAll(stack.filter { it.controller.get().isFinishing }.onEach { it.controller.destroy() })
                condition() -> return
                else -> {
                    check(System.currentTimeMillis() < end) { "timed out waiting for $what; on screen: ${stack.lastOrNull()?.let { "${top.javaClass.simpleName} ${texts()}" }}" }
                    // time passes on the device too: the app's delayed work and its players' clocks move on
                    Thread.sleep(20)
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                }
            }
        }
    }

    /** Closes every activity, as when the user leaves the app; its data stays. Only the top one is resumed. */
    fun close() {
        stack.removeLastOrNull()?.controller?.pause()?.stop()?.destroy()
        while (stack.isNotEmpty()) stack.removeLast().controller.destroy()
    }

    /** The user switches to another app and back: the top activity stops and starts again. */
    fun reopen() {
        stack.last().controller.pause().stop()
        stack.last().controller.restart().resume()
    }

    private val instrumentation = Shadow.extract<ShadowInstrumentation>(InstrumentationRegistry.getInstrumentation())
    private val nextForResult = ShadowInstrumentation::class.java.getDeclaredMethod("getNextStartedActivityForResult").apply { isAccessible = true }

    private fun start(intent: Intent, requestCode: Int) {
        if (intent.action == PERMISSION_REQUEST) return answerPermissions(intent)
        if (intent.action == CHOOSER) return pickNearby()
        // another app's screen (settings, a browser, a chooser): the host has none, the app stays
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.takeIf { it.packageName == app.packageName }?.let { ComponentName(it.packageName, it.name) } ?: return
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) close()
        stack.lastOrNull()?.controller?.pause()?.stop()
        val activity = Class.forName(component.className).asSubclass(Activity::class.java)
        stack += Started(Robolectric.buildActivity(activity, intent).setup(), intent, requestCode)
        AccountTestSupport.nameNetworks(top)
    }

    /** The system's permission dialog: the user's answer, as [refused] says, goes back to the activity that asked. */
    private fun answerPermissions(request: Intent) {
        val names = request.getStringArrayExtra("$PERMISSION_EXTRA.REQUEST_PERMISSIONS_NAMES").orEmpty()
        val granted = names.filter { it !in refused }
        shadowOf(app).grantPermissions(*granted.toTypedArray())
        shadowOf(app).denyPermissions(*(names.toList() - granted.toSet()).toTypedArray())
        val results = names.map { if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(top).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("$PERMISSION_EXTRA.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("$PERMISSION_EXTRA.REQUEST_PERMISSIONS_RESULTS", results.toIntArray()))
    }

    /** A companion-device request: the system lists what is in range behind the chooser it hands the app. */
    private fun offerChooser() {
        val request = shadowOf(app.getSystemService(CompanionDeviceManager::class.java)).lastAssociationCallback
        if (request == null || request === association) return
        association = request
        request.onAssociationPending(PendingIntent.getActivity(app, 0, Intent(CHOOSER), PendingIntent.FLAG_IMMUTABLE).intentSender)
    }

    /** The chooser: the user picks the first device in range; the system associates it and tells the app which. */
    private fun pickNearby() {
        val picked = nearby.firstOrNull() ?: return
        shadowOf(app.getSystemService(CompanionDeviceManager::class.java)).addAssociation(picked.device.address)
        shadowOf(picked.device).setBondState(BluetoothDevice.BOND_BONDED)
        val request = shadowOf(top).lastIntentSenderRequest
        shadowOf(top).internalCallDispatchActivityResult(null, request.requestCode, Activity.RESULT_OK,
            Intent().putExtra(CompanionDeviceManager.EXTRA_DEVICE, picked))
    }

    /**
     * The services the app started: Robolectric lists a bind among them too, so the binds made since
     * the last round (new connections) are passed over; the bound service already has its binder.
     */
    private fun runServices() {
        val bound = shadowOf(app).boundServiceConnections
        connections.retainAll(bound.toSet())
        var binds = bound.count { connections.add(it) }
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            if (binds-- <= 0) startService(intent)
        }
    }

    /** A started service: created once, as the system does, then handed each start. */
    private fun startService(intent: Intent) {
        val component = intent.component ?: return
        val service = services.getOrPut(component) {
            Robolectric.buildService(Class.forName(component.className).asSubclass(Service::class.java), intent).create().also { created ->
                // for binds to this service only (Robolectric's plain setter answers every bind with it)
                created.get().onBind(intent)?.let { shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(component), component, it) }
            }
        }
        service.get().onStartCommand(intent, 0, services.size)
    }

    private companion object {
        const val CHOOSER = "host.companion.CHOOSER"
        const val PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS"
        const val PERMISSION_EXTRA = "android.content.pm.extra"
    }

    fun <T : View> view(id: Int): T = top.findViewById(id)
        ?: throw IllegalStateException("no ${app.resources.getResourceEntryName(id)} on screen: ${top.javaClass.simpleName} ${texts()}")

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

/**
 * The home screen's widget service, for every run (robolectric.properties): an update for a provider
 * reaches each of its placed widgets, as on a device.
 */
@Implements(AppWidgetManager::class)
class HomeScreenWidgets : ShadowAppWidgetManager() {
    @Implementation
    protected fun updateAppWidget(provider: ComponentName, views: RemoteViews) =
        updateAppWidget(getAppWidgetIds(provider), views)
}
