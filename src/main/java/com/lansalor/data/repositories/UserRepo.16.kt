package com.lansalor.data.repositories

import android.content.Context
import android.os.BatteryManager
import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.user.CheckInDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.utils.DataUtils
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.entities.location.Location
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.user.UserActions
import com.lansalor.domain.usecases.user.UserEntity
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class UserRepo(private val geocoder: GeocodeProvider) : UserActions {
    private var activeUser : UserEntity? = null

    companion object {
        /**
         * Lazily built shared instance, wired to the shared GeocodeRepo; the constructor stays
         * open so another GeocodeProvider can be passed in.
         */
        val instance: UserRepo by lazy { UserRepo(GeocodeRepo.instance) }
    }

    override suspend fun checkIn(checkInType: CheckInType, latitude: Double?, longitude: Double?, address: String): Location? {
        ArloLog.d(TAG, "user checkIn checkInType " + checkInType.name)
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        var locationData = AlarmRepo.instance.requestNewLocationData()
        // Explicit coordinates take precedence per axis; a missing one falls back to the freshly
        // requested location.
        val lat = latitude ?: locationData?.latitude
        val long = longitude ?: locationData?.longitude
        // The check-in is abandoned with null whenever no location data comes back, even if both
        // coordinates were passed in.
        locationData ?: return null
        val bm = AppArchitecture.applicationContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage, e.g. 57 for 57%.
        val batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        // Reverse geocoding runs only when no address was given; only the first address line is
        // used, and if none is found the empty address is sent.
        val addressLine = if (address.isEmpty()) geocoder.getAddressFromLocation(lat!!,long!!)?.getAddressLine(0) else null
        val dto = CheckInDTO(deviceId = DataUtils.androidID,
        checkInType = checkInType.typeName,
        latitude = lat!!,
        longitude = long!!,
        location = addressLine ?: address,
        batteryLevel = batLevel)
        val response = try {
            ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")
            val userId = AppArchitecture.userId
            val authToken = AppArchitecture.authToken
            val apiResponse = authorizedArloAPIDataSource.userCheckIn(authToken, userId, dto)
            // Maps the HTTP response to the body on success or to a domain error otherwise
            suspendCancellableCoroutine<ArloAPIResponseDTO?> { continuation ->
                ArloLog.d(apiResponse.TAG, "response get " + apiResponse.raw())
                // Both 200 and 201 count as success and resume with the body, which may itself be
                // null.
                val statusCode = apiResponse.code()
                if (statusCode == 200 || statusCode == 201) {
                    ArloLog.d(apiResponse.TAG, "successful response " + apiResponse.body())
                    continuation.resume(apiResponse.body())
                } else if (statusCode == 500) {
                    val url = apiResponse.raw().request().url()
                    FirebaseCrashlytics.getInstance().log("Server error response: url= $url, code= ${apiResponse.code()}")
                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                } else {
                    // The error body is parsed before branching on the status. Malformed JSON
                    // throws JsonSyntaxException, which is caught below and becomes a
                    // ParsingError.
                    val errorDto: ArloAPIResponseDTO? = Gson().fromJson(apiResponse.errorBody()?.string(), ArloAPIResponseDTO::class.java)
                    if (apiResponse.code() == 401) {
                        val url = apiResponse.raw().request().url()
                        FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= ${apiResponse.code()}")
                        val activeUserId = instance.getActiveUser()?.userId
                        if (activeUserId != null) {
                            // A 401 from the account reset endpoint is reported as an error instead of logging the user out
                            if (apiResponse.raw().request().url().encodedPath().contains("hmsweb/user/$activeUserId/account/reset")) {
                                if (errorDto is ArloAPIResponseDTO) {
                                    val map: Map<*, *>? = errorDto.data as? LinkedTreeMap<*, *>
                                    // "error" wins over "code". The fallback "999999" applies only
                                    // when data is not a map; a present but non-string value gives
                                    // null.
                                    val errorCode = when {
                                        map != null && map.containsKey("error") -> map["error"] as? String
                                        map != null && map.containsKey("code") -> map["code"] as? String
                                        else -> "999999"
                                    }
                                    // "reason" wins over "message"; neither present leaves reason
                                    // null.
                                    val reason = when {
                                        map != null && map.containsKey("reason") -> map["reason"] as? String
                                        map != null && map.containsKey("message") -> map["message"] as? String
                                        else -> null
                                    }
                                    // Inside this branch the status is always 401, so the kind is
                                    // always UnAuthorisedResponse carrying errorCode.
                                    val kind: ArloAPIErrorKind = if (apiResponse.code() == 401) ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    else ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                                    // The Crashlytics breadcrumb is written only when an error
                                    // code was extracted.
                                    if (errorCode != null) {
                                        val errorUrl = apiResponse.raw().request().url()
                                        FirebaseCrashlytics.getInstance().log("Error response: url= $errorUrl, status = ${apiResponse.code()}, errorCode = $errorCode, reason = $reason")
                                    }
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                                } else {
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                }
                            } else {
                                // Any other 401 is broadcast so a subscriber can react to the lost
                                // authorisation.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else {
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                        }
                    } else if (errorDto is ArloAPIResponseDTO) {
                        val map: Map<*, *>? = errorDto.data as? LinkedTreeMap<*, *>
                        val errorCode = when {
                            map != null && map.containsKey("error") -> map["error"] as? String
                            map != null && map.containsKey("code") -> map["code"] as? String
                            else -> "999999"
                        }
                        val reason = when {
                            map != null && map.containsKey("reason") -> map["reason"] as? String
                            map != null && map.containsKey("message") -> map["message"] as? String
                            else -> null
                        }
                        // The 401 check cannot match in this branch, so non-401 errors always map
                        // to EndpointError with a default message when no reason is given.
                        val kind: ArloAPIErrorKind = if (apiResponse.code() == 401) ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                        else ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                        if (errorCode != null) {
                            val errorUrl = apiResponse.raw().request().url()
                            FirebaseCrashlytics.getInstance().log("Error response: url= $errorUrl, status = ${apiResponse.code()}, errorCode = $errorCode, reason = $reason")
                        }
                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                    } else {
                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(message = "Unknown endpoint error has occurred")))
                    }
                }
            }
        } catch (e: SocketTimeoutException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }
        // The returned Location is built from the coordinates that were sent, not from the server
        // reply, and only when the body reports success; a null body gives null.
        return if (response?.success == true) Location.from(Pair(lat,long)) else null
    }
}
