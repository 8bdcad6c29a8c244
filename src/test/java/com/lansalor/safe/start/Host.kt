package com.lansalor.safe.start

import android.app.Activity
import android.app.Application
import android.app.Instrumentation
import android.app.PendingIntent
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.companion.CompanionDeviceManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.BaseColumns
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.textfield.TextInputLayout
import com.lansalor.commonaccount.AccountTestSupport
import com.lansalor.safe.AppProcess
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowInstrumentation
import java.io.File
import java.time.Duration

/**
 * What the device does around the app here: starts the activities the app asks for (one stack; of
 * those started together, only the top one is created, the others when they come to the top),
 * answers its permission requests, hands a finished activity's result to the one that asked for it,
 * resumes the one below when the top one finishes, ends the stack when its task is removed (the
 * caller and those below it on finishAffinity) and lets the runtime collect the screens it ends,
 * runs the app's started services and scheduled work and shows what is on screen.
 */
class Host {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val stack = ArrayList<Started>()

    /** An activity on the stack and the intent that started it; created once it comes to the top. */
    private class Started(val activity: Class<out Activity>, val intent: Intent, val requestCode: Int) {
        lateinit var controller: ActivityController<out Activity>
        val created get() = this::controller.isInitialized
    }

    /** The permissions the user refuses when the app asks; the rest are granted. */
    val refused = mutableSetOf<String>()

    /** The name the user taps in the phone's contact picker (another app); its row goes back to the app as the pick's result. */
    var pickedContact: String? = null

    /** The Bluetooth devices in range, as the system's companion-device chooser offers them; the user picks the first. */
    val nearby = mutableListOf<ScanResult>()

    private var association: CompanionDeviceManager.Callback? = null
    private val connections = HashSet<ServiceConnection>()

    init {
        AppProcess.start()
        AppProcess.onEnd { close() }
    }

    val top: Activity get() = stack.last().controller.get()

    /** The app's activities on the stack, bottom to top: none once the user has left the app. */
    val screens get() = stack.map { it.activity }

    /** Starts the app from its launcher icon. */
    fun launch() {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1)
        createTop()
    }

    /** Runs the app until the condition holds: activities start and finish, answers arrive on other threads. */
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            AppProcess.runScheduledWork()
            shadowOf(Looper.getMainLooper()).idle()
            offerChooser()
            runServices()
            // the activities started since the last round, in their order, with their request codes (both lists kept in step)
            val started = generateSequence { shadowOf(app).nextStartedActivity?.let { nextForResult.invoke(instrumentation) as ShadowActivity.IntentForResult } }
                .toList().asReversed()
            val staying = endTask(started)
            when {
                staying.isNotEmpty() -> start(staying)
                stack.isNotEmpty() && top.isFinishing -> {
                    val finished = stack.removeLast()
                    finished.controller.pause().stop().destroy()
                    val below = stack.lastOrNull() ?: continue
                    val stopped = below.created
                    if (!stopped) create(below)
                    val result = shadowOf(finished.controller.get())
                    if (finished.requestCode >= 0) shadowOf(below.controller.get()).receiveResult(finished.intent, result.resultCode, result.resultIntent)
                    if (stopped) below.controller.restart().resume()
                }
                stack.any { it.created && it.controller.get().isFinishing } ->
                    stack.removeAll(stack.filter { it.created && it.controller.get().isFinishing }.onEach { it.controller.destroy() })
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
        stack.removeLastOrNull()?.takeIf { it.created }?.controller?.pause()?.stop()?.destroy()
        while (stack.isNotEmpty()) stack.removeLast().takeIf { it.created }?.controller?.destroy()
        collect()
    }

    /** The phone's runtime collects ended screens before long: what the app holds of them weakly (its listeners) lets go. */
    private fun collect() = System.gc()

    /** The user switches to another app and back: the top activity stops and starts again. */
    fun reopen() {
        leave()
        comeBack()
    }

    /** The user goes to another app: the top activity stops. */
    fun leave() {
        stack.last().controller.pause().stop()
    }

    /** The user comes back from another app: the top activity starts again. */
    fun comeBack() {
        stack.last().controller.restart().resume()
    }

    private val instrumentation = Shadow.extract<ShadowInstrumentation>(InstrumentationRegistry.getInstrumentation())
    private val nextForResult = ShadowInstrumentation::class.java.getDeclaredMethod("getNextStartedActivityForResult").apply { isAccessible = true }

    /** Activities started together (a task stack, or one after another): each goes on the stack, the top one alone is created. */
    private fun start(started: List<ShadowActivity.IntentForResult>) {
        for (next in started) start(next.intent, next.requestCode)
        createTop()
    }

    /**
     * A removed task (finishAndRemoveTask) ends every activity of the stack and those started before
     * the call, finishAffinity the caller and those below it (the app has one task): returns the
     * [started] ones that stay.
     */
    private fun endTask(started: List<ShadowActivity.IntentForResult>): List<ShadowActivity.IntentForResult> {
        val caller = stack.indexOfLast { it.created && Shadow.extract<TaskEnds>(it.controller.get()).ends != null }
        if (caller < 0) return started
        val call = Shadow.extract<TaskEnds>(stack[caller].controller.get())
        val whole = call.ends == TaskEnds.Reach.TASK
        val ended = stack.subList(0, if (whole) stack.size else caller + 1)
        ended.asReversed().filter { it.created }.forEach { if (it === stack.last()) it.controller.pause().stop().destroy() else it.controller.destroy() }
        ended.clear()
        collect()
        return if (whole) started.drop(call.startedBefore) else started
    }

    private fun createTop() = stack.lastOrNull()?.takeIf { !it.created }?.let(::create)

    private fun start(intent: Intent, requestCode: Int) {
        if (intent.action == PERMISSION_REQUEST) return answerPermissions(intent)
        if (intent.action == CHOOSER) return pickNearby()
        if (intent.action == Intent.ACTION_PICK) return pickContact(intent)
        // another app's screen (settings, a browser, a chooser): the host has none, the app stays
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.takeIf { it.packageName == app.packageName }?.let { ComponentName(it.packageName, it.name) } ?: return
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) close()
        stack.lastOrNull()?.takeIf { it.created }?.controller?.pause()?.stop()
        stack += Started(Class.forName(component.className).asSubclass(Activity::class.java), intent, requestCode)
    }

    private fun create(started: Started) {
        started.controller = Robolectric.buildActivity(started.activity, started.intent).setup()
        AccountTestSupport.nameNetworks(started.controller.get())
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

    /** The contact picker lists the phone's numbers; the user's pick goes back as its row's URI, Back as a cancel. */
    private fun pickContact(request: Intent) {
        val phones = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        val id = app.contentResolver.query(phones, arrayOf(BaseColumns._ID), "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} = ?",
            arrayOf(pickedContact), null)?.use { if (it.moveToFirst()) it.getLong(0) else null }
        if (id == null) shadowOf(top).receiveResult(request, Activity.RESULT_CANCELED, null)
        else shadowOf(top).receiveResult(request, Activity.RESULT_OK, Intent().setData(ContentUris.withAppendedId(phones, id)))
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
        AppProcess.service(component).get().onStartCommand(intent, 0, ++starts)
    }

    private var starts = 0

    private companion object {
        const val CHOOSER = "host.companion.CHOOSER"
        const val PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS"
        const val PERMISSION_EXTRA = "android.content.pm.extra"
    }

    fun <T : View> view(id: Int): T = top.findViewById(id)
        ?: throw IllegalStateException("no ${app.resources.getResourceEntryName(id)} on screen: ${top.javaClass.simpleName} ${texts()}")

    /** The texts on screen (or in [root]), top to bottom: shown text views' texts, or the hint of an empty field. */
    fun texts(root: View = top.window.decorView): List<String> {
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
        walk(root)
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
 * The system's side of the app's process, for every run (robolectric.properties): as the process
 * starts, the manifest's content providers are created, then the Application's onCreate runs; a
 * bind that may create its service (BIND_AUTO_CREATE) gets the binder of the app's service that
 * the intent names, created once ([AppProcess.service]), and of no other.
 */
@Implements(Instrumentation::class)
class SystemServer : ShadowInstrumentation() {
    @Implementation
    protected fun callApplicationOnCreate(app: Application) {
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA).providers
        for (info in providers.orEmpty().sortedByDescending { it.initOrder }) {
            val provider = Class.forName(info.name).asSubclass(ContentProvider::class.java).getDeclaredConstructor().newInstance()
            provider.attachInfo(app, info)
            info.authority.split(';').forEach { ShadowContentResolver.registerProviderInternal(it, provider) }
        }
        app.onCreate()
    }

    override fun bindService(intent: Intent, connection: ServiceConnection, flags: Int): Boolean {
        val app = RuntimeEnvironment.getApplication()
        val component = intent.component?.takeIf { it.packageName == app.packageName }
        if (component != null && flags and Context.BIND_AUTO_CREATE != 0)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, AppProcess.bind(intent, component))
        return super.bindService(intent, connection, flags)
    }
}

/**
 * An activity's end, for every run (robolectric.properties): Robolectric marks only the caller
 * finished; what its end takes along (its task, or itself and those below it) is kept for [Host],
 * with the activities started before a task's removal, which were in it.
 */
@Implements(Activity::class)
class TaskEnds : ShadowActivity() {
    enum class Reach { TASK, AFFINITY }

    var ends: Reach? = null
    var startedBefore = 0

    @Implementation
    override fun finishAndRemoveTask() {
        super.finishAndRemoveTask()
        // a second call finds its task gone
        if (ends != Reach.TASK) startedBefore = (pending.get(Shadow.extract(InstrumentationRegistry.getInstrumentation())) as List<*>).size
        ends = Reach.TASK
    }

    @Implementation
    override fun finishAffinity() {
        super.finishAffinity()
        ends = ends ?: Reach.AFFINITY
    }

    private companion object {
        /** The activities the app has started that the host has not taken yet. */
        val pending = ShadowInstrumentation::class.java.getDeclaredField("startedActivities").apply { isAccessible = true }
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
