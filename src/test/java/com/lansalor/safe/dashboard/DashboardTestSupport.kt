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
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.family.CreateFamilyUseCase
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric

/** The main screen of the manifest's Application (AppProcess starts it), and its end after each test. */
object DashboardTestSupport {

    /** The family that onboarding creates with the PIN, unless the user is in one, and the user as the app then reads it: its id. */
    fun family(): String = runBlocking {
        // The app reads the user from UserRepo's cache, so after a family is created the user is
        // read again; the !! throws if it still has no family id.
        val user = UserRepo.getInstance().getUserInfo(AppArchitecture.getUserId())
        user?.singleFamilyId ?: CreateFamilyUseCase(FamilyRepo.getInstance()).invoke(CreateFamilyUseCase.Params("${AppArchitecture.getUserId()}'s family"))
            .let { UserRepo.getInstance().getUserInfo(AppArchitecture.getUserId())!!.singleFamilyId!! }
    }

    fun launchMainActivity(): MainActivity {
        family()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Registered with AppProcess, so end() closes this screen in last-in, first-out order with
        // the rest.
        onTearDown { activity.pause().stop().destroy() }
        return activity.get()
    }

    fun onTearDown(close: () -> Unit) = AppProcess.onEnd(close)

    /** As when the process ends; and, as a new install, no saved settings (Robolectric keeps them from one test to the next). */
    fun tearDown() {
        AppProcess.end()
        // Cleared after end(), so anything end() itself writes to "ArloSafe" is gone as well.
        ApplicationProvider.getApplicationContext<Application>().getSharedPreferences("ArloSafe", Context.MODE_PRIVATE).edit().clear().commit()
    }

    /** The screen on top of the main navigation (a dialog's own window included). */
    fun topFragment(activity: MainActivity): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.fragments.last()

    inline fun <reified F : Fragment> awaitScreen(activity: MainActivity): F {
        // On a timeout, the error names the screen that is on top instead.
        runCatching { AccountTestSupport.waitFor(F::class.java.simpleName) { topFragment(activity) is F && topFragment(activity).view != null } }
            .onFailure { throw IllegalStateException("${it.message}; on top: ${topFragment(activity).javaClass.simpleName}") }
        return topFragment(activity) as F
    }

    fun <V : View> Fragment.view(id: Int): V = requireView().findViewById(id)
}
