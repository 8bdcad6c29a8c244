/*
 * Declares the user operations the domain layer depends on: app settings, profile and phone
 * verification, smart devices and the primary device, PIN handling, check-ins and location
 * history, subscriptions, account deletion and push tokens. Use cases such as the settings and
 * push-token ones call these methods through this interface and add no logic of their own. Most
 * members are suspend functions annotated as throwing LocalizedDomainError. getActiveUser is
 * synchronous, and two mutable flags are exposed as properties.
 */
package com.lansalor.domain.usecases.user

import com.lansalor.domain.entities.location.Location
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.domain.usecases.user.checkin.LocationEntity
import com.lansalor.domain.usecases.user.smartDevices.SmartDeviceEntity
import com.lansalor.domain.usecases.user.subscription.SubscriptionFeaturesEntity
import com.lansalor.domain.usecases.user.subscription.SubscriptionPlanEntity
import com.lansalor.domain.usecases.user.subscription.UpdateSubscriptionEngagementsEntity
import com.lansalor.domain.wrapper.APIResult

interface UserActions {
    suspend fun getFCMToken() : String?

    @Throws(LocalizedDomainError::class)
    suspend fun getAppSettings(): AppSettingsEntity

    /**
     * SaveAppSettingsUseCase calls this without catching anything in run, so a
     * LocalizedDomainError thrown here propagates out of that use case.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun saveAppSettings(appSettingsEntity: AppSettingsEntity)

    /**
     * Synchronous and nullable, unlike getUserInfo, which suspends, so callers must handle a
     * missing user without a coroutine.
     */
    fun getActiveUser(): UserEntity?

    @Throws(LocalizedDomainError::class)
    suspend fun getUserInfo(userId: String): UserEntity?

    @Throws(LocalizedDomainError::class)
    suspend fun updateUserInformation(
        authCredentials: Pair<String, String>,
        dateOfBirth: String?,
        address: String?,
        phoneNumber: String?,
    ): Boolean


    @Throws(LocalizedDomainError::class)
    suspend fun verifyPhoneNumber(
        authCredentials: Pair<String, String>,
        phoneNumber: String,
        pin: String
    ): Boolean

    @Throws(LocalizedDomainError::class)
    suspend fun getSmartDevices(userId: String): List<SmartDeviceEntity>?


    @Throws(LocalizedDomainError::class)
    suspend fun registerSmartDevice(
        deviceName: String,
        pushToken: String,
        androidId: String,
        osVersion: String,
        deviceModel: String,
        appVersion: String
    ): Boolean

    @Throws(LocalizedDomainError::class)
    suspend fun setPrimaryDevice(androidId: String): Boolean
    @Throws(LocalizedDomainError::class)
    suspend fun updatePrimaryDeviceSettings(
        androidId: String,
        crashDetection: Boolean,
        locationTracking: Boolean,
        pushNotification: Boolean
    ): Boolean

    var hasCompletedSetup: Boolean

    /**
     * Unlike the Boolean-returning calls, this wraps its outcome in APIResult while still being
     * declared to throw LocalizedDomainError.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun deleteUserAccount(
        userId: String,
        email: String,
        password: String
    ): APIResult<Boolean>

    /**
     * Has no throws declaration, unlike updateDevicePushToken, and reports its outcome only as a
     * Boolean.
     */
    suspend fun deleteFCMToken(): Boolean

    @Throws(LocalizedDomainError::class)
    suspend fun requestCheckIn(
        familyId: String,
        userId: String,
        message: String
    ): Boolean


    @Throws(LocalizedDomainError::class)
    suspend fun updateDevicePushToken(
        token: String
    ): Boolean

    @Throws(LocalizedDomainError::class)
    suspend fun getSubscriptionPlan(): SubscriptionPlanEntity?

    @Throws(LocalizedDomainError::class)
    suspend fun getSubscriptionFeatures(): SubscriptionFeaturesEntity?

    @Throws(LocalizedDomainError::class)
    suspend fun verifyPin(
        pin: String
    ): Boolean

    @Throws(LocalizedDomainError::class)
    suspend fun createPin(pin: String): Boolean

    @Throws(LocalizedDomainError::class)
    suspend fun editPin(pin: String): Boolean

    /**
     * latitude and longitude default to null while address is required; because address follows
     * the defaulted parameters, a caller that omits the coordinates must pass address by name.
     */
    @Throws(LocalizedDomainError::class)
    suspend fun checkIn(
        checkInType: CheckInType,
        latitude: Double? = null,
        longitude: Double? = null,
        address: String
    ): Location?

    @Throws(LocalizedDomainError::class)
    suspend fun getUserLocations(
        familyId: String,
        userId: String,
        count: Int? = 1,
        startDate: Long? = null,
        endDate: Long? = null,
        type: List<CheckInType>? = null
    ): List<LocationEntity>

    /**
     * Like hasCompletedSetup, this is a mutable property, so any implementation must keep it as
     * state that callers can both read and set.
     */
    var tokenNeedsUpdate: Boolean

    @Throws(LocalizedDomainError::class)
    suspend fun updateSubscriptionEngagements(engagements: UpdateSubscriptionEngagementsEntity): Boolean

}
