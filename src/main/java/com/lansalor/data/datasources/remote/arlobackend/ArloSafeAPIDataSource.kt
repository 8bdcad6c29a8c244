package com.lansalor.data.datasources.remote.arlobackend

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.alarms.ActiveAlarmsResponseDTO
import com.lansalor.data.datasources.models.alarms.AlarmRequestDTO
import com.lansalor.data.datasources.models.alarms.AlarmResponseDTO
import com.lansalor.data.datasources.models.alarms.CancelAlarmRequestDTO
import com.lansalor.data.datasources.models.alarms.DispatchServiceContactsDTO
import com.lansalor.data.datasources.models.alarms.UpdateAlarmDTO
import com.lansalor.data.datasources.models.contacts.ContactResponseDTO
import com.lansalor.data.datasources.models.contacts.ContactsDTO
import com.lansalor.data.datasources.models.contacts.DeleteContactDTO
import com.lansalor.data.datasources.models.contacts.EmergencyContactDTO
import com.lansalor.data.datasources.models.contacts.UpdateContactDTO
import com.lansalor.data.datasources.models.family.CreateFamilyRequestDTO
import com.lansalor.data.datasources.models.family.FamilyInvitesDTO
import com.lansalor.data.datasources.models.family.FamilyMemberResponseDTO
import com.lansalor.data.datasources.models.family.FamilyMembersLocationDTO
import com.lansalor.data.datasources.models.family.FamilyMembersTrackingSettingDTO
import com.lansalor.data.datasources.models.family.FamilyResponseDTO
import com.lansalor.data.datasources.models.family.InviteFamilyMemberDTO
import com.lansalor.data.datasources.models.family.UserFamiliesDTO
import com.lansalor.data.datasources.models.family.UserInvitesDTO
import com.lansalor.data.datasources.models.geofence.AddGeofenceResponseDTO
import com.lansalor.data.datasources.models.geofence.GeofenceConfigurationDTO
import com.lansalor.data.datasources.models.geofence.GeofenceConfigurationRequestDTO
import com.lansalor.data.datasources.models.geofence.GeofenceRequestDTO
import com.lansalor.data.datasources.models.geofence.GeofenceResponseDTO
import com.lansalor.data.datasources.models.geofence.UpdateGeofenceStatusDTO
import com.lansalor.data.datasources.models.location.LocationsDTO
import com.lansalor.data.datasources.models.media.MediaMetadataDTO
import com.lansalor.data.datasources.models.media.PresignedURLResponseDTO
import com.lansalor.data.datasources.models.pin.PinDTO
import com.lansalor.data.datasources.models.pin.PinResponseDTO
import com.lansalor.data.datasources.models.smartDevices.PrimaryDeviceSettingsDTO
import com.lansalor.data.datasources.models.smartDevices.SmartDeviceDTO
import com.lansalor.data.datasources.models.smartDevices.UpdatePushTokenDTO
import com.lansalor.data.datasources.models.user.CheckInDTO
import com.lansalor.data.datasources.models.user.DeleteAccountDTO
import com.lansalor.data.datasources.models.user.RequestCheckInDTO
import com.lansalor.data.datasources.models.user.SubscriptionFeaturesDTO
import com.lansalor.data.datasources.models.user.SubscriptionPlanResponseDTO
import com.lansalor.data.datasources.models.user.UpdateEngagementsDTO
import com.lansalor.data.datasources.models.user.UpdateUserDTO
import com.lansalor.data.datasources.models.user.UserDTO
import com.lansalor.data.datasources.models.user.VerifyPhoneNumberDTO
import com.lansalor.domain.usecases.family.FamilyMemberPermissionEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The app backend's REST API (relative to the configuration's base URL). Every call carries the
 * session token in the Authorization header and answers the envelope {"success": .., "data": ..};
 * an error answer carries data.error|code and data.reason|message.
 */
interface ArloSafeAPIDataSource : RestDataSource {

    // User

    @GET("arlosafe/user/{userId}")
    suspend fun getUserInfo(
        @Path("userId") userId: String,
        @Header("Authorization") authToken: String
    ): Response<ArloAPIResponseDTO<UserDTO>>

    /**
     * Like every call here, a non-2xx answer comes back as a Response rather than an exception;
     * only network and conversion failures throw. With data typed Any, only success and the error
     * fields are read.
     */
    @PUT("arlosafe/user/{userId}")
    suspend fun updateUserInformation(
        @Path("userId") userId: String,
        @Header("Authorization") authToken: String,
        @Body updateUserDTO: UpdateUserDTO
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * The number and code to check travel in the body.
     */
    @POST("arlosafe/user/{userId}/phone/verify")
    suspend fun verifyPhoneNumber(
        @Path("userId") userId: String,
        @Header("Authorization") authToken: String,
        @Body verifyPhoneNumberDTO: VerifyPhoneNumberDTO
    ): Response<ArloAPIResponseDTO<Any>>

    /** Answers 401 for a wrong password without ending the session (see the repositories). */
    @HTTP(method = "DELETE", path = "hmsweb/user/{userId}/account/reset", hasBody = true)
    suspend fun deleteAccount(
        @Header("Authorization") authToken: String,
        @Path("userId") userId: String?,
        @Body deleteAccountDTO: DeleteAccountDTO
    ): Response<ArloAPIResponseDTO<Any>>

    // Smart devices (the user's phones)

    @GET("arlosafe/user/{userId}/smartdevices")
    suspend fun getSmartDevices(
        @Path("userId") userId: String,
        @Header("Authorization") authToken: String
    ): Response<ArloAPIResponseDTO<List<SmartDeviceDTO>>>

    /**
     * The device is named by deviceId in the path; the body describes it.
     */
    @PUT("arlosafe/user/{userId}/smartdevice/{deviceId}")
    suspend fun registerSmartDevice(
        @Path("userId") userId: String,
        @Path("deviceId") deviceId: String,
        @Header("Authorization") authToken: String,
        @Body smartDeviceDTO: SmartDeviceDTO
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * No body: the device is named by the path alone, under the same userId.
     */
    @PUT("arlosafe/user/{userId}/smartdevice/{androidId}/primary")
    suspend fun setPrimaryDevice(
        @Path("userId") userId: String,
        @Path("androidId") androidId: String,
        @Header("Authorization") authToken: String
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * Same device path as setPrimaryDevice, with the settings in the body.
     */
    @PUT("arlosafe/user/{userId}/smartdevice/{androidId}/settings")
    suspend fun configureSettings(
        @Path("userId") userId: String,
        @Path("androidId") androidId: String,
        @Header("Authorization") authToken: String,
        @Body primaryDeviceSettingsDTO: PrimaryDeviceSettingsDTO
    ): Response<ArloAPIResponseDTO<Any>>

    /** data holds the token's "expiresIn" (seconds). */
    @PUT("arlosafe/user/{userId}/smartdevice/{androidId}/pushtoken")
    suspend fun updatePushToken(
        @Path("userId") userId: String,
        @Path("androidId") androidId: String,
        @Header("Authorization") authToken: String,
        @Body updatePushTokenDTO: UpdatePushTokenDTO
    ): Response<ArloAPIResponseDTO<Any>>

    // PIN

    @POST("arlosafe/user/{userId}/pin")
    suspend fun createPin(
        @Path("userId") userId: String,
        @Header("Authorization") authToken: String,
        @Body pinDTO: PinDTO
    ): Response<ArloAPIResponseDTO<PinResponseDTO>>

    /**
     * Same PinDTO body as createPin. POST creates the PIN, PUT replaces it.
     */
    @PUT("arlosafe/user/{userId}/pin")
    suspend fun changePin(
        @Path("userId") userId: String,
        @Header("Authorization") authToken: String,
        @Body pinDTO: PinDTO
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * POST although nothing is created, so the PIN travels in the body and never in the URL.
     */
    @POST("arlosafe/user/{userId}/pin/verify")
    suspend fun verifyPin(
        @Path("userId") userId: String,
        @Header("Authorization") authToken: String,
        @Body pinDTO: PinDTO
    ): Response<ArloAPIResponseDTO<Any>>

    // Subscription

    @GET("arlosafe/subscription/plan")
    suspend fun getUserSubscriptionPlan(
        @Header("Authorization") authToken: String,
        @Query("type") type: String
    ): Response<ArloAPIResponseDTO<SubscriptionPlanResponseDTO>>

    /**
     * Only the token is sent, so the result is for the session's user.
     */
    @GET("arlosafe/subscription/features")
    suspend fun getUserSubscriptionFeatures(
        @Header("Authorization") authToken: String
    ): Response<ArloAPIResponseDTO<SubscriptionFeaturesDTO>>

    /**
     * The engagements to record travel in the body; no user id is in the path.
     */
    @PUT("arlosafe/subscription/engagements")
    suspend fun updateUserSubscriptionEngagements(
        @Header("Authorization") authToken: String,
        @Body updateEngagementsDTO: UpdateEngagementsDTO
    ): Response<ArloAPIResponseDTO<Any>>

    // Check-ins and locations

    @POST("arlosafe/user/{userId}/checkin")
    suspend fun userCheckIn(
        @Header("Authorization") authToken: String,
        @Path("userId") userId: String,
        @Body checkInDTO: CheckInDTO
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * Null query values are left out of the URL. The type list is sent as repeated parameters,
     * e.g. type=a&type=b.
     */
    @GET("arlosafe/family/{familyId}/user/{userId}/locations")
    suspend fun getLastKnownLocations(
        @Header("Authorization") authToken: String,
        @Path("familyId") familyId: String,
        @Path("userId") userId: String,
        @Query("count") count: Int?,
        @Query("type") type: List<String>?,
        @Query("startDate") startDate: Long?,
        @Query("endDate") endDate: Long?
    ): Response<ArloAPIResponseDTO<LocationsDTO>>

    /**
     * The message shown with the request travels in RequestCheckInDTO.
     */
    @POST("arlosafe/family/{familyId}/user/{userId}/checkinrequest")
    suspend fun requestCheckIn(
        @Header("Authorization") authToken: String,
        @Path("familyId") familyId: String,
        @Path("userId") userId: String,
        @Body requestCheckInDTO: RequestCheckInDTO
    ): Response<ArloAPIResponseDTO<Any>>

    // Families, members and invites

    @GET("arlosafe/families")
    suspend fun getAllUserFamilies(
        @Header("Authorization") authToken: String
    ): Response<ArloAPIResponseDTO<UserFamiliesDTO>>

    /**
     * The new family's id comes back in data, needed for every family/{familyId} call.
     */
    @POST("arlosafe/families")
    suspend fun createFamily(
        @Header("Authorization") authToken: String,
        @Body createFamilyRequestDTO: CreateFamilyRequestDTO
    ): Response<ArloAPIResponseDTO<FamilyResponseDTO>>

    @GET("arlosafe/family/{familyId}/members")
    suspend fun getFamilyMembers(
        @Header("Authorization") authToken: String,
        @Path("familyId") familyId: String
    ): Response<ArloAPIResponseDTO<FamilyMemberResponseDTO>>

    /**
     * One call for every member's location, unlike getLastKnownLocations, which asks for one user.
     */
    @GET("arlosafe/family/{familyId}/locations")
    suspend fun getFamilyMembersLocation(
        @Header("Authorization") authToken: String,
        @Path("familyId") familyId: String
    ): Response<ArloAPIResponseDTO<FamilyMembersLocationDTO>>

    @HTTP(method = "DELETE", path = "arlosafe/family/{familyId}/membership")
    suspend fun leaveFamily(
        @Header("Authorization") authToken: String,
        @Path("familyId") familyId: String
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * Removes a member by id, unlike leaveFamily.
     */
    @HTTP(method = "DELETE", path = "arlosafe/family/{familyId}/member/{memberId}")
    suspend fun deleteFamilyMember(
        @Header("Authorization") authToken: String,
        @Path("familyId") familyId: String,
        @Path("memberId") memberId: String
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * The body is a domain entity serialised as it stands, so changing its fields changes the JSON
     * sent.
     */
    @PUT("arlosafe/family/{familyId}/member/{memberId}/permission")
    suspend fun updateFamilyMemberPermission(
        @Header("Authorization") authToken: String,
        @Path("familyId") familyId: String,
        @Path("memberId") memberId: String,
        @Body familyMemberPermission: FamilyMemberPermissionEntity
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * Tracking and permission share the member path, with different suffixes.
     */
    @PUT("arlosafe/family/{familyId}/member/{memberId}/tracking")
    suspend fun updateFamilyMemberTracking(
        @Header("Authorization") authToken: String,
        @Path("familyId") familyId: String,
        @Path("memberId") memberId: String,
        @Body familyMembersTrackingSettingDTO: FamilyMembersTrackingSettingDTO
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * Later calls address the invite by familyId and phone number.
     */
    @POST("arlosafe/family/{familyId}/invites")
    suspend fun inviteFamilyMember(
        @Header("Authorization") authToken: String,
        @Path("familyId") familyId: String,
        @Body inviteFamilyMemberDTO: InviteFamilyMemberDTO
    ): Response<ArloAPIResponseDTO<Any>>

    @GET("arlosafe/family/{familyId}/invites")
    suspend fun getFamilyInvites(
        @Header("Authorization") authToken: String,
        @Path("familyId") familyId: String
    ): Response<ArloAPIResponseDTO<FamilyInvitesDTO>>

    /**
     * The phone number is one path segment that Retrofit URL-encodes. It must be the same string
     * the invite was made with.
     */
    @HTTP(method = "DELETE", path = "arlosafe/family/{familyId}/invite/{phoneNumber}")
    suspend fun cancelFamilyMemberInvite(
        @Header("Authorization") authToken: String,
        @Path("familyId") familyId: String,
        @Path("phoneNumber") phoneNumber: String
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * Same addressing as cancelFamilyMemberInvite; accept and reject differ only in the suffix.
     */
    @PUT("arlosafe/family/{familyId}/invite/{phoneNumber}/accept")
    suspend fun acceptInvite(
        @Header("Authorization") authToken: String,
        @Path("familyId") familyId: String,
        @Path("phoneNumber") phoneNumber: String
    ): Response<ArloAPIResponseDTO<Any>>

    @PUT("arlosafe/family/{familyId}/invite/{phoneNumber}/reject")
    suspend fun rejectInvite(
        @Header("Authorization") authToken: String,
        @Path("familyId") familyId: String,
        @Path("phoneNumber") phoneNumber: String
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * Invites sent to this user, across families.
     */
    @GET("arlosafe/user/{userId}/invites")
    suspend fun getUserInvites(
        @Header("Authorization") authToken: String,
        @Path("userId") userId: String
    ): Response<ArloAPIResponseDTO<UserInvitesDTO>>

    // Places (geofences)

    @GET("arlosafe/family/{familyId}/places")
    suspend fun getGeofences(
        @Header("Authorization") authToken: String,
        @Path("familyId") familyId: String
    ): Response<ArloAPIResponseDTO<GeofenceResponseDTO>>

    /**
     * Places active for one member, keyed by user rather than by family.
     */
    @GET("arlosafe/user/{memberId}/places")
    suspend fun getActiveUserGeofences(
        @Header("Authorization") authToken: String,
        @Path("memberId") memberId: String
    ): Response<ArloAPIResponseDTO<GeofenceResponseDTO>>

    /**
     * No family or place id in the path, so both must come from the body.
     */
    @POST("arlosafe/places")
    suspend fun addGeofence(
        @Header("Authorization") authToken: String,
        @Body geofenceRequestDTO: GeofenceRequestDTO
    ): Response<ArloAPIResponseDTO<AddGeofenceResponseDTO>>

    /**
     * Update takes the same body type as addGeofence.
     */
    @PUT("arlosafe/place/{locationId}")
    suspend fun updateGeofence(
        @Header("Authorization") authToken: String,
        @Path("locationId") locationId: String,
        @Body geofenceRequestDTO: GeofenceRequestDTO
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * Here the token parameter is named token, but it fills the same Authorization header.
     */
    @HTTP(method = "DELETE", path = "arlosafe/place/{locationId}")
    suspend fun deleteGeofence(
        @Header("Authorization") token: String,
        @Path("locationId") locationId: String
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * Changes only the place's status, not its definition.
     */
    @PUT("arlosafe/place/{locationId}/status")
    suspend fun updateGeofenceStatus(
        @Header("Authorization") authToken: String,
        @Path("locationId") locationId: String,
        @Body updateGeofenceStatusDTO: UpdateGeofenceStatusDTO
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * Notification settings are per place, family and member; all three ids are needed.
     */
    @PUT("arlosafe/place/{locationId}/family/{familyId}/member/{memberId}/notifications")
    suspend fun configureGeofenceNotifications(
        @Header("Authorization") authToken: String,
        @Path("locationId") locationId: String,
        @Path("familyId") familyId: String,
        @Path("memberId") memberId: String,
        @Body geofenceConfigurationRequestDTO: GeofenceConfigurationRequestDTO
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * Reads the settings configureGeofenceNotifications writes, at the same path.
     */
    @GET("arlosafe/place/{locationId}/family/{familyId}/member/{memberId}/notifications")
    suspend fun getGeofenceConfiguration(
        @Header("Authorization") authToken: String,
        @Path("locationId") locationId: String,
        @Path("familyId") familyId: String,
        @Path("memberId") memberId: String
    ): Response<ArloAPIResponseDTO<GeofenceConfigurationDTO>>

    // Safety contacts

    @GET("arlosafe/contacts")
    suspend fun getEmergencyContacts(
        @Header("Authorization") authToken: String
    ): Response<ArloAPIResponseDTO<ContactsDTO>>

    /**
     * The created contact comes back in data.
     */
    @POST("arlosafe/contacts")
    suspend fun createEmergencyContact(
        @Header("Authorization") authToken: String,
        @Body emergencyContactDTO: EmergencyContactDTO
    ): Response<ArloAPIResponseDTO<ContactResponseDTO>>

    /**
     * No contact id in the path, so which contact changes can only come from the body.
     */
    @PUT("arlosafe/contacts")
    suspend fun updateEmergencyContact(
        @Header("Authorization") authToken: String,
        @Body updateContactDTO: UpdateContactDTO
    ): Response<ArloAPIResponseDTO<Any>>

    @HTTP(method = "DELETE", path = "arlosafe/contacts", hasBody = true)
    suspend fun deleteEmergencyContact(
        @Header("Authorization") authToken: String,
        @Body deleteContactDTO: DeleteContactDTO
    ): Response<ArloAPIResponseDTO<Any>>

    // Alarms and their media

    @POST("arlosafe/alarms")
    suspend fun createAlarm(
        @Header("Authorization") authToken: String,
        @Body alarmRequestDTO: AlarmRequestDTO
    ): Response<ArloAPIResponseDTO<AlarmResponseDTO>>

    /**
     * POST with a body rather than DELETE; the alarm is named in the path.
     */
    @POST("arlosafe/alarm/{alarmId}/cancel")
    suspend fun cancelAlarm(
        @Header("Authorization") authToken: String,
        @Path("alarmId") alarmId: String,
        @Body cancelAlarmRequestDTO: CancelAlarmRequestDTO
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * Returns the active alarms.
     */
    @GET("arlosafe/alarms")
    suspend fun getAlarms(
        @Header("Authorization") authToken: String
    ): Response<ArloAPIResponseDTO<ActiveAlarmsResponseDTO>>

    /**
     * The alarm is named in the path and the changes travel in the body.
     */
    @PUT("arlosafe/alarm/{alarmId}")
    suspend fun updateAlarm(
        @Header("Authorization") authToken: String,
        @Path("alarmId") alarmId: String,
        @Body updateAlarmDTO: UpdateAlarmDTO
    ): Response<ArloAPIResponseDTO<Any>>

    /**
     * The dispatch contacts of one user.
     */
    @GET("arlosafe/user/{userId}/dispatchcontacts")
    suspend fun getDispatchServiceContacts(
        @Header("Authorization") authToken: String,
        @Path("userId") userId: String
    ): Response<ArloAPIResponseDTO<DispatchServiceContactsDTO>>

    /**
     * A presigned URL carries its own authorization in its query string. type selects the kind of
     * media.
     */
    @GET("arlosafe/media/presignedurl")
    suspend fun getPresignedURL(
        @Header("Authorization") authToken: String,
        @Query("type") type: String
    ): Response<ArloAPIResponseDTO<PresignedURLResponseDTO>>

    /**
     * Attaches media details to an existing alarm.
     */
    @POST("arlosafe/alarm/{alarmId}/media")
    suspend fun uploadMediaMetadata(
        @Header("Authorization") authToken: String,
        @Path("alarmId") alarmId: String,
        @Body mediaMetadataDTO: MediaMetadataDTO
    ): Response<ArloAPIResponseDTO<Any>>
}
