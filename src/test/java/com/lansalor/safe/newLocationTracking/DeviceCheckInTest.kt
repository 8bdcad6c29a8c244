package com.lansalor.safe.newLocationTracking

import com.lansalor.commonaccount.AccountTestSupport
import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.safe.AppProcess
import com.lansalor.safe.ArloSafeApplication
import com.lansalor.safe.MainActivity
import com.lansalor.safe.start.Host
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubhost.DeviceSettings
import stubserver.AccountApi

/**
 * The trackers: a live-tracked user's phone sends "device" check-ins of where it is (the location
 * workers over the host's fused location updates), from the start.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceCheckInTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private val host by lazy { Host() }

    /** As when the process ends: the screens close, their popups and work with them, and the user is signed out. */
    @After
    fun end() {
        // Closing may fail after a failed test. runCatching ensures AppProcess.end still runs.
        runCatching { host.close() }
        AppProcess.end()
    }

    @Test
    fun aLiveTrackedPhoneSendsWhereItIs() {
        val app = ApplicationProvider.getApplicationContext<ArloSafeApplication>()
        // Background location and activity recognition are granted too, so the location workers
        // can run without asking.
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS)
        AccountTestSupport.logIn(host, AccountApi.DEMO_EMAIL, AccountApi.DEMO_PASSWORD)
        host.await("the main screen") { host.top is MainActivity }
        // the family that the app's PIN step makes, where the account has none yet: its owner is live-tracked
        val userId = AppArchitecture.getUserId()
        // A family is created only when the account has none. The first one is used.
        val familyId = runBlocking {
            if (FamilyRepo.getInstance().getAllUserFamilies().isEmpty()) FamilyRepo.getInstance().createFamily("Demo's family")
            UserRepo.getInstance().getUserInfo(userId)
            FamilyRepo.getInstance().getAllUserFamilies().first().familyId
        }
        val deviceCheckIns = {
            runBlocking { UserRepo.getInstance().getUserLocations(familyId, userId, null, null, null, listOf(CheckInType.DEVICE)) }
                .map { listOf(it.latitude, it.longitude) }
        }

        // the user opens the app again
        host.close()
        // A fresh launch of a signed-in user, so the location workers start from the app's start.
        host.launch()
        host.await("the check-in of where the phone is") { deviceCheckIns().isNotEmpty() }
        // The first device check-in must be exactly the host's device location.
        assertEquals(DeviceSettings.location().toList(), deviceCheckIns().first())
    }
}
