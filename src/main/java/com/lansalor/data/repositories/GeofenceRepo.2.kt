package com.lansalor.data.repositories

import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.geofence.GeofenceResponseDTO
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.remote.arlobackend.RestDataSource
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.GeofenceMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.geofencing.GeofenceActions
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus

/**
 * Singleton repository that loads geofences per family from the backend and maps them to domain
 * entities.
 */
class GeofenceRepo private constructor() : GeofenceActions {

  companion object {
    val instance: GeofenceRepo by lazy { GeofenceRepo() }
  }

  /** Gets geofences from user's families. */
  override suspend fun getGeofences(familyIds: List<String>): List<GeofenceEntity> {
    val familyObservables =
        AuthorizedArloAPIProvider.instance.getAuthorizedArloAPIDataSource().run {
          // Families are requested one after another in list order. The first failing family
          // throws out of the map, so no partial list is returned. An empty familyIds makes no
          // requests and yields an empty list.
          val geofencesFromUserFamilies =
              familyIds.map { familyId ->
                val geofencesFromUserFamilyResponse: ArloAPIResponseDTO<GeofenceResponseDTO>? =
                    (try {
                          (this as RestDataSource).run {
                            ArloLog.d(TAG, "invoke endpoint")
                            val response =
                                getGeofences(
                                    authToken = AppArchitecture.getAuthToken(),
                                    familyId = familyId,
                                )
                            suspendCancellableCoroutine<ArloAPIResponseDTO<GeofenceResponseDTO>?> { continuation ->
                              ArloLog.d(response.TAG, "response get ${response.raw()}")
                              when (response.code()) {
                                // A 2xx response with an empty body resumes with null, which
                                // becomes an empty list for that family.
                                200,
                                201 -> {
                                  ArloLog.d(response.TAG, "successful response ${response.body()}")
                                  continuation.resume(response.body())
                                }
                                // A 500 ignores the error body and always maps to ServerError.
                                500 -> {
                                  FirebaseCrashlytics.getInstance()
                                      .log("Server error response: url= ${response.raw().request.url}, code= ${response.code()}")
                                  continuation.resumeWithException(
                                      LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ServerError()))
                                }
                                else -> {
                                  // If errorBody() is null, Gson returns null for a null string.
                                  // The is-check below then fails and the generic else branch is
                                  // used.
                                  val errorResponse =
                                      Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                                  // Resumes with the error code and reason read from the error body.
                                  fun resumeWithErrorResponse() {
                                    if (errorResponse is ArloAPIResponseDTO<*>) {
                                      // Gson deserialises an untyped data field into
                                      // LinkedTreeMap. Any other shape, such as a list or a
                                      // primitive, is treated like missing data.
                                      val errorData = errorResponse.data as? LinkedTreeMap<*, *>
                                      // Error code precedence: the "error" key wins. With no data
                                      // map or no "code" key, the code is "999999". Otherwise
                                      // "code" is used. For example, {"code":"42"} gives "42",
                                      // {"error":"x","code":"42"} gives "x", and {} gives
                                      // "999999". A value that is not a String becomes null
                                      // through as?.
                                      val errorCode =
                                          if (errorData != null && errorData.containsKey("error")) {
                                            errorData["error"] as? String
                                          } else if (errorData == null || !errorData.containsKey("code")) {
                                            "999999"
                                          } else {
                                            errorData["code"] as? String
                                          }
                                      // The reason comes from "reason", then "message", then null.
                                      // EndpointError replaces null with a generic text, but the
                                      // Crashlytics log below prints the raw null.
                                      val errorReason =
                                          if (errorData != null && errorData.containsKey("reason")) {
                                            errorData["reason"] as? String
                                          } else if (errorData != null && errorData.containsKey("message")) {
                                            errorData["message"] as? String
                                          } else {
                                            null
                                          }
                                      val kind: ArloAPIErrorKind =
                                          if (response.code() == 401) {
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                          } else {
                                            ArloAPIErrorKind.EndpointError(
                                                errorCode, errorReason ?: "Unknown endpoint error has occurred")
                                          }
                                      // Only responses with a non-null code are logged. The
                                      // "999999" default guarantees this whenever data has no
                                      // "error" key.
                                      errorCode?.let {
                                        FirebaseCrashlytics.getInstance()
                                            .log(
                                                "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $it, reason = $errorReason")
                                      }
                                      continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind = kind))
                                    } else {
                                      val kind: ArloAPIErrorKind =
                                          if (response.code() == 401) {
                                            ArloAPIErrorKind.UnAuthorisedResponse()
                                          } else {
                                            ArloAPIErrorKind.EndpointError(message = "Unknown endpoint error has occurred")
                                          }
                                      continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind = kind))
                                    }
                                  }

                                  // A 401 always posts UnauthorizedResponseEvent, except when
                                  // there is an active user and the path is that user's account
                                  // reset endpoint. Only that case resumes with an
                                  // UnAuthorisedResponse error.
                                  if (response.code() == 401) {
                                    FirebaseCrashlytics.getInstance()
                                        .log("Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}")
                                    // Only the active user's account reset call reports the error; other 401s are broadcast.
                                    UserRepo.instance.activeUser?.userId?.let { userId ->
                                      if (response.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                        resumeWithErrorResponse()
                                      } else {
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                      }
                                    } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                                  } else {
                                    resumeWithErrorResponse()
                                  }
                                }
                              }
                            }
                          }
                        } catch (socketTimeoutException: SocketTimeoutException) {
                          socketTimeoutException.localizedMessage?.let {
                            FirebaseCrashlytics.getInstance().log(it)
                          }
                          throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
                        } catch (unknownHostException: UnknownHostException) {
                          unknownHostException.localizedMessage?.let {
                            FirebaseCrashlytics.getInstance().log(it)
                          }
                          throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
                        } catch (illegalStateException: IllegalStateException) {
                          illegalStateException.localizedMessage?.let {
                            FirebaseCrashlytics.getInstance().log(it)
                          }
                          throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ParsingError())
                        } catch (ioException: IOException) {
                          ioException.localizedMessage?.let {
                            FirebaseCrashlytics.getInstance().log(it)
                          }
                          throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ConnectionError())
                        } catch (jsonSyntaxException: JsonSyntaxException) {
                          jsonSyntaxException.localizedMessage?.let {
                            FirebaseCrashlytics.getInstance().log(it)
                          }
                          throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ParsingError())
                        })
                ArloLog.d(TAG, "get geofences " + familyId)
                // Missing data yields no geofences for this family rather than an error. Each
                // entity is tagged with the familyId it was requested for.
                geofencesFromUserFamilyResponse?.data?.let {
                  GeofenceMapper.convertGeofenceResponseDTOToGeofenceEntities(
                      geofenceResponse = it,
                      familyId = familyId,
                  )
                }.orEmpty()
              }
          // The per-family lists are concatenated in the same order as familyIds.
          geofencesFromUserFamilies.flatten()
        }
    return familyObservables
  }

}
