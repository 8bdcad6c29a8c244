package com.lansalor.safe.dashboard

import android.app.Application
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.family.CreateFamilyUseCase
import com.lansalor.commonaccount.AccountTestSupport
import com.lansalor.domain.utils.ValidateCamTokenUseCaseFactory
import com.lansalor.safe.AppModule
import com.lansalor.safe.AppProcess
import com.lansalor.safe.ArloSafeApplication
import com.lansalor.safe.MainActivity
import com.lansalor.safe.R
import com.lansalor.safe.dashboard.popups.ManagedViewDisplayCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import stubserver.AccountApi
import stubserver.BackendApi
import testsupport.Await

/**
 * What the app has done by the time its main screen opens: the application's setup and a signed-in
 * user of the backend stand-in.
 */
object DashboardTestSupport {

    /** Signs [firstName] in through the account stand-in as the login screen does; returns the backend user id. */
    fun signIn(firstName: String): String {
        ManagedViewDisplayCoordinator.clear() // a new process starts with no popups queued
        val cam = AccountTestSupport.initialize()
        val app = ApplicationProvider.getApplicationContext<Application>()
        ArloSafeApplication.appModule = AppModule(app)
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        PreferencesRepo.getInstance().init(app)
        AppArchitecture.setContext(app)
        AppProcess.startTrustKit(app)
        AppProcess.setAndroidId("phone-$firstName")
        AccountTestSupport.nameNetworks(app)
        val email = "${firstName.lowercase()}@dashboard.example"
        AccountApi.addAccount(email, "Secret1pass", firstName, "Tester", true)
        AccountTestSupport.signIn(cam, email, "Secret1pass")
        val valid = CoroutineScope(Dispatchers.IO).async { ValidateCamTokenUseCaseFactory.create(PreferencesRepo.getInstance())(Unit) }
        waitFor("the token check") { valid.isCompleted }
        val userId = AppArchitecture.getUserId()
        BackendApi.openSession(AppArchitecture.getAuthToken(), userId, firstName, "Tester", email, "Secret1pass")
        // the family that onboarding creates with the PIN
        runBlocking {
            CreateFamilyUseCase(FamilyRepo.getInstance()).invoke(CreateFamilyUseCase.Params("$firstName's family"))
            UserRepo.getInstance().getUserInfo(userId)
        }
        return userId
    }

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

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) = Await.until(what, timeoutMs) { condition() }

    /** The screen on top of the main navigation (a dialog's own window included). */
    fun topFragment(activity: MainActivity): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.fragments.last()

    inline fun <reified F : Fragment> awaitScreen(activity: MainActivity): F {
        waitFor(F::class.java.simpleName) { topFragment(activity) is F && topFragment(activity).view != null }
        return topFragment(activity) as F
    }

    fun <V : View> Fragment.view(id: Int): V = requireView().findViewById(id)
}
