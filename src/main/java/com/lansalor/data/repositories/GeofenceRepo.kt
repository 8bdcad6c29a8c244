/*
 * Sends geofence (place) requests to the backend for one user and turns each HTTP result into a
 * domain value or a LocalizedDomainError.ArloAPIError. Every method gets the authorized data
 * source, sends one request per call (one per family when listing) with the current auth token,
 * then sorts the status: 200/201 succeed, 500 becomes ServerError, and any other status has its
 * error body parsed for a code and a reason. A 401 reports an error only when the request path is
 * the active user's account reset endpoint. Any other 401 posts UnauthorizedResponseEvent and
 * leaves the call suspended until its coroutine is cancelled. Network and parsing exceptions are
 * logged to Crashlytics and mapped to ConnectionError or ParsingError, while coroutine
 * cancellation is rethrown. The companion holds one lazily created shared instance.
 */
package com.lansalor.data.repositories

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import com.lansalor.data.datasources.models.ArloAPIResponseDTO
import com.lansalor.data.datasources.models.geofence.AddGeofenceResponseDTO
import com.lansalor.data.datasources.models.geofence.GeofenceConfigurationDTO
import com.lansalor.data.datasources.models.geofence.GeofenceConfigurationRequestDTO
import com.lansalor.data.datasources.models.geofence.GeofenceRequestDTO
import com.lansalor.data.datasources.models.geofence.GeofenceResponseDTO
import com.lansalor.data.datasources.models.geofence.UpdateGeofenceStatusDTO
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.OK
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.OK_201
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.SERVER_ERROR
import com.lansalor.data.datasources.remote.arlobackend.ArloAPIResponseConstants.UNAUTHORIZED
import com.lansalor.data.datasources.remote.arlobackend.AuthorizedArloAPIProvider
import com.lansalor.data.datasources.remote.arlobackend.RestDataSource
import com.lansalor.data.events.UnauthorizedResponseEvent
import com.lansalor.data.mappers.GeofenceMapper
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.domain.errors.ArloAPIErrorKind
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.geofencing.GeofenceActions
import com.lansalor.domain.usecases.geofencing.GeofenceConfigurationEntity
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

/**
 * Implements GeofenceActions against the backend's places endpoints.
 */
class GeofenceRepo : GeofenceActions {

  /** Gets geofences from user's families. */
  override suspend fun getGeofences(familyIds: List<String>): List<GeofenceEntity> {
    // Families are queried one at a time, in the order of familyIds, because map runs each suspend
    // call to completion before starting the next. The first family whose request throws ends the
    // whole call, so no partial list is returned. An empty familyIds sends no request and returns
    // an empty list.
    val familyObservables =
        AuthorizedArloAPIProvider.instance.getAuthorizedArloAPIDataSource().run {
          val geofencesFromUserFamilies =
              familyIds.map { familyId ->
                val geofencesFromUserFamilyResponse: ArloAPIResponseDTO<GeofenceResponseDTO>? =
                    (try {
                          (this as RestDataSource).run {
                            ArloLog.d(TAG, "invoke endpoint")
                            // The response is fully received before the
                            // suspendCancellableCoroutine block below runs, so the block only
                            // sorts an already finished response and resumes synchronously inside
                            // the block.
                            val response =
                                getGeofences(
                                    authToken = AppArchitecture.getAuthToken(),
                                    familyId = familyId,
                                )
                            // Sorting the response inside suspendCancellableCoroutine makes
                            // resumeWithException come out as an exception thrown at this
                            // expression, inside the try. It therefore passes through the catch
                            // clauses below. When neither resume is called, the coroutine simply
                            // stays suspended until cancelled.
                            suspendCancellableCoroutine<ArloAPIResponseDTO<GeofenceResponseDTO>?> { continuation ->
                              ArloLog.d(response.TAG, "response get ${response.raw()}")
                              when (response.code()) {
                                // Both the literal 200 and OK_201 count as success. The body is
                                // nullable; a null body resumes with null, and this family then
                                // adds no geofences instead of failing.
                                200,
                                OK_201 -> {
                                  ArloLog.d(response.TAG, "successful response ${response.body()}")
                                  continuation.resume(response.body())
                                }
                                // For a server error the error body is never read, so any code or
                                // reason the backend put there does not reach the caller.
                                SERVER_ERROR -> {
                                  FirebaseCrashlytics.getInstance()
                                      .log("Server error response: url= ${response.raw().request.url}, code= ${response.code()}")
                                  continuation.resumeWithException(
                                      LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ServerError()))
                                }
                                else -> {
                                  // The error body is parsed with the raw ArloAPIResponseDTO
                                  // class, so Gson stores a JSON object under data as a
                                  // LinkedTreeMap, which is why the helper below casts to that
                                  // type. A null body string makes Gson return null. Malformed
                                  // JSON throws JsonSyntaxException, which the catch below turns
                                  // into ParsingError.
                                  val errorResponse =
                                      Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                                  // Resumes with the error code and reason read from the error body.
                                  fun resumeWithErrorResponse() {
                                    // errorResponse is null when there was no error body to parse.
                                    // The else branch then picks a kind from the status alone, so
                                    // the caller still gets an error, just without a code.
                                    if (errorResponse is ArloAPIResponseDTO<*>) {
                                      val errorData = errorResponse.data as? LinkedTreeMap<*, *>
                                      // The code is chosen in this order: the error key, then the
                                      // code key, then the fallback 999999 when neither key exists
                                      // or data is not a JSON object. For data
                                      // {"error":"E1","code":"C1"} the result is E1. Gson reads
                                      // untyped JSON numbers as Double, so {"code":5} fails the
                                      // String cast and gives null rather than the fallback.
                                      val errorCode =
                                          if (errorData != null && errorData.containsKey("error")) {
                                            errorData["error"] as? String
                                          } else if (errorData == null || !errorData.containsKey("code")) {
                                            "999999"
                                          } else {
                                            errorData["code"] as? String
                                          }
                                      // The reason is chosen in this order: the reason key, then
                                      // message, otherwise null. For data {"message":"Bad radius"}
                                      // the reason is Bad radius. For a non-string value the
                                      // reason is null, and the EndpointError below then uses its
                                      // default text.
                                      val errorReason =
                                          if (errorData != null && errorData.containsKey("reason")) {
                                            errorData["reason"] as? String
                                          } else if (errorData != null && errorData.containsKey("message")) {
                                            errorData["message"] as? String
                                          } else {
                                            null
                                          }
                                      // A 401 reaches this helper only from the account reset
                                      // path, and then the kind is UnAuthorisedResponse carrying
                                      // the parsed code. Any other status, for example 404,
                                      // becomes EndpointError with the reason, or with the default
                                      // message when no reason was found.
                                      val kind: ArloAPIErrorKind =
                                          if (response.code() == UNAUTHORIZED) {
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                          } else {
                                            ArloAPIErrorKind.EndpointError(
                                                errorCode, errorReason ?: "Unknown endpoint error has occurred")
                                          }
                                      // The Crashlytics breadcrumb is written only when a string
                                      // code was found, which includes the 999999 fallback. A null
                                      // code, from a non-string value, skips the log but the call
                                      // still fails with the error kind built above.
                                      errorCode?.let {
                                        FirebaseCrashlytics.getInstance()
                                            .log(
                                                "Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $it, reason = $errorReason")
                                      }
                                      continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind = kind))
                                    } else {
                                      val kind: ArloAPIErrorKind =
                                          if (response.code() == UNAUTHORIZED) {
                                            ArloAPIErrorKind.UnAuthorisedResponse()
                                          } else {
                                            ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred")
                                          }
                                      continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind = kind))
                                    }
                                  }

                                  // The 401 breadcrumb is logged before the path check, so both
                                  // the reset case and the broadcast case leave the same trace in
                                  // Crashlytics.
                                  if (response.code() == UNAUTHORIZED) {
                                    FirebaseCrashlytics.getInstance()
                                        .log("Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}")
                                    // Only the active user's account reset call reports the error; other 401s are broadcast.
                                    UserRepo.instance.activeUser?.userId?.let { userId ->
                                      if (response.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                        resumeWithErrorResponse()
                                      } else {
                                        // The event is posted and no resume happens, so this
                                        // request, and with it the whole getGeofences call, stays
                                        // suspended until the caller's coroutine is cancelled. The
                                        // resulting CancellationException is rethrown unchanged by
                                        // the IllegalStateException clause below.
                                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                                      }
                                    } ?: EventBus.getDefault().post(UnauthorizedResponseEvent())
                                  } else {
                                    // Every non-success status other than 500 and 401, for example
                                    // 404 or 400, goes through error body parsing and fails with
                                    // an EndpointError.
                                    resumeWithErrorResponse()
                                  }
                                }
                              }
                            }
                          }
                        } catch (socketTimeoutException: SocketTimeoutException) {
                          // Timeouts, unknown hosts and any other IOException all become
                          // ConnectionError. Each clause first logs the exception message to
                          // Crashlytics when there is one, so a null message only skips the log.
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
                          // CancellationException is a subclass of IllegalStateException. Without
                          // this rethrow a cancelled coroutine, including one left waiting after
                          // the unauthorized broadcast, would be reported as ParsingError instead
                          // of ending as a normal cancellation.
                          if (illegalStateException is CancellationException) throw illegalStateException
                          illegalStateException.localizedMessage?.let {
                            FirebaseCrashlytics.getInstance().log(it)
                          }
                          // Any other IllegalStateException raised while sending or reading the
                          // response is reported to the caller as ParsingError.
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
                // Each family's geofences are mapped with that familyId attached, so entities from
                // different families stay distinguishable. A null body or null data adds an empty
                // list for that family.
                geofencesFromUserFamilyResponse?.data?.let {
                  GeofenceMapper.convertGeofenceResponseDTOToGeofenceEntities(
                      geofenceResponseDTO = it,
                      familyId = familyId,
                  )
                }.orEmpty()
              }
          // flatten joins the per-family lists in request order. Geofences that appear in more
          // than one family's list are kept as they are, with no de-duplication.
          geofencesFromUserFamilies.flatten()
        }
    return familyObservables
  }

    /**
     * Fetches the geofences active for one family member. It follows the same status rules as
     * getGeofences, with the error parsing written out separately for the account reset 401 branch
     * and for the general branch.
     */
    override suspend fun getUserActiveGeofences(memberId: String)
    : List<GeofenceEntity> {

        val apiSource = AuthorizedArloAPIProvider.getInstance().getAuthorizedArloAPIDataSource()

        // The suspendCancellableCoroutine type argument is inferred from this declared
        // ArloAPIResponseDTO<*>? type, which lets the body be passed to resume directly.
        val response: ArloAPIResponseDTO<*>? = try {
            ArloLog.d(apiSource.TAG, "invoke endpoint")
            val authToken = AppArchitecture.getAuthToken()
            val responseDTO = apiSource.getActiveUserGeofences(authToken, memberId)
            suspendCancellableCoroutine { continuation ->

                ArloLog.d(responseDTO.TAG, "response get ${responseDTO.raw()}")
                when (responseDTO.code()) {
                    // A success response resumes with the body, which may be null. A null body, or
                    // null data in it, ends in the empty list built after the try.
                    OK, OK_201 -> {
                        ArloLog.d(responseDTO.TAG, "successful response ${responseDTO.body()}")
                        continuation.resume(responseDTO.body())
                    }

                    SERVER_ERROR -> {
                        FirebaseCrashlytics.getInstance().log("Server error response: url= ${responseDTO.raw().request.url}, code= ${responseDTO.code()}")
                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                    }

                    else -> { // general endpoint errors like 404 etc.
                        // The error body is parsed before the status is checked for 401. A
                        // malformed body therefore throws JsonSyntaxException and gives
                        // ParsingError even for a 401 that would otherwise have been broadcast.
                        val gson = Gson()
                        val errorResponse =
                            gson.fromJson(responseDTO.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                        if (responseDTO.code() == UNAUTHORIZED) {
                            FirebaseCrashlytics.getInstance().log("Unauthorized response: url= ${responseDTO.raw().request.url}, code= ${responseDTO.code()}")
                            // isPasswordResetCall stays false when there is no active user or the
                            // user has no id, so such a 401 always goes to the broadcast branch.
                            val userId = UserRepo.getInstance().getActiveUser()?.userId
                            var isPasswordResetCall: Boolean = false
                            userId?.let {
                                isPasswordResetCall = responseDTO.raw().request.url.encodedPath.contains("hmsweb/user/${it}/account/reset")
                            }

                            if (isPasswordResetCall) {
                                if (errorResponse != null) {
                                    // mp is null when data is missing or is not a JSON object. In
                                    // that case errorCode falls back to 999999 and reason to null.
                                    // A string value under error takes precedence over code.
                                    val mp = errorResponse.data as? LinkedTreeMap<String, Any>
                                    val errorCode = if (mp != null && mp.containsKey("error")) {
                                        mp["error"] as? String
                                    } else if (mp != null && mp.containsKey("code")) {
                                        mp["code"] as? String
                                    } else "999999"

                                    val reason = if (mp != null && mp.containsKey("reason")) {
                                        mp["reason"] as? String
                                    } else if (mp != null && mp.containsKey("message")) {
                                        mp["message"] as? String
                                    } else null

                                    // Inside this 401 branch the status check is always true, so
                                    // the kind built is UnAuthorisedResponse carrying the parsed
                                    // code, for example UnAuthorisedResponse(E4) for data
                                    // {"error":"E4"}.
                                    val clientError: ArloAPIErrorKind = if (responseDTO.code() == UNAUTHORIZED) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    } else {
                                        ArloAPIErrorKind.EndpointError(
                                            errorCode,
                                            reason ?: "Unknown endpoint error has occurred"
                                        )
                                    }
                                    errorCode?.let {
                                        FirebaseCrashlytics.getInstance().log("Error response: url= ${responseDTO.raw().request.url}, status = ${responseDTO.code()}, errorCode = ${errorCode}, reason = ${reason}")
                                    }
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            clientError
                                        )
                                    )
                                } else {
                                    // With no parseable error body the reset request still fails,
                                    // as an UnAuthorisedResponse without a code.
                                    continuation.resumeWithException(
                                        LocalizedDomainError.ArloAPIError(
                                            ArloAPIErrorKind.UnAuthorisedResponse()
                                        )
                                    )
                                }
                            } else {
                                // Posting the event resumes nothing, so this call stays suspended
                                // until its coroutine is cancelled, and no list is returned.
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else {
                            // Any status other than 200/201, 500 and 401 ends here. For example, a
                            // 404 with data {"code":"C7","message":"Not found"} gives
                            // EndpointError(C7, Not found), and a Crashlytics breadcrumb is logged
                            // because the code is a string.
                            if (errorResponse != null) {
                                val mp = errorResponse.data as? LinkedTreeMap<String, Any>
                                val errorCode = if (mp != null && mp.containsKey("error")) {
                                    mp["error"] as? String
                                } else if (mp != null && mp.containsKey("code")) {
                                    mp["code"] as? String
                                } else "999999"

                                val reason = if (mp != null && mp.containsKey("reason")) {
                                    mp["reason"] as? String
                                } else if (mp != null && mp.containsKey("message")) {
                                    mp["message"] as? String
                                } else null

                                val clientError: ArloAPIErrorKind = if (responseDTO.code() == UNAUTHORIZED) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(
                                        errorCode,
                                        reason ?: "Unknown endpoint error has occurred"
                                    )
                                }
                                errorCode?.let {
                                    FirebaseCrashlytics.getInstance().log("Error response: url= ${responseDTO.raw().request.url}, status = ${responseDTO.code()}, errorCode = ${errorCode}, reason = ${reason}")
                                }
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        clientError
                                    )
                                )
                            } else {
                                // Without an error body only the default message is available, so
                                // the EndpointError carries no code.
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        ArloAPIErrorKind.EndpointError(
                                            errorMessage = "Unknown endpoint error has occurred"
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
            }
        } catch (skt: SocketTimeoutException) {
            skt.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (unk: UnknownHostException) {
            unk.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (ise: IllegalStateException) {
            // Rethrowing keeps coroutine cancellation working, because CancellationException would
            // otherwise match this IllegalStateException clause and turn into ParsingError.
            if (ise is CancellationException) throw ise
            ise.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (io: IOException) {
            io.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (js: JsonSyntaxException) {
            js.localizedMessage?.let {
                FirebaseCrashlytics.getInstance().log(it)
            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }

        ArloLog.d(apiSource.TAG, "get active geofences for family member ${memberId}")

        // A missing body or missing data gives an empty list.
        var geofences: MutableList<GeofenceEntity> = mutableListOf()
        // Unlike getGeofences, the mapper is called here without a familyId. The body's data is
        // passed to it only when both the body and data are non-null.
        response?.let {
            (response.data as GeofenceResponseDTO?)?.let { e ->
                val addrs = GeofenceMapper.convertGeofenceResponseDTOToGeofenceEntities(e)
                geofences.addAll(addrs)
            }
        }
        return geofences
    }

    /**
     * Creates a geofence for familyId and returns the backend's id for it. The entity's address,
     * coordinates, name and radius are copied into the request, and the same status rules as the
     * other methods are applied inside suspendCancellableCoroutine.
     */
    override suspend fun addGeofence(geofenceEntity: GeofenceEntity, familyId: String): String? {

        val localDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource

        // 1. Create the request data transfer object
        val geofenceRequestDTO = GeofenceRequestDTO(
            geofenceEntity.address,
            geofenceEntity.latitude,
            geofenceEntity.longitude,
            geofenceEntity.name,
            geofenceEntity.radius,
            familyId
        )

        // 2. Send to backend
        val responseBody: ArloAPIResponseDTO<*>? = try {
            ArloLog.d(localDataSource.TAG, "invoke endpoint")
            // The response is received before the coroutine block below, so the block only sorts a
            // finished response. Its declared Response<out ArloAPIResponseDTO<*>> type lets body()
            // be passed straight to resume.
            val response: Response<out ArloAPIResponseDTO<*>> =
                localDataSource.addGeofence(AppArchitecture.authToken, geofenceRequestDTO)
            suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                ArloLog.d(response.TAG, "response get ${response.raw()}")
                when (response.code()) {
                    // OK
                    OK, OK_201 -> {
                        ArloLog.d(response.TAG, "successful response ${response.body()}")
                        // A null success body resumes with null, and the method then returns a
                        // null id instead of throwing.
                        continuation.resume(response.body())
                    }
                    // Server errors are reported without parsing the error body
                    SERVER_ERROR -> {
                        FirebaseCrashlytics.getInstance().run {
                            log("Server error response: url= ${response.raw().request.url}, code= ${response.code()}")
                        }
                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError()))
                    }
                    else -> {
                        // Here we parse the error body into DTO object and gather information
                        val gson = Gson()
                        // Gson returns null for a null error body string, giving the null-checked
                        // branches below. Malformed JSON throws JsonSyntaxException from here,
                        // which is mapped to ParsingError.
                        val responseDTO: ArloAPIResponseDTO<*>? = gson.fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                        // Check unauthorised (logout) situation; account reset requests report the error instead
                        if (response.code() == UNAUTHORIZED) {
                            FirebaseCrashlytics.getInstance().run {
                                log("Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}")
                            }
                            val currentUser = UserRepo.instance.getActiveUser()
                            val currentUserId = currentUser?.userId
                            // With no active user, or a user without an id, the reset path cannot
                            // be matched, so the 401 is broadcast and the continuation is not
                            // resumed.
                            if (currentUser == null || currentUserId == null) {
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                            else if ((response.raw().request.url.encodedPath.contains("hmsweb/user/$currentUserId/account/reset"))) {
                                if (responseDTO != null) {
                                    val errorObject = (responseDTO.data as? LinkedTreeMap<*, *>)
                                    // The code comes from the error key first, then from code,
                                    // otherwise 999999. For data {"error":"E2","reason":"Expired"}
                                    // errorCode is E2 and reason is Expired. A number under either
                                    // key is a Double after Gson parsing, so the cast gives null.
                                    val errorCode = if (errorObject?.containsKey("error") == true) {
                                        errorObject["error"] as? String
                                    } else {
                                        if (errorObject?.containsKey("code") == true) {
                                            errorObject["code"] as? String
                                        }
                                        else {
                                            "999999"
                                        }
                                    }
                                    val reason = if (errorObject?.containsKey("reason") == true) {
                                        errorObject["reason"] as? String
                                    }else {
                                        if (errorObject?.containsKey("message") == true) {
                                            errorObject["message"] as? String
                                        } else {
                                            null
                                        }
                                    }
                                    // On the reset path the status is 401, so the error built is
                                    // UnAuthorisedResponse carrying the parsed code. The reason is
                                    // logged but not passed into this kind.
                                    val error = if (response.code() == UNAUTHORIZED) {
                                        ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                    } else {
                                        ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                                    }
                                    // The breadcrumb records url, status, code and reason only
                                    // when a string code exists. A null code still fails the call
                                    // without any log line.
                                    if (errorCode != null) {
                                        FirebaseCrashlytics.getInstance().run {
                                            log("Error response: url= ${response.raw().request.url}," +
                                                    " status = ${ response.code() }, errorCode = $errorCode, reason = $reason")
                                        }
                                    }
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(error))
                                } else {
                                    continuation.resumeWithException(LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse()))
                                }
                            }
                            // Otherwise the continuation is left unresumed after the logout event
                            else EventBus.getDefault().post(UnauthorizedResponseEvent())
                        } else {
                            // Check endpoint error
                            if (responseDTO != null) {
                                // For every non-401 failure other than 500, a body such as data
                                // {"code":"C5"} gives EndpointError(C5, "Unknown endpoint error
                                // has occurred"), because no reason or message key was present.
                                val errorObject = (responseDTO.data as? LinkedTreeMap<*, *>)
                                val errorCode = if (errorObject?.containsKey("error") == true) {
                                    errorObject["error"] as? String
                                } else {
                                    if (errorObject?.containsKey("code") == true) {
                                        errorObject["code"] as? String
                                    }
                                    else {
                                        "999999"
                                    }
                                }
                                val reason = if (errorObject?.containsKey("reason") == true) {
                                    errorObject["reason"] as? String
                                }else {
                                    if (errorObject?.containsKey("message") == true) {
                                        errorObject["message"] as? String
                                    } else {
                                        null
                                    }
                                }
                                val error = if (response.code() == UNAUTHORIZED) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(errorCode, reason ?: "Unknown endpoint error has occurred")
                                }
                                if (errorCode != null) {
                                    FirebaseCrashlytics.getInstance().run {
                                        log("Error response: url= ${response.raw().request.url}," +
                                                " status = ${ response.code() }, errorCode = $errorCode, reason = $reason")
                                    }
                                }
                                continuation.resumeWithException(LocalizedDomainError.ArloAPIError(error))
                            } else {
                                continuation.resumeWithException(
                                    LocalizedDomainError.ArloAPIError(
                                        ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred")
                                    )
                                )
                            }
                        }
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
            // CancellationException extends IllegalStateException. Rethrowing it first lets a
            // coroutine that was cancelled while waiting, for example after the unauthorized
            // broadcast, end as cancelled rather than as ParsingError.
            if (e is CancellationException) throw e
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }
        ArloLog.d(localDataSource.TAG, "add geofence")
        // The new location's id is read from the success data. A null body, null data or a missing
        // locationId all make this method return null instead of an error.
        val addGeofenceResponseDTO: AddGeofenceResponseDTO? = responseBody?.data as AddGeofenceResponseDTO?
        return addGeofenceResponseDTO?.locationId
    }

    /**
     * Sets whether a member is notified on entering and on leaving a location. Unlike the
     * continuation-based methods, this one sorts the response inline and throws directly. It
     * returns true only when a 200 or 201 body reports success.
     */
    override suspend fun configGeofenceNotifications(
        locationId: String,
        familyId: String,
        memberId: String,
        onEnter: Boolean,
        onLeave: Boolean
    ): Boolean {
        val authorizedArloAPIDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        // onEnter and onLeave are sent exactly as given. Passing both as false is forwarded to the
        // backend unchanged.
        val geofenceConfigurationRequestDTO = GeofenceConfigurationRequestDTO(onEnter, onLeave)

        ArloLog.d(authorizedArloAPIDataSource.TAG,
            "configure geofence notification for family member $memberId at location $locationId")

        return try {
            ArloLog.d(authorizedArloAPIDataSource.TAG, "invoke endpoint")
            val response = authorizedArloAPIDataSource
                .configureGeofenceNotifications(AppArchitecture.authToken,
                    locationId,
                    familyId,
                    memberId,
                    geofenceConfigurationRequestDTO)
            ArloLog.d(response.TAG, "response get ${response.raw()}")
            val url = response.raw().request.url
            // The return on success exits from inside the try. A missing body or a false success
            // flag gives false rather than an error.
            if (response.code() == OK || response.code() == OK_201) {
                ArloLog.d(response.TAG, "successful response ${response.body()}")
                return response.body()?.success == true
            }
            // HTTP_INTERNAL_ERROR is 500, the same status the other methods check as SERVER_ERROR.
            // The error body is not read for it.
            if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                FirebaseCrashlytics.getInstance().log("Server error response: url= $url, code= ${response.code()}")
                throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.ServerError())
            }
            // The error body is parsed before the 401 check so the reset path can use it. A
            // malformed body therefore throws JsonSyntaxException, mapped to ParsingError, even
            // for a 401 that would otherwise be broadcast.
            val gson = Gson()
            val errorResponse = gson.fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java)
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                FirebaseCrashlytics.getInstance().log("Unauthorized response: url= $url, code= ${response.code()}")
                val userId = UserRepo.instance.activeUser?.userId
                // Only the account reset endpoint reports its error here; any other unauthorized
                // response is announced app-wide and the call stays suspended until cancelled.
                if (userId == null ||
                    !response.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                    // awaitCancellation never returns normally. When the coroutine is cancelled it
                    // throws CancellationException, which the IllegalStateException clause below
                    // rethrows unchanged.
                    awaitCancellation()
                }
            }
            // This is reached by the account reset 401 and by every failing status other than 500.
            // The 401 case builds UnAuthorisedResponse with the code; all others build
            // EndpointError.
            if (errorResponse != null) {
                val responseData = errorResponse.data as? LinkedTreeMap<*, *>
                // The code is taken from error, then code, otherwise 999999. For data
                // {"code":"C2","reason":"Not allowed"} the result is C2 with reason Not allowed. A
                // non-string value under the matched key gives null, not the fallback.
                val errorCode = when {
                    responseData?.containsKey("error") == true -> responseData["error"] as? String
                    responseData?.containsKey("code") == true -> responseData["code"] as? String
                    else -> "999999"
                }
                val errorReason = when {
                    responseData?.containsKey("reason") == true -> responseData["reason"] as? String
                    responseData?.containsKey("message") == true -> responseData["message"] as? String
                    else -> null
                }
                val error = if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode = errorCode)
                } else {
                    ArloAPIErrorKind.EndpointError(errorCode = errorCode, errorReason ?: "Unknown endpoint error has occurred") }
                if (errorCode != null) {
                    FirebaseCrashlytics.getInstance().log("Error response: url= $url, status = ${response.code()}, errorCode = $errorCode, reason = $errorReason")
                }
                throw LocalizedDomainError.ArloAPIError(kind = error)
            }
            // This is reached only when no error body was parsed. A 401 here can only be the
            // account reset request, since other 401s are still suspended in awaitCancellation
            // above.
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.UnAuthorisedResponse())
            }
            // Any other failing status with no parseable body fails with an EndpointError that has
            // no code.
            throw LocalizedDomainError.ArloAPIError(kind = ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred"))
        } catch (e: SocketTimeoutException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: UnknownHostException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: IllegalStateException) {
            if (e is CancellationException) throw e
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (e: IOException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (e: JsonSyntaxException) {
            e.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }
    }

    /**
     * Reads one member's notification settings for a location. It returns the mapped configuration
     * on a 200/201 with data, returns null when the success body or its data is null, and
     * otherwise throws.
     */
    override suspend fun getGeofenceConfiguration(locationId: String, familyId: String, memberId: String): GeofenceConfigurationEntity? {

        val dataSource = AuthorizedArloAPIProvider.getInstance().authorizedArloAPIDataSource

        ArloLog.d(dataSource.TAG, "get geofence configuration for family member $memberId at location $locationId")

        try {
            ArloLog.d(dataSource.TAG, "invoke endpoint")

            val familyMemberArloAPIResponse = dataSource.getGeofenceConfiguration(
                AppArchitecture.getAuthToken(),
                locationId,
                familyId,
                memberId)

            ArloLog.d(familyMemberArloAPIResponse.TAG, "response get ${familyMemberArloAPIResponse.raw()}")

            // The status checks run in this order: 500, then 401, then success, then everything
            // else. Only the success branch can fall through to the final return.
            when {
                familyMemberArloAPIResponse.code() == SERVER_ERROR -> {
                    FirebaseCrashlytics.getInstance().log("Server error response: url= ${familyMemberArloAPIResponse.raw().request.url}, code= ${familyMemberArloAPIResponse.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                }
                familyMemberArloAPIResponse.code() == UNAUTHORIZED -> {
                    // The error body is parsed before the reset path check, so a malformed body
                    // fails as ParsingError even where the 401 would otherwise be broadcast.
                    val errorResponse = Gson().fromJson<ArloAPIResponseDTO<*>>(familyMemberArloAPIResponse.errorBody()?.string(),  ArloAPIResponseDTO::class.java)
                    FirebaseCrashlytics.getInstance().log("Unauthorized response: url= ${familyMemberArloAPIResponse.raw().request.url}, code= ${familyMemberArloAPIResponse.code()}")
                    // A missing active user or user id sends the 401 to the broadcast branch,
                    // because the reset path cannot then be built.
                    val activeUserId = UserRepo.getInstance().getActiveUser()?.userId
                    if (activeUserId != null &&
                        familyMemberArloAPIResponse.raw().request.url.encodedPath.contains("hmsweb/user/$activeUserId/account/reset")) {
                        if (errorResponse != null) {
                            var code: String? = null
                            var errorReason: String? = null
                            val data = errorResponse.data as? LinkedTreeMap<Any?, Any?>

                            // The code is chosen as error, then code, otherwise 999999. For data
                            // {"error":"E6","message":"Locked"} the code is E6 and the reason is
                            // Locked. A JSON number under the key is a Double after Gson parsing,
                            // so the cast gives null.
                            code = if (data?.containsKey("error") == true) {
                                data["error"] as? String
                            } else if (data?.containsKey("code") == true) {
                                data["code"] as? String
                            } else {
                                "999999"
                            }

                            errorReason = if (data?.containsKey("reason") == true) {
                                data["reason"] as? String
                            } else if (data?.containsKey("message") == true) {
                                data["message"] as? String
                            } else {
                                null
                            }

                            // Inside the 401 branch this condition always holds, so errorKind is
                            // UnAuthorisedResponse carrying the code.
                            val errorKind = if (familyMemberArloAPIResponse.code() == UNAUTHORIZED) {
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode = code)
                            } else {
                                ArloAPIErrorKind.EndpointError(errorCode = code, errorMessage = errorReason ?: "Unknown endpoint error has occurred")
                            }
                            if (code != null) {
                                // raw().code is the status of the underlying HTTP response, the
                                // same number that code() returns above.
                                FirebaseCrashlytics.getInstance().log("Error response: url= ${familyMemberArloAPIResponse.raw().request.url}, status = ${familyMemberArloAPIResponse.raw().code}, errorCode = $code, reason = $errorReason")
                            }
                            throw LocalizedDomainError.ArloAPIError(errorKind)
                        } else {
                            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                        }
                    } else {
                        EventBus.getDefault().post(UnauthorizedResponseEvent())
                        // No result is delivered here; the call stays suspended until it is cancelled
                        awaitCancellation()
                    }
                }
                familyMemberArloAPIResponse.code() == OK || familyMemberArloAPIResponse.code() == OK_201 -> {
                    ArloLog.d(familyMemberArloAPIResponse.TAG, "successful response ${familyMemberArloAPIResponse.body()}")

                    // The body's data is cast to GeofenceConfigurationDTO? and checked before
                    // mapping. Null data leaves this branch without returning, so the method
                    // reaches the null return at the end.
                    if (familyMemberArloAPIResponse.body()?.data as GeofenceConfigurationDTO? != null) {
                        return GeofenceMapper.convertGeofenceConfigurationDTOToGeofenceConfigurationEntity(familyMemberArloAPIResponse.body()?.data as GeofenceConfigurationDTO)
                    }
                }
                else -> {
                    // Every status other than 500, 401 and 200/201 ends here. For example, a 404
                    // with data {"reason":"Missing"} gives EndpointError(999999, Missing), because
                    // neither error nor code is present.
                    val errorResponse = Gson().fromJson<ArloAPIResponseDTO<*>>(familyMemberArloAPIResponse.errorBody()?.string(),  ArloAPIResponseDTO::class.java)
                    if (errorResponse != null) {
                        var code: String? = null
                        var errorReason: String? = null
                        val data = errorResponse.data as? LinkedTreeMap<Any?, Any?>

                        code = if (data?.containsKey("error") == true) {
                            data["error"] as? String
                        } else if (data?.containsKey("code") == true) {
                            data["code"] as? String
                        } else {
                            "999999"
                        }

                        errorReason = if (data?.containsKey("reason") == true) {
                            data["reason"] as? String
                        } else if (data?.containsKey("message") == true) {
                            data["message"] as? String
                        } else {
                            null
                        }

                        val errorKind = if (familyMemberArloAPIResponse.code() == UNAUTHORIZED) {
                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode = code)
                        } else {
                            ArloAPIErrorKind.EndpointError(errorCode = code, errorMessage = errorReason ?: "Unknown endpoint error has occurred")
                        }
                        if (code != null) {
                            FirebaseCrashlytics.getInstance().log("Error response: url= ${familyMemberArloAPIResponse.raw().request.url}, status = ${familyMemberArloAPIResponse.raw().code}, errorCode = $code, reason = $errorReason")
                        }
                        throw LocalizedDomainError.ArloAPIError(errorKind)
                    } else {
                        throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred"))
                    }
                }
            }
        } catch (err: Throwable) {
            // One Throwable catch with a type switch gives the same mapping as the typed catch
            // clauses in the other methods. Anything not matched by an arm, including errors
            // already built in the try, is rethrown unchanged by the else arm.
            when (err) {
                is SocketTimeoutException -> {
                    err.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }

                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
                }
                is UnknownHostException -> {
                    err.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
                }
                is IllegalStateException -> {
                    // CancellationException is an IllegalStateException, so this check must come
                    // before the ParsingError mapping. Otherwise the cancellation that ends
                    // awaitCancellation would be reported as ParsingError.
                    if (err is CancellationException) throw err
                    err.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
                }
                is IOException -> {
                    err.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
                }
                is JsonSyntaxException -> {
                    err.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
                }
                else -> {
                    throw err
                }
            }
        }
        // This is reached only when a success response carried no configuration data.
        return null
    }

    /**
     * Replaces a geofence's address, coordinates, name and radius for locationId. It returns true
     * only when a success body with success true comes back; other outcomes throw or, for a
     * broadcast 401, stay suspended.
     */
    override suspend fun updateGeofence(locationId: String, familyId: String, geofenceEntity: GeofenceEntity): Boolean {

        val request = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource

        // The request body is built the same way as in addGeofence, with familyId included. The
        // target geofence is chosen by the locationId path argument, not by the body.
        val updatedGeofences = GeofenceRequestDTO(
            geofenceEntity.address,
            geofenceEntity.latitude,
            geofenceEntity.longitude,
            geofenceEntity.name,
            geofenceEntity.radius,
            familyId
        )

        // restDataSource is used only for the log tag of the first debug line. The request itself
        // is sent through request.
        val restDataSource = request as RestDataSource

        val successResponse: ArloAPIResponseDTO<*>? = try {

            ArloLog.d(restDataSource.TAG, "invoke endpoint")

            val call = request.updateGeofence(
                AppArchitecture.authToken,
                locationId,
                updatedGeofences
            )

            // The update response is already complete here, so this block resumes synchronously. A
            // resumeWithException comes out as a throw inside the try and passes through the catch
            // clauses below.
            suspendCancellableCoroutine<ArloAPIResponseDTO<*>?> { continuation ->
                ArloLog.d(call.TAG, "response get ${call.raw()}")

                when (call.code()) {
                    OK, OK_201 -> {
                        ArloLog.d(call.TAG, "successful response ${call.body()}")
                        continuation.resume(call.body())
                    }

                    SERVER_ERROR -> {
                        FirebaseCrashlytics.getInstance()
                            .log("Server error response: url= ${call.raw().request.url}, code= ${call.code()}")
                        continuation.resumeWithException(
                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                        )
                    }

                    else -> {
                        val errorResponse: ArloAPIResponseDTO<*>? =
                            Gson().fromJson(call.errorBody()?.string(), ArloAPIResponseDTO::class.java)

                        if (call.code() == UNAUTHORIZED) {
                            FirebaseCrashlytics.getInstance()
                                .log("Unauthorized response: url= ${call.raw().request.url}, code= ${call.code()}")

                            // With no active user id, the elvis run at the end of this let posts
                            // the event instead. In every broadcast case the continuation is not
                            // resumed, and the call waits for cancellation.
                            UserRepo.instance.activeUser?.userId?.let { userId ->
                                // Only a failed account reset is reported to the caller; any other
                                // unauthorized response is broadcast instead.
                                if (call.raw().request.url.encodedPath.contains("hmsweb/user/$userId/account/reset")) {
                                    if (errorResponse != null) {
                                        val errorData = errorResponse.data as? LinkedTreeMap<*, *>
                                        // Here error wins when present, and a missing data map or
                                        // a missing code key gives 999999. For example,
                                        // {"code":"C3"} gives C3 and {} gives 999999. A number
                                        // under the chosen key is a Double after parsing and gives
                                        // null.
                                        val errorCode = when {
                                            errorData?.containsKey("error") == true -> errorData["error"] as? String
                                            errorData?.containsKey("code") != true -> "999999"
                                            else -> errorData?.get("code") as? String
                                        }
                                        val reason = when {
                                            errorData?.containsKey("reason") == true -> errorData["reason"] as? String
                                            errorData?.containsKey("message") == true -> errorData["message"] as? String
                                            else -> null
                                        }
                                        val kind: ArloAPIErrorKind = if (call.code() == UNAUTHORIZED) {
                                            ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                                        } else {
                                            ArloAPIErrorKind.EndpointError(
                                                errorCode,
                                                reason ?: "Unknown endpoint error has occurred"
                                            )
                                        }
                                        errorCode?.let {
                                            FirebaseCrashlytics.getInstance()
                                                .log("Error response: url= ${call.raw().request.url}, status = ${call.code()}, errorCode = $it, reason = $reason")
                                        }
                                        continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                                    } else {
                                        continuation.resumeWithException(
                                            LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                                        )
                                    }
                                } else {
                                    EventBus.getDefault().post(UnauthorizedResponseEvent())
                                }
                            } ?: run {
                                EventBus.getDefault().post(UnauthorizedResponseEvent())
                            }
                        } else if (errorResponse != null) {
                            val errorData = errorResponse.data as? LinkedTreeMap<*, *>
                            val errorCode = when {
                                errorData?.containsKey("error") == true -> errorData["error"] as? String
                                errorData?.containsKey("code") != true -> "999999"
                                else -> errorData?.get("code") as? String
                            }
                            val reason = when {
                                errorData?.containsKey("reason") == true -> errorData["reason"] as? String
                                errorData?.containsKey("message") == true -> errorData["message"] as? String
                                else -> null
                            }
                            val kind: ArloAPIErrorKind = if (call.code() == UNAUTHORIZED) {
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode)
                            } else {
                                ArloAPIErrorKind.EndpointError(
                                    errorCode,
                                    reason ?: "Unknown endpoint error has occurred"
                                )
                            }
                            errorCode?.let {
                                FirebaseCrashlytics.getInstance()
                                    .log("Error response: url= ${call.raw().request.url}, status = ${call.code()}, errorCode = $it, reason = $reason")
                            }
                            continuation.resumeWithException(LocalizedDomainError.ArloAPIError(kind))
                        } else {
                            // With no parseable body, a non-401 failure fails with an
                            // EndpointError carrying only the default message and no code.
                            continuation.resumeWithException(
                                LocalizedDomainError.ArloAPIError(
                                    ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred")
                                )
                            )
                        }
                    }
                }
            }

        } catch (connectionError: SocketTimeoutException) {
            connectionError.localizedMessage?.let {

                FirebaseCrashlytics.getInstance().log(it)

            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (connectionError: UnknownHostException) {
            connectionError.localizedMessage?.let {

                FirebaseCrashlytics.getInstance().log(it)

            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (parsingError: IllegalStateException) {
            // Rethrowing CancellationException first keeps a cancelled update, including one left
            // waiting after the unauthorized broadcast, from being reported as ParsingError.
            if (parsingError is CancellationException) throw parsingError
            parsingError.localizedMessage?.let {

                FirebaseCrashlytics.getInstance().log(it)

            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (connectionError: IOException) {
            connectionError.localizedMessage?.let {

                FirebaseCrashlytics.getInstance().log(it)

            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (parsingError: JsonSyntaxException) {
            parsingError.localizedMessage?.let {

                FirebaseCrashlytics.getInstance().log(it)

            }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }

        ArloLog.d(request.TAG, "update geofence: $locationId")

        // A null success body gives false, and so does a body whose success flag is false. Neither
        // case is treated as an error.
        return successResponse != null && successResponse.success
    }

    // Deletes a geofence through the authorized API and maps failed responses to domain errors.
    override suspend fun removeGeofence(locationId: String): Boolean {
        // netResult is a val assigned only in the success arm. Every other arm throws or suspends
        // until cancellation, so it is definitely assigned once the try completes.
        val netResult: ArloAPIResponseDTO<*>?
        val remoteDataSource = AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource
        try {
            ArloLog.d(
                tag = remoteDataSource.TAG,
                msg = "invoke endpoint"
            )
            val response = remoteDataSource.deleteGeofence(
                token = AppArchitecture.authToken,
                locationId = locationId
            )
            ArloLog.d(
                tag = response.TAG,
                msg = "response get ${response.raw()}"
            )

            when (response.code()) {
                OK, OK_201 -> {
                    ArloLog.d(
                        tag = response.TAG,
                        msg = "successful response ${response.body()}"
                    )
                    netResult = response.body()
                }

                SERVER_ERROR -> {
                    FirebaseCrashlytics.getInstance().log(
                        "Server error response: url= ${response.raw().request.url}, " +
                            "code= ${response.code()}"
                    )

                    throw LocalizedDomainError.ArloAPIError(
                        kind = ArloAPIErrorKind.ServerError()
                    )
                }

                else -> {
                    // The raw error text is read once here. Gson returns null for a null string,
                    // which leads to the body-less branch further down.
                    val error = response.errorBody()?.string()
                    val responseDTO = Gson().fromJson(
                        error,
                        ArloAPIResponseDTO::class.java
                    )

                    if (response.code() == UNAUTHORIZED) {
                        FirebaseCrashlytics.getInstance().log(
                            "Unauthorized response: url= ${response.raw().request.url}, " +
                                "code= ${response.code()}"
                        )
                        val activeUser = UserRepo.instance.activeUser
                        val userId = activeUser?.userId
                        // The error is reported only for the active user's account reset path. A
                        // missing user, a missing id or any other path posts the event and then
                        // waits for cancellation.
                        if (
                            activeUser == null ||
                            userId == null ||
                            !response.raw().request.url.encodedPath.contains(
                                "hmsweb/user/$userId/account/reset"
                            )
                        ) {
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            // The call is never completed here; it stays suspended until cancelled.
                            awaitCancellation()
                        }
                    }

                    // logError writes the Crashlytics breadcrumb only for a non-null code, so a
                    // code that failed the String cast leaves no log line.
                    val logError = { errorCode: String?, reason: String? ->
                        if (errorCode != null) {
                            FirebaseCrashlytics.getInstance().log(
                                "Error response: url= ${response.raw().request.url}, " +
                                    "status = ${response.code()}, " +
                                    "errorCode = ${errorCode}, " +
                                    "reason = ${reason}"
                            )
                        }
                    }

                    if (responseDTO != null) {
                        val error = responseDTO.data as? LinkedTreeMap<String, Any>
                        // Precedence is error, then code, otherwise 999999. For data
                        // {"error":"E8","code":"C8","reason":"Gone"} the code is E8 and the reason
                        // is Gone.
                        val errorCode = when {
                            error?.containsKey("error") == true -> error["error"] as? String
                            error?.containsKey("code") == true -> error["code"] as? String
                            else -> "999999"
                        }
                        val reason = when {
                            error?.containsKey("reason") == true -> error["reason"] as? String
                            error?.containsKey("message") == true -> error["message"] as? String
                            else -> null
                        }
                        // After the broadcast check above, a 401 that reaches this point belongs
                        // to the account reset path and carries the parsed code. Any other status
                        // becomes an EndpointError.
                        val kind = when (response.code()) {
                            UNAUTHORIZED -> ArloAPIErrorKind.UnAuthorisedResponse(
                                errorCode = errorCode
                            )

                            else -> ArloAPIErrorKind.EndpointError(
                                errorCode = errorCode,
                                errorMessage = reason ?: "Unknown endpoint error has occurred"
                            )
                        }
                        logError.invoke(errorCode, reason)
                        throw LocalizedDomainError.ArloAPIError(
                            kind = kind
                        )
                    } else {
                        // With no parseable body, the reset path's 401 becomes
                        // UnAuthorisedResponse without a code. Any other status becomes an
                        // EndpointError with the default message.
                        throw LocalizedDomainError.ArloAPIError(
                            kind = when (response.code()) {
                                UNAUTHORIZED -> ArloAPIErrorKind.UnAuthorisedResponse()
                                else -> ArloAPIErrorKind.EndpointError(
                                    errorMessage = "Unknown endpoint error has occurred"
                                )
                            }
                        )
                    }
                }
            }
        } catch (throwable: Throwable) {
            // Network and parsing exceptions are mapped by type. Anything not matched, such as the
            // ArloAPIError thrown from the when above, falls to the else arm and is rethrown
            // unchanged.
            when (throwable) {
                is SocketTimeoutException -> {
                    throwable.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(
                        kind = ArloAPIErrorKind.ConnectionError()
                    )
                }

                is UnknownHostException -> {
                    throwable.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(
                        kind = ArloAPIErrorKind.ConnectionError()
                    )
                }

                is IllegalStateException -> {
                    // The CancellationException from awaitCancellation is an
                    // IllegalStateException, so it is rethrown here before it could be logged and
                    // turned into ParsingError.
                    if (throwable is CancellationException) throw throwable
                    throwable.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(
                        kind = ArloAPIErrorKind.ParsingError()
                    )
                }

                is IOException -> {
                    throwable.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(
                        kind = ArloAPIErrorKind.ConnectionError()
                    )
                }

                is JsonSyntaxException -> {
                    throwable.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
                    throw LocalizedDomainError.ArloAPIError(
                        kind = ArloAPIErrorKind.ParsingError()
                    )
                }

                else -> {
                    throw throwable
                }
            }
        }

        ArloLog.d(
            tag = remoteDataSource.TAG,
            msg = "remove geofence: $locationId"
        )
        // True only when the success body exists and its success flag is true. A null body returns
        // false.
        return netResult?.success == true
    }

    /**
     * Reports a geofence transition of the given type at a latitude and longitude for locationId.
     * It returns the success flag of the response and sorts failures inline with the same status
     * rules as removeGeofence.
     */
    override suspend fun updateGeofenceStatus(
        locationId: String,
        type: String,
        latitude: Double,
        longitude: Double
    ): Boolean {
        val arloBackendService =
            AuthorizedArloAPIProvider.instance.authorizedArloAPIDataSource

        // type, latitude and longitude are forwarded unchanged in the request body. No check on
        // the type value or the coordinate ranges is made here.
        val updateGeofenceEntryRequest =
            UpdateGeofenceStatusDTO(
                type = type,
                latitude = latitude,
                longitude = longitude
            )

        try {
            ArloLog.d(arloBackendService.TAG, "invoke endpoint")

            val authToken = AppArchitecture.authToken
            val response =
                arloBackendService.updateGeofenceStatus(
                    authToken,
                    locationId,
                    updateGeofenceEntryRequest
                )

            ArloLog.d(response.TAG, "response get ${response.raw()}")
            // responseBody is a val assigned only in the success arm. The other arms throw or wait
            // for cancellation, so it is always set when isSuccess is computed.
            val responseBody: ArloAPIResponseDTO<*>?
            when (response.code()) {
                OK, OK_201 -> {
                    ArloLog.d(response.TAG, "successful response ${response.body()}")
                    responseBody = response.body()
                }

                SERVER_ERROR -> {
                    FirebaseCrashlytics.getInstance().log("Server error response: url= ${response.raw().request.url}, code= ${response.code()}")
                    throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ServerError())
                }

                else -> {
                    // The error body is parsed before the 401 check. A malformed body therefore
                    // throws JsonSyntaxException, mapped to ParsingError, even where the 401 would
                    // otherwise be broadcast.
                    val errorResponseBody: ArloAPIResponseDTO<*>? = Gson().fromJson(response.errorBody()?.string(), ArloAPIResponseDTO::class.java);

                    if (response.code() == UNAUTHORIZED) {

                        val message = "Unauthorized response: url= ${response.raw().request.url}, code= ${response.code()}"
                        FirebaseCrashlytics.getInstance().log(message)

                        val activeUser = UserRepo.instance.activeUser
                        val activeUserId = activeUser?.userId

                        // The error is reported only for the active user's account reset path. A
                        // missing user, a missing id or any other path posts the event and waits
                        // for cancellation.
                        if(activeUser == null || activeUserId == null || !response.raw().request.url.encodedPath.contains("hmsweb/user/$activeUserId/account/reset")) {
                            EventBus.getDefault().post(UnauthorizedResponseEvent())
                            // Never resumes; the call stays suspended until it is cancelled
                            awaitCancellation()
                        } else {
                            // The let block always ends by throwing, so the elvis run below only
                            // runs when no error body was parsed, giving UnAuthorisedResponse
                            // without a code.
                            errorResponseBody?.let {
                                val responseData = it.data as? LinkedTreeMap<String, Any>

                                // Precedence is error, then code, otherwise 999999. For example,
                                // {"code":"C1","reason":"Token expired"} gives C1 with reason
                                // Token expired. A numeric value is a Double after Gson parsing
                                // and gives null.
                                val errorCode = if (responseData?.containsKey("error") == true) {
                                    responseData["error"] as? String
                                } else if (responseData?.containsKey("code") == true) {
                                    responseData["code"] as? String
                                } else {
                                    "999999"
                                }

                                val errorReason = if (responseData?.containsKey("reason") == true) {
                                    responseData["reason"] as? String
                                } else if (responseData?.containsKey("message") == true) {
                                    responseData["message"] as? String
                                } else {
                                    null
                                }

                                val errorKind = if (response.code() == UNAUTHORIZED) {
                                    ArloAPIErrorKind.UnAuthorisedResponse(errorCode = errorCode)
                                } else {
                                    ArloAPIErrorKind.EndpointError(errorCode = errorCode, errorMessage = errorReason ?: "Unknown endpoint error has occurred")
                                }

                                errorCode?.let { ecode ->
                                    FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorReason")
                                }

                                throw LocalizedDomainError.ArloAPIError(errorKind)
                            } ?: kotlin.run {
                                throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.UnAuthorisedResponse())
                            }
                        }
                    } else {
                        // Handle other errors
                        errorResponseBody?.let {
                            // For a non-401 failure, data {"message":"Invalid type"} gives
                            // EndpointError(999999, Invalid type), since neither error nor code is
                            // present.
                            val responseData = it.data as? LinkedTreeMap<String, Any>

                            val errorCode = if (responseData?.containsKey("error") == true) {
                                responseData["error"] as? String
                            } else if (responseData?.containsKey("code") == true) {
                                responseData["code"] as? String
                            } else {
                                "999999"
                            }

                            val errorReason = if (responseData?.containsKey("reason") == true) {
                                responseData["reason"] as? String
                            } else if (responseData?.containsKey("message") == true) {
                                responseData["message"] as? String
                            } else {
                                null
                            }

                            val errorKind = if (response.code() == UNAUTHORIZED) {
                                ArloAPIErrorKind.UnAuthorisedResponse(errorCode = errorCode)
                            } else {
                                ArloAPIErrorKind.EndpointError(errorCode = errorCode, errorMessage = errorReason ?: "Unknown endpoint error has occurred")
                            }

                            errorCode?.let { ecode ->
                                FirebaseCrashlytics.getInstance().log("Error response: url= ${response.raw().request.url}, status = ${response.code()}, errorCode = $errorCode, reason = $errorReason")
                            }
                            throw LocalizedDomainError.ArloAPIError(errorKind)
                        } ?: kotlin.run {
                            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.EndpointError(errorMessage = "Unknown endpoint error has occurred"))
                        }
                    }
                }
            }

            // A null success body counts as false, the same as an explicit success flag of false.
            val isSuccess = responseBody?.success ?: false
            ArloLog.d(
                arloBackendService.TAG, "notify user $type $locationId"
            )

            return isSuccess
        } catch (timeout: SocketTimeoutException) {
            timeout.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (unknownHost: UnknownHostException) {
            unknownHost.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (illegalState: IllegalStateException) {
            // Rethrowing CancellationException here lets a status update that was left waiting
            // after the broadcast end as a cancellation, not as ParsingError.
            if (illegalState is CancellationException) throw illegalState
            illegalState.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        } catch (ioError: IOException) {
            ioError.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ConnectionError())
        } catch (jsonSyntaxException: JsonSyntaxException) {
            jsonSyntaxException.localizedMessage?.let { FirebaseCrashlytics.getInstance().log(it) }
            throw LocalizedDomainError.ArloAPIError(ArloAPIErrorKind.ParsingError())
        }
    }

    /**
     * Keeps one shared GeofenceRepo, created on first use and reachable from Kotlin through
     * instance and from Java through getInstance().
     */
    companion object {
        /**
         * lazy uses synchronized initialization by default, so concurrent first accesses still
         * create only one GeofenceRepo.
         */
        private val instanceDelegate = lazy { GeofenceRepo() }

        // Shared instance, created on first access
        @get:JvmName("instanceValue")
        val instance: GeofenceRepo by instanceDelegate

        /**
         * getInstance reads the same delegate as instance, so both return one object. The JvmName
         * on instance's getter keeps that getter from clashing with this function's JVM signature.
         */
        @JvmStatic
        fun getInstance(): GeofenceRepo = instanceDelegate.value
    }
}
