package com.lansalor.data

import android.net.Uri
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.data.repositories.FamilyRepo
import com.lansalor.data.repositories.GeofenceRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.usecases.alarms.AlarmStatusType
import com.lansalor.domain.usecases.alarms.AlarmTriggeredType
import com.lansalor.domain.usecases.alarms.media.MediaType
import com.lansalor.domain.usecases.contacts.ContactEntity
import com.lansalor.domain.usecases.contacts.TrackingModeType
import com.lansalor.domain.usecases.entitlements.EntitlementEntity
import com.lansalor.domain.usecases.family.FamilyEntity
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.domain.usecases.user.smartDevices.GetSmartDevicesUseCase
import com.lansalor.domain.usecases.user.smartDevices.IsCurrentDevicePrimaryUseCase
import com.lansalor.safe.AppProcess
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.BackendApi

/** The repositories against the backend stand-in, as the manifest's Application sets them up. */
@RunWith(RobolectricTestRunner::class)
class BackendRepositoriesTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    @After
    fun end() = AppProcess.end()

    private fun signIn(userId: String) {
        BackendApi.openSession("token-$userId", userId, userId.replaceFirstChar { it.uppercase() }, "Tester", "$userId@mail.example", "secret")
        AppArchitecture.setUserID(userId)
        AppArchitecture.setAuthorizationToken("token-$userId")
    }

    @Test
    fun userRepoReadsTheUserAndVerifiesTheNewPhoneNumber() = runBlocking {
        signIn("ann")
        val users = UserRepo.getInstance()
        assertTrue(users.updateUserInformation(Pair("ann", "token-ann"), "1990-01-01", null, "5550001111"))
        assertTrue(users.verifyPhoneNumber(Pair("ann", "token-ann"), "5550001111", BackendApi.verificationCodeOf("ann")))

        val user = users.getUserInfo("ann")!!
        assertEquals(listOf("Ann", "5550001111", true), listOf(user.firstName, user.phoneNumber, user.isPhoneNumberVerified))
        assertTrue(users.activeUser === user)
    }

    @Test
    fun aListedPhoneIsPrimaryOnlyWhileTheBackendSaysSo() = runBlocking {
        signIn("gus")
        val users = UserRepo.getInstance()
        for (phone in listOf("old-phone", "new-phone")) assertTrue(users.registerSmartDevice(phone, "", phone, "34", "Pixel", "1.0"))
        assertTrue(users.setPrimaryDevice("old-phone"))
        val isPrimary = IsCurrentDevicePrimaryUseCase(GetSmartDevicesUseCase(users))
        val answers = listOf("old-phone", "new-phone").map { AppArchitecture.setAndroidID(it); isPrimary(Unit) }
        assertEquals(listOf(true, false), answers)
    }

    @Test
    fun invitedPhoneJoinsTheFamilyWhenItsUserAccepts() = runBlocking {
        signIn("bob")
        UserRepo.getInstance().updateUserInformation(Pair("bob", "token-bob"), null, null, "5550002222")
        signIn("cat")
        val families = FamilyRepo.getInstance()
        assertTrue(families.createFamily("Cats"))
        val familyId = families.getAllUserFamilies().single().familyId
        assertTrue(families.inviteFamilyMember(familyId, ContactEntity("", "Bob", "Tester", "5550002222", null, false, TrackingModeType.MANUAL)))

        signIn("bob")
        val invite = families.getUserInvites("bob").single()
        assertTrue(families.acceptFamilyInvite(invite.familyId, "5550002222"))

        signIn("cat")
        val members = families.getFamilyMembers(familyId).associate { it.userId to it.trackingMode }
        assertEquals(mapOf("cat" to TrackingModeType.LIVE, "bob" to TrackingModeType.MANUAL), members)
    }

    @Test
    fun alarmCarriesItsMediaAndNeedsThePinToCancel() = runBlocking {
        signIn("dan")
        UserRepo.getInstance().createPin("1234")
        val alarms = AlarmRepo.getInstance()
        val alarmId = alarms.createAlarm(emptyList(), AlarmTriggeredType.PERSON, null, 10, 40.0, -73.0)!!
        assertEquals(AlarmStatusType.INITIATED, alarms.getActiveAlarm(alarmId)!!.alarmStatus)

        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(300)) }
        val media = alarms.getPresignedURLToUploadMedia(MediaType.IMAGE)
        assertTrue(alarms.uploadMediaToServer(media.presignedURL, Uri.fromFile(photo)))
        assertEquals(300, BackendApi.uploadedMediaSize(media.fileName))
        assertTrue(alarms.uploadMediaMetadata(alarmId, Uri.fromFile(photo), media))

        assertTrue(alarms.cancelAlarm(alarmId, "1234", null))
        assertEquals(AlarmStatusType.CANCELED, alarms.getActiveAlarm(alarmId)!!.alarmStatus)
    }

    @Test
    fun placeKeepsEachMembersNotificationChoice() = runBlocking {
        signIn("fay")
        FamilyRepo.getInstance().createFamily("Fays")
        val familyId = FamilyRepo.getInstance().getAllUserFamilies().single().familyId
        val places = GeofenceRepo.getInstance()
        val placeId = places.addGeofence(GeofenceEntity("", familyId, "1 Main St", 40.0, -73.0, "Home", 150.0), familyId)!!
        assertEquals(listOf("Home"), places.getGeofences(listOf(familyId)).map { it.name })

        assertTrue(places.configGeofenceNotifications(placeId, familyId, "fay", onEnter = true, onLeave = false))
        val configuration = places.getGeofenceConfiguration(placeId, familyId, "fay")!!
        assertEquals(listOf(true, false), listOf(configuration.onEnter, configuration.onLeave))
    }

    @Test
    fun theSafetyContactLimitIsTheLargestOfTheFamiliesPlans() {
        fun family(numContacts: Int?) = FamilyEntity("", "", numContacts?.let {
            EntitlementEntity(true, 5, 1, 1, false, false, 10, true, false, false, it, 15, 2)
        })
        fun user(vararg families: FamilyEntity) = UserEntity("", "", "", null, "", null, true, true, families.toList(), null, singleFamilyId = null)
        assertEquals(5, user(family(2), family(null), family(5), family(3)).getMaxNumberOfEmergencyContactsSupported())
        assertEquals(0, user().getMaxNumberOfEmergencyContactsSupported())
    }

    class LogoutListener {
        val posted = CountDownLatch(1)

        @Subscribe
        fun onUnauthorized(event: UnauthorizedResponseEvent) = posted.countDown()
    }

    @Test
    fun unknownSessionPostsTheUnauthorizedEventAndTheCallWaits() = runBlocking {
        signIn("eve")
        AppArchitecture.setAuthorizationToken("expired-token")
        val listener = LogoutListener()
        EventBus.getDefault().register(listener)
        // What the cancelled call throws once the session has ended is not this test's concern.
        val session = CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> })
        val call = session.launch {
            UserRepo.getInstance().getUserInfo("eve")
            fail("a 401 must not return")
        }
        assertTrue(listener.posted.await(10, TimeUnit.SECONDS))
        assertTrue(call.isActive)
        session.cancel()
        EventBus.getDefault().unregister(listener)
    }
}
