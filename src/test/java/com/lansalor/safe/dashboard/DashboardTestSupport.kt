package com.lansalor.safe.dashboard

import android.app.Application
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.lansalor.commonaccount.AccountTestSupport
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import org.robolectric.Robolectric

/** The main screen of the manifest's Application (AppProcess starts it), and its end after each test. */
object DashboardTestSupport {

    fun launchMainActivity(): MainActivity {
        // Robolectric binds no service by itself: the screens that bind the Bluetooth service get
        // one, as the system would give them.
        val service = AppProcess.bindBluetoothService()
        onTearDown { service.destroy() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        onTearDown { activity.pause().stop().destroy() }
        return activity.get()
    }

    private val closers = mutableListOf<() -> Unit>()

    fun onTearDown(close: () -> Unit) {
        closers += close
    }

    /**
     * As when the process ends (Robolectric keeps static state from one test to the next): the
     * screens and services close, the popup queue empties, TrustKit and the loggers are set up anew
     * by the next one.
     */
    fun tearDown() {
        closers.asReversed().forEach { runCatching(it) }
        closers.clear()
        ManagedViewDisplayCoordinator.clear()
        // and, as a new install, no saved settings (Robolectric keeps them from one test to the next)
        ApplicationProvider.getApplicationContext<Application>().getSharedPreferences("ArloSafe", Context.MODE_PRIVATE).edit().clear().commit()
        AppProcess.end()
    }

    /** The screen on top of the main navigation (a dialog's own window included). */
    fun topFragment(activity: MainActivity): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.fragments.last()

    inline fun <reified F : Fragment> awaitScreen(activity: MainActivity): F {
        AccountTestSupport.waitFor(F::class.java.simpleName) { topFragment(activity) is F && topFragment(activity).view != null }
        return topFragment(activity) as F
    }

    fun <V : View> Fragment.view(id: Int): V = requireView().findViewById(id)
}
